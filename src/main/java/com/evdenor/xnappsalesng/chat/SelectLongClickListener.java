/*
 * A long press on a message turns on selection mode and adds or removes the message's timestamp in
 * the activity's selected set. It then hides the soft keyboard over the message input and redraws
 * the list so the selection shows.
 */
package com.evdenor.xnappsalesng.chat;

import android.view.View;

import app.chat.ChatMessage;

	public final class SelectLongClickListener implements View.OnLongClickListener {
		public final ChatActivity.MessageAdapter adapter;
		public final ChatMessage message;
		
		public SelectLongClickListener(final ChatActivity.MessageAdapter adapter, final ChatMessage message){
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
			
			// Returning true consumes the long press, so the view does not also report a click.
			return true;
		}
	}
