/*
 * Shows who has received and seen one sent chat message. onCreate reads the MessageStatus rows for
 * the MessageID intent extra and splits them into a seen list and a delivered list. It then
 * previews the message as plain text, a local attachment, or a link whose downloaded copy is
 * looked for on disk. Two RecyclerView adapters render each list as rows of recipient name and
 * formatted status time. Both adapters read the activity's shared dateFormat and chatDataAccess,
 * which onCreate must set before the lists are bound.
 */
package com.evdenor.xnappsalesng.chat;

import app.logging.AppLogger;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.util.AppConstants;
import app.util.SyncState;

import app.app.messaging.FileTypeClassifier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.chat.BitmapLoader;

public class SendMessageInfo extends BaseNavigationActivity {
	public ImageView attachImage;
	public ImageView attachVideoIcon;
	public TextView messageText;
	public RecyclerView seenRecyclerView;
	public RecyclerView deliveredRecyclerView;
	public SeenAdapter seenAdapter;
	public DeliveredAdapter deliveredAdapter;
	/**
	 * Holds the rows whose status is not the seen code, including any unexpected status values.
	 */
	public ArrayList<MessageState> deliveredList;
	/**
	 * Holds every status row read for the message, before the split.
	 */
	public ArrayList<MessageState> statusList;
	public ArrayList<MessageState> seenList;
	/**
	 * Formats status times as day/month/year with 24-hour time for both lists.
	 */
	public SimpleDateFormat dateFormat;
	/**
	 * Used by both adapters to turn receiver codes into display names.
	 */
	public ChatDataAccess chatDataAccess;
	
	@Override
	public final int getContentLayoutId() {
		return R.layout.chat_actvity_layout;
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_info);
		String actionBarTitle = getString(R.string.Chat_LblText_msgInfo);
		int homeButtonImageResourceId = 0;
		int homeButtonBackgroundColorResourceId = 0;
		setActionBar(null, actionBarTitle, homeButtonImageResourceId, homeButtonBackgroundColorResourceId);
		
