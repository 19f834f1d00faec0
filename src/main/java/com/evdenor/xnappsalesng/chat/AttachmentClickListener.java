/*
 * Handles a tap on a chat message's attachment view. In selection mode, the tap adds or removes
 * the message's timestamp in the activity's selected set and redraws the list. Otherwise, an
 * attachment message opens its file directly. A link message opens its local copy if one exists,
 * or starts a download into this row if not.
 */
package com.evdenor.xnappsalesng.chat;

import android.media.MediaScannerConnection;
import android.view.View;

import app.app.messaging.FileTypeClassifier;

import java.io.File;

import app.chat.ChatMessage;

	public final class AttachmentClickListener implements View.OnClickListener {
		public final ChatActivity.MessageAdapter adapter;
		public final ChatActivity.MessageAdapter.MessageViewHolder holder;
		public final ChatMessage message;
		
		public AttachmentClickListener(final ChatActivity.MessageAdapter adapter, final ChatMessage message, final ChatActivity.MessageAdapter.MessageViewHolder holder, final int position){
			this.adapter = adapter;
			this.message = message;
			this.holder = holder;
		}
		@Override
		public final void onClick(View v) {
			if(adapter.chatActivity.selectionMode) {
				// Selection is kept as message timestamps, so messages that share a timestamp are
				// selected and cleared together.
				if((adapter.chatActivity).selectedTimes.contains(message.timestamp)) {
					(adapter.chatActivity).selectedTimes.remove(Long.valueOf(message.timestamp));
				}
				else {
					(adapter.chatActivity).selectedTimes.add(Long.valueOf(message.timestamp));
				}
				
				(adapter.chatActivity).adapter.notifyDataSetChanged();
			}
			else
			{
				String fileUrl =message.text;
				if(message.hasAttachment)
				{
					ChatActivity.openFile((adapter.chatActivity), fileUrl);
				}
				else
				{
					// Text that does not contain "http" in any letter case is not treated as a
					// link, and the tap does nothing.
					if(!fileUrl.toUpperCase().contains("HTTP"))
						return;
					final ChatActivity chatActivity = (adapter.chatActivity);
					String sdCardPath = chatActivity.getApplicationContext().getExternalFilesDir("") + "/Chat";
					String filePath = "";
					// The local path is chosen by the classified type under the app's external
					// files directory plus /Chat. "Video" goes to Videos, "Files" goes to Files,
					// and every other type goes to SendImages.
					if(FileTypeClassifier.getInstance().classify(fileUrl).equals("Video"))
					{
						filePath = sdCardPath + "/Videos/" + FileTypeClassifier.getInstance().getFileName(fileUrl);
					}
					else if(FileTypeClassifier.getInstance().classify(fileUrl).equals("Files"))
					{
						filePath = sdCardPath + "/Files/" + FileTypeClassifier.getInstance().getFileName(fileUrl);
					}
					else
					{
						filePath = sdCardPath + "/SendImages/" + FileTypeClassifier.getInstance().getFileName(fileUrl);
					}
					File file = new File(filePath);
					// With no local copy, the row's image is hidden while the download task runs.
					// The task is stored on the activity.
					if(!file.exists()) {
						holder.attachImage.setVisibility(View.INVISIBLE);
						chatActivity.downloadTask = chatActivity.new DownloadTask(fileUrl, holder);
						chatActivity.downloadTask.execute(new String[0]);
					}
					else {
						// An existing copy is passed to the media scanner before it is opened, and
						// the list is redrawn only if the activity has an adapter.
						MediaScannerConnection.scanFile(chatActivity, new String[] {filePath}, null, null);
						ChatActivity.openFile(chatActivity, file.getPath());
						if (chatActivity.adapter != null)
							chatActivity.adapter.notifyDataSetChanged();
					}
				}
			}
			
		}
	}
