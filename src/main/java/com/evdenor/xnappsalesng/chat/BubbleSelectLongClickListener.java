/*
 * Long-pressing a message bubble puts the chat activity into selection mode and adds or removes
 * this message's timestamp in the selected set. It then hides the soft keyboard so it does not
 * cover the list, and redraws every row.
 */
package com.evdenor.xnappsalesng.chat;

import android.view.View;

import app.chat.ChatMessage;

	public final class BubbleSelectLongClickListener implements View.OnLongClickListener {
		public final ChatActivity.MessageAdapter adapter;
		public final ChatMessage message;
		
		public BubbleSelectLongClickListener(final ChatActivity.MessageAdapter adapter, final ChatMessage message){
			this.adapter = adapter;
			this.message = message;
		}
		@Override
		public final boolean onLongClick(View v) {
			(adapter.chatActivity).selectionMode = true;
			if((adapter.chatActivity).selectedTimes.contains(message.timestamp)) {
				(adapter.chatActivity).selectedTimes.remove(Long.valueOf(message.timestamp));
			}
			else {
				(adapter.chatActivity).selectedTimes.add(Long.valueOf(message.timestamp));
			}
			(adapter.chatActivity).inputMethodManager.hideSoftInputFromWindow((adapter.chatActivity).messageInput.getWindowToken(), 0);
			(adapter.chatActivity).adapter.notifyDataSetChanged();
			// Returning true consumes the long press, so no ordinary click is delivered after it.
			return true;
		}
	}