		chatDataAccess = new ChatDataAccess();
		seenList = new ArrayList<MessageState>();
		deliveredList = new ArrayList<MessageState>();
		// A missing extra gives -1, which goes into the query unchanged.
		int messageId = getIntent().getIntExtra("MessageID", -1);
		ArrayList<MessageState> messageStates = new ArrayList<MessageState>();
		Cursor cursor = null;
		try {
			// messageId is an int, so the concatenated text after "=" is only a number.
			String query = "SELECT * FROM MessageStatus WHERE MessageID = " + messageId;
			cursor = SyncState.getInstance().getDatabase().getRecordsByQuery(query);
			// A null cursor or an empty result leaves messageStates empty, and both lists stay
			// empty.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// MessageState is an inner class, so it needs an enclosing instance. Here a
					// new SendMessageInfo is created for each row to serve as that instance.
					MessageState messageState = new SendMessageInfo().new MessageState();
					cursor.getInt(cursor.getColumnIndex("MessageID"));
					messageState.receiverCode = cursor.getString(cursor.getColumnIndex("ReceiverCode"));
					messageState.messageStatus = cursor.getInt(cursor.getColumnIndex("MessageStatus"));
					messageState.statusTime = cursor.getLong(cursor.getColumnIndex("StatusTime"));
					messageStates.add(messageState);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			AppLogger.logException("getSendMessageInfo ", e, "", true);
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		statusList = messageStates;
		
		dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		for(int i=0;i<statusList.size();i++){
			MessageState messageState = statusList.get(i);
			// status 3 marks a seen message
			if(messageState.messageStatus == 3)
				seenList.add(messageState);
			else
				deliveredList.add(messageState);
		}
		
		// Each empty list hides its own section. When both are empty, both sections are shown
		// again. For example, 0 delivered and 2 seen hides only the delivered container.
		if(deliveredList.size() == 0)
			findViewById(R.id.container).setVisibility(View.GONE);
		if(seenList.size() == 0)
			findViewById(R.id.container_seen).setVisibility(View.GONE);
		if(deliveredList.size() == 0 && seenList.size() == 0) {
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			findViewById(R.id.container_seen).setVisibility(View.VISIBLE);
		}
		
		messageText = (TextView) findViewById(R.id.tv_msg);
		attachImage = (ImageView) findViewById(R.id.ivAttach);
		attachVideoIcon =(ImageView) findViewById(R.id.ivAttachVideo);
		// The Message extra holds either the message text or a path or URL. A null extra would
		// throw at the toUpperCase call below.
		String filePath = getIntent().getStringExtra("Message");
		// Text without "http" in any case is local. The Attach extra decides whether it is a file
		// path or text shown as it is.
		if(!filePath.toUpperCase().contains("HTTP"))
		{
			boolean isFileAttachment = getIntent().getBooleanExtra("Attach", false);
			if(isFileAttachment)
			{
				messageText.setVisibility(View.GONE);
				attachImage.setVisibility(View.VISIBLE);
				File file = new File(filePath);
				// If the local file is gone, the image view stays visible but no drawable is set
				// on it.
				if (file.exists()) {
					
					// A video gets a scaled thumbnail with the play icon. "Files" gets a generic
					// icon and the file name. Any other type is decoded as an image.
					if(FileTypeClassifier.getInstance().classify(filePath).equals("Video"))
					{
						 attachVideoIcon.setVisibility(View.VISIBLE);
						 Bitmap bmImg = ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Images.Thumbnails.MINI_KIND);
						 if (bmImg != null) {
							 DisplayMetrics metrics = this.getResources().getDisplayMetrics();
							 Drawable d = null;
							 try {
								 final int popup_width = bmImg.getWidth();
								 final int popup_height = bmImg.getHeight();
								
								  Matrix matrix = new Matrix();
						
								  // The thumbnail is stretched to half the screen width and a
								  // quarter of its height, with integer division before the cast.
								  // For example, a 1080x1920 screen and a 512x384 thumbnail give
								  // 540/512 ≈ 1.055 and 480/384 = 1.25, so the result is 540x480.
								  float scaleWidth = ((float) (metrics.widthPixels/2)) / popup_width;
								  float scaleHeight = ((float) (metrics.heightPixels/4)) / popup_height;
						
								  matrix.postScale(scaleWidth, scaleHeight);
								  matrix.postRotate(0);
								  Bitmap scaledBitmap = Bitmap.createBitmap(bmImg, 0, 0, popup_width, popup_height, matrix, true);

								  d = new BitmapDrawable(scaledBitmap);
							 } catch (Exception e) {
								 AppLogger.logException("loadResizedVideoImageView", e, BitmapLoader.class.getSimpleName(), true);
							 }
							 // If scaling threw, d is still null and the image view is cleared.
							 attachImage.setImageDrawable(d);
						 }
					}
					else if(!FileTypeClassifier.getInstance().classify(filePath).equals("Files"))
					{
					   attachVideoIcon.setVisibility(View.GONE);
					   BitmapLoader bitmapLoader = new BitmapLoader(this);
					   Drawable drawable = bitmapLoader.loadDrawable(file.getAbsolutePath());
					   attachImage.setImageDrawable(drawable);
					}
					else {
					   attachVideoIcon.setVisibility(View.GONE);
					   messageText.setVisibility(View.VISIBLE);
					   attachImage.setImageResource(R.drawable.action_notes);
						messageText.setText(FileTypeClassifier.getInstance().getFileName(filePath));
					}
				}
			}
			else
				messageText.setText(filePath);
		}
		else
		{
			// For a link, the preview depends on whether the download has already stored a copy.
			messageText.setVisibility(View.GONE);
			attachImage.setVisibility(View.VISIBLE);
			Drawable d = null;
			String sdCardPath = AppConstants.SD_CARD_PATH;

			String message = filePath;
			// The downloaded copy is looked up by file name in the folder that the chat's download
			// writes it to.
			String filePath_ = new File(getExternalFilesDir(ChatActivity.downloadFolder(message)), FileTypeClassifier.getInstance().getFileName(message)).getPath();
			File file = new File(filePath_);
			// Not downloaded yet: attachVideoIcon is reused as a type badge. It shows an image
			// icon for "Image", a file icon for "Files", and a media icon for anything else.
			if(!file.exists())
			{
				attachVideoIcon.setVisibility(View.VISIBLE);
				if(FileTypeClassifier.getInstance().classify(message).equals("Image")) {
					attachVideoIcon.setImageResource(R.drawable.action_image);
				}
				else if(FileTypeClassifier.getInstance().classify(message).equals("Files")) {
					attachVideoIcon.setImageResource(R.drawable.icon_file);
				}
				else {
					attachVideoIcon.setImageResource(R.drawable.lv_icon_media);
				}
			}
			else
			{
				// Once the copy exists, it is classified by its local path rather than by the URL.
				if(FileTypeClassifier.getInstance().classify(filePath_).equals("Video"))
				{
					attachVideoIcon.setVisibility(View.VISIBLE);
					Bitmap bmImg = ThumbnailUtils.createVideoThumbnail(filePath_,MediaStore.Images.Thumbnails.MINI_KIND);
					if (bmImg != null) {
						DisplayMetrics metrics = this.getResources().getDisplayMetrics();
						try {
							final int popup_width = bmImg.getWidth();
							final int popup_height = bmImg.getHeight();
							Matrix matrix = new Matrix();
							// This uses the same half-width by quarter-height stretch as the local
							// video preview above.
							float scaleWidth = ((float) (metrics.widthPixels/2)) / popup_width;
							float scaleHeight = ((float) (metrics.heightPixels/4)) / popup_height;

							matrix.postScale(scaleWidth, scaleHeight);
							matrix.postRotate(0);
							Bitmap scaledBitmap = Bitmap.createBitmap(bmImg, 0, 0, popup_width, popup_height, matrix, true);

							d = new BitmapDrawable(scaledBitmap);
						} catch (Exception e) {
							AppLogger.logException("loadResizedVideoImageView", e, BitmapLoader.class.getSimpleName(), true);
						}
						attachImage.setImageDrawable(d);
					}
				}
				else  if(FileTypeClassifier.getInstance().classify(filePath_).equals("Files"))
				{
					attachVideoIcon.setVisibility(View.GONE);
					messageText.setVisibility(View.VISIBLE);
					attachImage.setImageResource(R.drawable.action_notes);
					messageText.setText(FileTypeClassifier.getInstance().getFileName(filePath_));
				}
				else
				{
					attachVideoIcon.setVisibility(View.GONE);
					BitmapLoader bitmapLoader = new BitmapLoader(this);
					d = bitmapLoader.loadDrawable(file.getAbsolutePath());
					attachImage.setImageDrawable(d);
				}
			}
		}
		
