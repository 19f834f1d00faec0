/*
 * A plain tap adds or removes a message's timestamp in the activity's selected set, but only while
 * selection mode is already on. Outside selection mode the tap does nothing. Selection mode is
 * entered through a long press, and the whole list is redrawn after each change.
 */
package com.evdenor.xnappsalesng.chat;

import android.view.View;

import app.chat.ChatMessage;

	public final class SelectClickListener implements View.OnClickListener {
		public final ChatActivity.MessageAdapter adapter;
		public final ChatMessage message;
		
		public SelectClickListener(final ChatActivity.MessageAdapter adapter, final ChatMessage message){
			this.adapter = adapter;
			this.message = message;
		}
		@Override
		public final void onClick(View v) {
			if(adapter.chatActivity.selectionMode) {
				if((adapter.chatActivity).selectedTimes.contains(message.timestamp)) {
					(adapter.chatActivity).selectedTimes.remove(Long.valueOf(message.timestamp));
				}
				else {
					(adapter.chatActivity).selectedTimes.add(Long.valueOf(message.timestamp));
				}
				
				(adapter.chatActivity).adapter.notifyDataSetChanged();
			}
			
		}
	}