		seenRecyclerView = (RecyclerView) findViewById(R.id.lv_messageSeen);
		deliveredRecyclerView = (RecyclerView) findViewById(R.id.lv_messageDelivered);
		
		seenRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		deliveredRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		
		// The adapters keep the same list objects that were filled above, so later changes to
		// those lists would need a notify call to show.
		seenAdapter = new SeenAdapter(seenList);
		deliveredAdapter = new DeliveredAdapter(deliveredList);
		
		seenRecyclerView.setAdapter(seenAdapter);
		deliveredRecyclerView.setAdapter(deliveredAdapter);
	}
	/**
	 * One MessageStatus row. statusTime is passed to Date as milliseconds since the epoch, and
	 * messageStatus is the raw status code from the table.
	 */
	public final class MessageState{
		public String receiverCode;
		public long statusTime;
		public int messageStatus;
	}
	/**
	 * Lists the recipients who have seen the message, one chat_group_listitem row each, showing
	 * name and time.
	 */
	public final class SeenAdapter extends RecyclerView.Adapter {
		public final ArrayList<MessageState> userListArray;
		
		public SeenAdapter(final ArrayList<MessageState> userListArray){
			this.userListArray = userListArray;
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			LayoutInflater lIn = LayoutInflater.from(SendMessageInfo.this);
			View convView = lIn.inflate(R.layout.chat_group_listitem, parent, false);
			return new SeenAdapter.SeenViewHolder(convView);
		}
		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			// The cast holds because onCreateViewHolder here only creates SeenViewHolder.
			final SeenAdapter.SeenViewHolder groupListHolder = (SeenAdapter.SeenViewHolder) holder;
			try {
				final MessageState messageState = userListArray.get(position);
				groupListHolder.userTypeText.setVisibility(View.VISIBLE);
				// The seen list looks up the name with the whole receiver code, while the
				// delivered list uses only the part after the last underscore.
				groupListHolder.salesmanText.setText(chatDataAccess.getUserName(messageState.receiverCode));
				groupListHolder.userTypeText.setText(dateFormat.format(new Date(messageState.statusTime)));
			} catch (Exception e) {
				AppLogger.logException("onBindViewHolder", e, SeenAdapter.class.getSimpleName(), true);
			}
		}
		
		@Override
		public final int getItemCount() {
			return userListArray.size();
		}
		
		public final class SeenViewHolder extends RecyclerView.ViewHolder {
			public final TextView salesmanText;
			public final TextView userTypeText;
			
			public SeenViewHolder(final View convView) {
				super(convView);
				salesmanText = (TextView) convView
						.findViewById(R.id.tvSalesMan);
				userTypeText = (TextView) convView
						.findViewById(R.id.tvusertype);
				ImageView salesmanImage = (ImageView) convView
						.findViewById(R.id.iv_SalesMan);
			}
		}
	}
	/**
	 * Lists the recipients whose status is anything other than seen. Unlike the seen list, each
	 * row also shows an avatar.
	 */
	public final class DeliveredAdapter extends RecyclerView.Adapter {
		public final ArrayList<MessageState> userListArray;
		
		public DeliveredAdapter(final ArrayList<MessageState> userListArray){
			this.userListArray = userListArray;
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			LayoutInflater lIn = LayoutInflater.from(SendMessageInfo.this);
			View convView = lIn.inflate(R.layout.chat_group_listitem, parent, false);
			return new DeliveredAdapter.DeliveredViewHolder(convView);
		}
		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final DeliveredAdapter.DeliveredViewHolder groupListHolder = (DeliveredAdapter.DeliveredViewHolder) holder;
			try {
				final MessageState messageState = userListArray.get(position);
				groupListHolder.userTypeText.setVisibility(View.VISIBLE);
				// The avatar bitmap is loaded again from the resource on every bind.
				BitmapLoader bitmapLoader = new BitmapLoader(SendMessageInfo.this);
				groupListHolder.salesmanImage.setImageBitmap(bitmapLoader.loadBitmap(R.drawable.chat_avatar));
				// Only the text after the last underscore is used for the name lookup. "A_B_C"
				// gives "C". A code with no underscore gives index -1 + 1 = 0, so the whole code
				// is used.
				groupListHolder.salesmanText.setText(chatDataAccess.getUserName(messageState.receiverCode.substring(messageState.receiverCode.lastIndexOf("_") + 1)));
				groupListHolder.userTypeText.setText(dateFormat.format(new Date(messageState.statusTime)));
			} catch (Exception e) {
				AppLogger.logException("onBindViewHolder", e, DeliveredAdapter.class.getSimpleName(), true);
			}
		}
		
		@Override
		public final int getItemCount() {
			return userListArray.size();
		}
		
		/**
		 * Keeps the avatar view as a field, because onBindViewHolder sets it for every row.
		 */
		public final class DeliveredViewHolder extends RecyclerView.ViewHolder {
			public final TextView salesmanText;
			public final TextView userTypeText;
			public final ImageView salesmanImage;
			
			public DeliveredViewHolder(final View convView) {
				super(convView);
				salesmanText = (TextView) convView
						.findViewById(R.id.tvSalesMan);
				userTypeText = (TextView) convView
						.findViewById(R.id.tvusertype);
				salesmanImage = (ImageView) convView
						.findViewById(R.id.iv_SalesMan);
			}
		}
		
	}
}
