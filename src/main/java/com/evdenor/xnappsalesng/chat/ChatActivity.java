/*
 * Runs one chat screen, either direct or group, over a message list held by the FileTypeClassifier
 * singleton; the RecyclerView adapter draws that list, and every send, receive and delete path
 * changes it. A new message is stored through ChatDataAccess, appended to the list and handed to
 * SendMessageTask, which publishes it with MessagePublisher and then, in onPostExecute, moves the
 * row's status from 5 to 1 or 0. Broadcasts on "ReceiveMessage" do one of three things: update a
 * listed message's status, add an info row, or add an incoming message and publish an
 * acknowledgement back. Attachments come from the camera, gallery, file browser or reports screen,
 * pass through onActivityResult and a confirmation dialog, and remote files are fetched by
 * DownloadTask into per-type folders. Rows are selected by timestamp, and the selection decides
 * which toolbar ids are shown and so which actions onToolbarMenuItemSelected can run.
 */
package com.evdenor.xnappsalesng.chat;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rabbitmq.MessagePublisher;
import app.chat.BitmapLoader;
import chatui.CancelClickListener;
import app.chat.ChatMessage;
import chatui.PostClickListener;
import app.features.CloudGateway;
import app.util.CommonUtils;
import app.util.DatabaseManager;
import app.app.messaging.FileTypeClassifier;
import app.sales.AppConfig;
import app.sales.RouteSettings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.CameraXActivity;
import com.evdenor.xnappsalesng.chat.filemanager.ChatAttachment;
import com.evdenor.xnappsalesng.khz.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Whether the singleton's groupMembers text is empty decides direct or group mode everywhere in
 * this class. chatType 1 and 4 mark this user's own messages (direct and group), 2 and 5 mark
 * incoming ones, and 3 marks an info row drawn in infoView instead of a bubble.
 */
public class ChatActivity extends BaseNavigationActivity implements
		View.OnClickListener {

	public ImageView sendButton;
	public EditText messageInput;
	public ImageView attachButton;
	public ChatDataAccess chatInfo;
	/**
	 * downloadFile reports progress through this field, so it has to point at the running
	 * DownloadTask before a download starts.
	 */
	public DownloadTask downloadTask;
	/**
	 * Reset to false on every path that clears selectedTimes: delete, back key, and a bind with
	 * nothing selected.
	 */
	public boolean selectionMode = false;
	/**
	 * Request codes for startActivityForResult. The values 1 to 4 are also passed as the
	 * requestCode argument of showConfirmationDialog, where CAMERA_REQUEST and GALLERY_REQUEST
	 * pick an image preview and the other two pick a file-name label.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int GALLERY_REQUEST = 2;
	private static final int SD_CARD_REQUEST = 3;
	private static final int REPORT_REQUEST = 4;
	private static final int GROUP_REQUEST = 5;
	public LinearLayout bottomLayout2;
	/**
	 * Built in onCreate and again in SendAckMessage as tenantCode + "_" + routeCode; for example,
	 * tenant T1 and route R7 give "T1_R7". It is the Sender of every published map, is matched
	 * against a group's memberCodes in onResume, and is the sender stored by insertChat.
	 */
	public String senderId="";

	public LinearLayout attachPanel;
	/**
	 * Passed by send() as the messageId of a new message, because sendMessages takes the real id
	 * from insertChat. It is also the size threshold in SendMessageTask's group check.
	 */
	public static final int NO_VALUE = 0;
	/**
	 * Target file of a camera capture. Both branches of captureImage set it before starting the
	 * camera, and onActivityResult reads it for CAMERA_REQUEST, compresses a copy and then deletes
	 * it.
	 */
	public File pendingPhotoFile;
	public TextView subtitleView;
	public InputMethodManager inputMethodManager;
	/**
	 * Captured in onBindViewHolder when exactly one own message is selected; toolbar id 71 passes
	 * these three values to SendMessageInfo.
	 */
	public int messageId;
	public String messageText;
	public boolean hasAttachment;
	/**
	 * Group records loaded in onResume. SendMessageTask checks the size of this list, not the
	 * singleton's groupMembers text, when it chooses ChatStatus 5 over 6 for a new message.
	 */
	public ArrayList<GroupCreationFragment.GroupRecord> groupMembers;
	@Override
	public final void onResume() {
		super.onResume();
		try {

			AppLogger.trace("onResume", getClass().getSimpleName(),
					2, "NAV", false);
			// Only a group chat reloads its records. The first record supplies the toolbar
			// subtitle, and its comma-separated memberCodes decide whether this user may still
			// write.
			if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
				groupMembers = ChatDataAccess.loadChatGroup(FileTypeClassifier.getInstance().chatCode);
				toolbar.setSubtitle(groupMembers.get(0).createDate);

				// Exact element match after splitting. For example, memberCodes "T1_R1,T1_R2" with
				// senderId "T1_R3" hides the llBottom input bar, and "T1_R1" does not match
				// "T1_R10".
				if(!Arrays.asList(groupMembers.get(0).memberCodes.split(",")).contains(senderId))
					{findViewById(R.id.llBottom).setVisibility(View.GONE);}
			}
		} catch (Exception e) {
			AppLogger.logException("onResume", e, getClass().getSimpleName(),
					true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			AppLogger.trace("onCreate start", getClass().getSimpleName(),
					4, "NAV", false);
			// Set before anything is published or stored, because SendMessageTask and insertChat
			// both read senderId.
			senderId= AppConfig.tenantCode+"_"+RouteSettings.routeCode;

			IntentFilter intentFilter = new IntentFilter("ReceiveMessage");
			// Listens only for the in-app "ReceiveMessage" action, and RECEIVER_NOT_EXPORTED keeps
			// other apps' broadcasts out. onDestroy unregisters this same receiver, so the two
			// calls have to stay paired.
			registerReceiver(statusReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			sendButton = (ImageView) findViewById(R.id.btnSend);

			attachButton = (ImageView) findViewById(R.id.btnattach);
			// Send starts disabled; the TextWatcher below calls enableSubmitIfReady on every
			// change to switch it on once the text is non-blank.
			sendButton.setEnabled(false);
			sendButton.setImageResource(R.drawable.senddocgrey);

			attachButton.setImageResource(R.drawable.attachdoc);
			// Must run before the click listeners below, because the attach and input handlers
			// read attachPanel, which initRevealViews assigns.
			initRevealViews();
			chatInfo = new ChatDataAccess();

			// A day-only pattern. addMessage formats and re-parses timestamps with it to compare
			// calendar days, and the adapter uses it for day headers, so it has to be set before
			// either of them runs.
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

			messageInput = (EditText) findViewById(R.id.edtMessage);
			subtitleView = (TextView) findViewById(R.id.toolbar_title1);
			messageInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					enableSubmitIfReady();
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Empties the previous chat's rows from the shared list before this chat's data is
			// loaded into it.
			if (FileTypeClassifier.getInstance().messages != null)
				FileTypeClassifier.getInstance().messages.clear();
			// A group chat gets toolbar ids 70 and 34 and the member text as a subtitle. A direct
			// chat gets only id 70 and no subtitle.
			if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {

				findViewById(R.id.toolbar_title).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				setActionBar(Arrays.asList(70, 34), FileTypeClassifier.getInstance().chatName, 0, 0);
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(FileTypeClassifier.getInstance().groupMembers);
			} else {

				setActionBar(Arrays.asList(70),FileTypeClassifier.getInstance().chatName, 0, 0);
				subtitleView.setVisibility(View.GONE);
				((TextView) findViewById(R.id.toolbar_title)).setTextAppearance(R.style.toolbar_title_style);
			}
			// Called after the clear above and before the adapter is attached; the adapter reads
			// the singleton's list directly.
			ChatDataAccess.loadChatData();
			chatList = (RecyclerView) findViewById(R.id.lv_ChatList);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			// Stacking from the end keeps the newest messages in view at the bottom, as in a chat
			// transcript.
			linearLayoutManager.setStackFromEnd(true);
			chatList.setLayoutManager(linearLayoutManager);
			adapter = new MessageAdapter();
			chatList.setAdapter(adapter);

			// Each unread id is marked status 3 in storage and acknowledged with status 3 to the
			// chat code. sendMessages treats status 3 as an acknowledgement, so no new row is
			// added.
			ArrayList<Integer> chatIds = ChatDataAccess.loadUnreadMessageIds();

			for (int i = 0; i < chatIds.size(); i++) {

				ChatDataAccess
						.updateMessageStatusByField(
								"MessageReceivedID",
								chatIds.get(i), 3);

				sendMessages("", false, 3, chatIds.get(i),
						FileTypeClassifier.getInstance().chatCode, false);

			}

			attachButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						// Toggles the attachment panel with a slide animation. Opening it also
						// hides the soft keyboard so the panel is not covered.
						if (attachPanel.getVisibility() == View.GONE) {
							attachPanel.setVisibility(View.VISIBLE);
							attachPanel.startAnimation(AnimationUtils
									.loadAnimation(ChatActivity.this,
											R.anim.slid_up));
							attachButton.setImageResource(R.drawable.attachdoc);

							inputMethodManager
                                    .hideSoftInputFromWindow(messageInput
                                                    .getWindowToken(),
                                            0);

						} else {
							attachPanel.setVisibility(View.GONE);
							attachPanel.startAnimation(AnimationUtils
									.loadAnimation(ChatActivity.this,
											R.anim.slid_down));
							attachButton.setImageResource(R.drawable.attachdoc);

						}
					} catch (Exception ex) {
						AppLogger.logException("onToolBarMenuItemSelected", ex,
								getClass().getSimpleName(), true);

					}
				}
			});
			messageInput.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Tapping the input closes an open attachment panel before focusing the field,
					// so the panel and the keyboard are not both open.
					if (attachPanel.getVisibility() == View.VISIBLE) {

						attachPanel.setVisibility(View.GONE);
						attachPanel.startAnimation(AnimationUtils
								.loadAnimation(ChatActivity.this,
										R.anim.slid_down));
						attachButton.setImageResource(R.drawable.attachdoc);
					}
					messageInput.requestFocus();

				}

			});
			findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Only group chats respond. The result comes back as GROUP_REQUEST, and
						// onActivityResult finishes this screen when it is RESULT_OK.
						if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
							Intent mIntent = new Intent(ChatActivity.this, GroupCreationFragment.class);
							mIntent.putExtra("CallingClass", "ChatActivity");
							mIntent.putExtra("GroupCode", FileTypeClassifier.getInstance().chatCode);
							startActivityForResult(mIntent, GROUP_REQUEST);
						}
					} catch (Exception e) {
						AppLogger.logException("onToggleStatusbar", e, getClass().getSimpleName(), true);
					}
				}
			});
			AppLogger.trace("onCreate end", getClass().getSimpleName(),
					4, "NAV", false);
		} catch (Exception e) {
			AppLogger.logException("onCreate", e, getClass().getSimpleName(),
					true);
		}
	}

	@Override
	public final int getContentLayoutId() {
		return R.layout.chat_actvity_layout;
	}

	@Override
	public final void onToolbarMenuItemSelected(int menuItem) {
		// These ids match the lists given to setActionBar and setSelectedIds in this class. 70
		// clears the whole chat, 32 deletes the selected messages, 34 opens the group dialog, and
		// 71 opens info for the single selected own message.
		switch (menuItem) {
			case 70:
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(getString(R.string.Chat_Msg_Clear))
						.setPositiveButton(getString(R.string.Msg_Yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										// Clears both the in-memory list and the stored chat, then
										// refreshes the adapter so no stale rows stay on screen.
										FileTypeClassifier.getInstance().messages.clear();
										ChatDataAccess.deleteChat();
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								})
						.setNegativeButton(getString(R.string.Msg_No), null)
						.show();

				break;
			case 32:
				try {
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setMessage(getString(R.string.Chat_Msg_Delete))
							.setPositiveButton(getString(R.string.Msg_Yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// For each selected timestamp, each message with that
											// timestamp is removed from the list and its
											// ChatHistory row is deleted by CurrentTimeMillis. The
											// timestamp acts as the message key here.
											for (int i = 0; i < selectedTimes.size(); i++) {

												for (int j = 0; j < FileTypeClassifier.getInstance().messages
														.size(); j++) {

													if (selectedTimes.get(i)
															.equals(FileTypeClassifier.getInstance().messages
																	.get(j).timestamp)) {
														// Moves a day header forward when the message that
														// carried it is deleted. For example, deleting the
														// first of three messages from one day leaves the
														// second one showing the date; if no message
														// follows, nothing is moved.
														if (FileTypeClassifier.getInstance().messages
																.get(j).showDate) {
															if (FileTypeClassifier.getInstance().messages
																	.size() > j + 1)
																FileTypeClassifier.getInstance().messages
																		.get(j + 1).showDate = true;
														}
														FileTypeClassifier.getInstance().messages.remove(j);
														long time = selectedTimes.get(i).longValue();
														try {
															String query = "DELETE FROM ChatHistory WHERE CurrentTimeMillis = '" + time
																	+ "'";
															DatabaseManager.getInstance().getDatabase().executeNonQuery(query);
														} catch (Exception e) {
															AppLogger.logException("deleteChatData ", e, "", true);
														}
													}
												}
											}
											// After deleting, the default toolbar ids come back,
											// and a fresh adapter makes every row rebind with no
											// selection.
											selectedTimes.clear();
											if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
												setSelectedIds(Arrays.asList(70, 34));
											} else {
												setSelectedIds(Arrays.asList(70));
											}
											adapter = new MessageAdapter();
											chatList.setAdapter(adapter);
											selectionMode = false;
										}
									})
							.setNegativeButton(getString(R.string.Msg_No), null)
							.show();
				} catch (Exception e) {
					AppLogger.logException("onToolBarMenuItemSelected", e,
							getClass().getSimpleName(), true);
				}
				break;

			case 34:
				try {
					if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {

						// Shows GroupCreationFragment as a dialog with the calling class and group
						// code as arguments; the tag "dialog" names it in the fragment manager.
						FragmentManager fm = getSupportFragmentManager();
						String code =FileTypeClassifier.getInstance().chatCode;
						GroupCreationFragment groupCreationFragment = new GroupCreationFragment();
						Bundle bundle = new Bundle();
						bundle.putString("arg_CallingClass", "ChatActivity");
						bundle.putString("arg_GroupCode", code);
						groupCreationFragment.setArguments(bundle);
						groupCreationFragment.setStyle(1, 0);
						groupCreationFragment.show(fm, "dialog");

					}
				} catch (Exception e) {
					AppLogger.logException("onToggleStatusbar", e,
							getClass().getSimpleName(), true);
				}

				break;

			case 71:

				// Uses messageId, messageText and hasAttachment, which were captured when the
				// single own message was selected.
				Intent i = new Intent(this, SendMessageInfo.class);
				i.putExtra("MessageID", messageId);
				i.putExtra("Message", messageText);
				i.putExtra("Attach", hasAttachment);
				startActivity(i);

				break;
		}
	}

	/**
	 * Sends the typed text as a new message with status 5. The adapter shows it as sending until
	 * SendMessageTask's onPostExecute sets status 1 or 0.
	 */
	public void send(View view) {

		try {
			AppLogger
					.trace("send : " + messageInput.getText().toString(),
							getClass().getSimpleName(), 2,
							"NAV", false);
			sendMessages(messageInput.getText().toString(), false, 5,
					NO_VALUE,  FileTypeClassifier.getInstance().chatCode, false);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			AppLogger.logException("send", e, getClass().getSimpleName(), true);
		}

	}

	@Override
	public final void onDestroy() {

		super.onDestroy();
		AppLogger.trace("onDestroy", getClass().getSimpleName(),
				4, "NAV", false);
		// Matches the registerReceiver call in onCreate; once the activity is gone, broadcasts no
		// longer reach it.
		unregisterReceiver(statusReceiver);

	}

	public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.trace("BroadcastReceiver - onReceive",
					getClass().getSimpleName(), 2,
					"NAV", false);
			if (intent.getAction().equals("ReceiveMessage")) {
				try {
					long receiveTime = intent.getExtras().getLong("ReceiveTime");
					final String Sender = intent.getExtras().getString("Sender");

					String Message = intent.getExtras().getString("Message");
					int status = intent.getExtras().getInt("ChatStatus");
					int statusType = intent.getExtras().getInt(
							"MessageStatus");
					int messageId = intent.getExtras().getInt("Message_Id");

					// Status 7 or 8 updates an existing row. The search runs from the newest
					// message backwards for a matching messageId, and the row is replaced by a
					// copy carrying the new MessageStatus. Both exits return, so this path never
					// adds a row.
					if (status == 7 || status == 8) {

						for (int i = FileTypeClassifier.getInstance().messages.size() - 1; i >= 0; i--) {
							if (FileTypeClassifier.getInstance().messages.get(i).messageId == messageId) {

								ChatMessage item =FileTypeClassifier.getInstance().messages.get(i);
								FileTypeClassifier.getInstance().messages.set(i,
										new ChatMessage(item.messageId,item.timestamp, item.isRead, item.sender, item.isSeen,
												item.text, item.hasAttachment, statusType,item.chatType,item.showDate));
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}

								return;
							}

						}

						return;
					}

					// Status 4, 3 or 2 adds an info row (chatType 3) and refreshes the group
					// subtitle. The input bar stays visible only while routeName appears in the
					// member text, which is a substring check.
					if (status == 4 || status == 3 || status == 2) {
						addMessage(messageId, Message, false , receiveTime, Sender, 3, statusType);

						if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
							subtitleView.setText(FileTypeClassifier.getInstance().groupMembers);
							if (!(FileTypeClassifier.getInstance().groupMembers.contains(RouteSettings.routeName))) {

								findViewById(R.id.llBottom).setVisibility(View.GONE);
							} else {

								findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
							}

						}
					} else {

						// Any other status is an incoming message. Status 5 is acknowledged to the
						// chat code and everything else to the sender. sendMessages publishes only
						// when statusType is 3 or 2; any other value with empty text reaches its
						// empty-text branch instead.
						if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
							subtitleView.setText(FileTypeClassifier.getInstance().groupMembers);
						}

						if (status == 5)
							sendMessages("", false, statusType, messageId,
									FileTypeClassifier.getInstance().chatCode, false);
						else
							sendMessages("", false, statusType, messageId, Sender,
									false);

						// Incoming rows are chatType 2 in a direct chat and 5 in a group, which
						// makes setBubbleAlignment draw them on the left.
						int chatType = FileTypeClassifier.getInstance().groupMembers.isEmpty() ? 2 : 5;
						addMessage(messageId, Message, false, receiveTime, Sender, chatType, statusType);
					}
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					AppLogger.logException("BroadcastReceiver", e,
							getClass().getSimpleName(), true);
				}
			}
		}
	};

	/**
	 * status 3 or 2 means an acknowledgement of messageId sent to Sender; any other status sends
	 * text as a new message. receivesender picks between ChatStatus 7 and 9 in SendMessageTask.
	 */
	public final void sendMessages(String text, boolean hasAttachment, int status,
	                          int messageId, String Sender, boolean receivesender) {
		try {

			// Acknowledgements are published with no stored row and no new list entry. Their index
			// argument is never used, because onPostExecute only updates rows whose status was 5.
			if (status == 3 || status == 2) {
				new SendMessageTask()
						.execute(text, Sender, FileTypeClassifier.getInstance().messages.size() + "",
								hasAttachment + "", messageId + "", status + "", receivesender + "");

				return;
			}

			// Whitespace-only text is rejected with a toast before anything is stored or
			// published.
			if (!text.trim().isEmpty()) {
				long currentDate = System.currentTimeMillis();

				int chattype;
				if (FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
					chattype = 1;
				} else
					chattype = 4;

				// The id returned by insertChat becomes both the published Message_Id and the id
				// of the row added below.
				int chatId = ChatDataAccess.insertChat(chattype, senderId,
						 FileTypeClassifier.getInstance().chatCode, text, currentDate, hasAttachment, -1, 0);

				// The index passed is the list size before addMessage, which equals the position
				// the new row gets. For example, with 3 messages the task gets "3", the row is
				// appended at index 3, and onPostExecute later updates messages.get(3).
				// onPostExecute runs on the main thread after this method returns, so the row
				// already exists by then.
				new SendMessageTask()
						.execute(text, Sender, FileTypeClassifier.getInstance().messages.size() + "",
								hasAttachment + "", chatId + "", status + "", receivesender + "");
				addMessage(chatId, text, hasAttachment, currentDate, "",
						chattype, status);
				adapter.notifyDataSetChanged();

				// Clearing the input fires the TextWatcher, which greys out and disables the send
				// button again.
				messageInput.setText("");
			} else
				Toast.makeText(this, "Empty message not allowed",
						Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			AppLogger.logException("sendMessages", e,
					getClass().getSimpleName(), true);
		}

	}

	public final void addMessage(int messageId, String text,
							boolean hasAttachment, long time, String sender, int chatType,
							int status) {
		try {
			AppLogger.trace("addMessage", getClass().getSimpleName(),
					2, "NAV", false);
			// Text is cleaned with removeInvalidChars before it is stored in the list, so both the
			// adapter and delete matching see the cleaned form.
			text = CommonUtils.removeInvalidChars(text);
			// The first message in the list always shows a day header.
			if (FileTypeClassifier.getInstance().messages.size() == 0) {
				FileTypeClassifier.getInstance().messages.add(new ChatMessage(messageId, time, false, sender,
						false, text, hasAttachment, status, chatType, true));
			} else {

				final int lastindex = FileTypeClassifier.getInstance().messages.size() - 1;
				final long lastDate = FileTypeClassifier.getInstance().messages.get(lastindex).timestamp;
				// Formatting and re-parsing with the day-only pattern drops the time of day, so
				// only calendar days are compared. For example, a message at 23:50 followed by one
				// at 00:10 the next day gives different dates, and the new row shows a header. A
				// parse failure is caught and the message is not added.
				Date lastdate = dateFormat.parse(dateFormat.format(new Date(
						lastDate)));

				Date currentdate = dateFormat.parse(dateFormat.format(new Date(
						time)));

				if (lastdate.compareTo(currentdate) == 0) {
					FileTypeClassifier.getInstance().messages.add(new ChatMessage(messageId, time, false, sender,
							false, text, hasAttachment, status, chatType, false));

				} else {
					FileTypeClassifier.getInstance().messages.add(new ChatMessage(messageId, time, false, sender,
							false, text, hasAttachment, status, chatType, true));
				}

			}
		} catch (Exception e) {
			AppLogger.logException("addMessage", e, getClass().getSimpleName(),
					true);
		}
	}

	@Override
	public void onClick(View v) {

		try {
			// The four attachment-panel buttons are wired to this listener in initRevealViews.
			switch (v.getId()) {
				case R.id.camera:
				{
					captureImage();
				}

				break;

				case R.id.gallery:
				{
					AppLogger.trace("onClick - gallery",
							getClass().getSimpleName(), 4,
							"NAV", false);
					// Images and Videos both return under GALLERY_REQUEST; onActivityResult tells
					// them apart by the MIME type of the picked Uri.
					final CharSequence[] options = {"Images", "Videos"};

					AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
					builder.setCancelable(true);
					builder.setTitle("Select From...");
					builder.setItems(options,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int item) {
									Intent pickPhoto = null;
									if (options[item]
											.equals("Images")) {
										pickPhoto = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(
												pickPhoto,
												GALLERY_REQUEST);
									} else if (options[item]
											.equals("Videos")) {
										pickPhoto = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(
												pickPhoto,
												GALLERY_REQUEST);
									}

									dialog.dismiss();
								}

							});

					builder.show();

				}

				break;

				case R.id.files:
				{

					AppLogger.trace("onClick - files",
							getClass().getSimpleName(), 4,
							"NAV", false);
					// The file browser is expected to return the chosen path in the "filePath"
					// extra, which onActivityResult reads for SD_CARD_REQUEST.
					Intent browser = new Intent(getApplicationContext(), ChatAttachment.class);
					startActivityForResult(browser, SD_CARD_REQUEST);
				}

				break;

				case R.id.tr_reoprts:
				{

					AppLogger.trace("onClick - reoprts",
							getClass().getSimpleName(), 4,
							"NAV", false);
					// Opens the reports screen with a from-chat flag and transaction type 2; its
					// result is read from "filePath" under REPORT_REQUEST.
					Intent Report = new Intent(this, ChatReports.class);
					Report.putExtra("CALLING_FROM_CHAT", true);
					Report.putExtra("com.evdenor.xnappsalesng.intent_transaction_type",
							2);
					startActivityForResult(Report, REPORT_REQUEST);
				}
				break;

				default:
					break;
			}
		} catch (Exception ex) {
			AppLogger.logException("onClick", ex, getClass().getSimpleName(),
					true);

		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// With rows selected, Back only clears the selection and rebuilds the adapter. Otherwise
		// it blanks the chat code, name and member text in the singleton and finishes. Every path
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectedTimes.size() > 0) {
				selectedTimes.clear();
				adapter = new MessageAdapter();
				chatList.setAdapter(adapter);
				selectionMode = false;
				return false;
			}
			FileTypeClassifier.getInstance().chatCode = "";
			FileTypeClassifier.getInstance().chatName = "";
			FileTypeClassifier.getInstance().groupMembers = "";
			finish();
		}
		return false;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {

		try {
			// Only a granted result for GALLERY_REQUEST with at least one entry reruns
			// captureImage.
			if (grantResults.length > 0 && requestCode == GALLERY_REQUEST
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				captureImage();
			}
		} catch (Exception ex) {
			AppLogger.logException("onRequestPermissionsResult", ex,
					this.getClass().getName(), true);
		}

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		try {
			AppLogger.trace("OnActivityResult-req:" + requestCode + ",res:"
							+ resultCode, getClass().getSimpleName(),
					4, "NAV", false);
			// Cancelled or failed results are ignored for every request code.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == CAMERA_REQUEST) {

					// compressImage writes a new JPEG under Chat/SendImages and returns its path,
					// or "" on failure. The full-size capture is deleted either way, and the
					// dialog is shown as a camera image (requestCode 1, typeId 1).
					String path = compressImage(pendingPhotoFile.getPath());
					pendingPhotoFile.delete();

					showConfirmationDialog(path, 1, 1);

				} else if (requestCode == GALLERY_REQUEST) {
					try {

						Uri uri = imageReturnedIntent.getData();
						// The resolver's MIME type picks the preview kind: "image/jpeg" gives 1,
						// "video/mp4" gives 2, and anything else gives 0. A null type makes
						// contains throw, and the catch below prints it.
						String type = getContentResolver().getType(uri);
						final int typeId;

						if (type.contains("image"))
							typeId = 1;
						else if (type.contains("video"))
							typeId = 2;
						else
							typeId = 0;
						// A null path shows a toast instead of the dialog. getRealPath returns ""
						// rather than null when it fails.
						String path = getRealPath(uri);

						if (path != null)
							showConfirmationDialog(path, 2, typeId);
						else
							Toast.makeText(this, "can't pick the video",
									Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						System.out.println("FileNotFoundException = "
								+ e.toString());
					}

				} else if (requestCode == SD_CARD_REQUEST) {
					// SD_CARD_REQUEST and REPORT_REQUEST both take the path from the "filePath"
					// extra and show it as a file name, not a preview.
					String filePath = imageReturnedIntent.getExtras()
							.getString("filePath");

					showConfirmationDialog(filePath, 3, 0);

				} else if (requestCode == REPORT_REQUEST) {

					String filePath = imageReturnedIntent.getExtras()
							.getString("filePath");
					showConfirmationDialog(filePath, 4, 0);

				} else if (requestCode == GROUP_REQUEST) {
					finish();
				}
			}

		} catch (Exception e) {
			AppLogger.logException("onActivityResult", e,
					getClass().getSimpleName(), true);
		}
	}

	/**
	 * Previews an attachment before posting. requestCode tells the source (1 camera, 2 gallery, 3
	 * file browser, 4 report), and for sources 1 and 2, typeId 1 or 2 chooses an image decode or a
	 * video thumbnail.
	 */
	public final void showConfirmationDialog(final String path,
	                                    final int requestCode, final int typeId) {

		try {

			AppLogger.trace("ConfirmationDialog", getClass().getSimpleName(),
					4, "NAV", false);

			LayoutInflater factory = LayoutInflater.from(ChatActivity.this);
			Bitmap imageBitmap = null;
			View view = factory
					.inflate(R.layout.chat_post_confirmation, null);

			final AlertDialog Dialog = new AlertDialog.Builder(
					ChatActivity.this).create();
			Dialog.setView(view);
			final ImageView mImageView = (ImageView) view
					.findViewById(R.id.chat_img);

			final TextView mTextView = (TextView) view
					.findViewById(R.id.chat_file);

			// Camera and gallery sources show the image view. With typeId 0 it stays visible with
			// no bitmap set.
			if (requestCode == CAMERA_REQUEST
					|| requestCode == GALLERY_REQUEST) {

				mImageView.setVisibility(View.VISIBLE);

				if (typeId == 1) {

					try {
						Display display = getWindowManager()
								.getDefaultDisplay();
						// Decodes a bitmap sampled down to roughly the display size instead of the
						// full-resolution file.
						imageBitmap = CommonUtils.decodeSampledBitmap(path,
								display.getWidth(), display.getHeight());
					} catch (Exception ex) {
						AppLogger.logException("getImageBitmap", ex,
								getClass().getSimpleName(), true);
					}

					mImageView.setImageBitmap(imageBitmap);
				} else if (typeId == 2) {

					// A video preview is the full-screen thumbnail copied through an identity
					// matrix. If no thumbnail can be made, the width read throws, the catch logs
					// it, and the preview is left empty.
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,
							MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

					getResources().getDisplayMetrics();

					try {
						int width = thumb.getWidth();
						int height = thumb.getHeight();

						Matrix matrix = new Matrix();

						matrix.postRotate(0);

						imageBitmap = Bitmap.createBitmap(thumb, 0, 0, width, height, matrix, true);
					} catch (Exception e) {
						AppLogger.logException("loadImageViewBitmap", e, BitmapLoader.class.getSimpleName(), true);
					}
					mImageView.setImageBitmap(imageBitmap);

				}
			} else if (requestCode == SD_CARD_REQUEST
					|| requestCode == REPORT_REQUEST) {
				mTextView.setVisibility(View.VISIBLE);
				// Shows the text after the last '/': "/storage/x/report.pdf" shows "report.pdf". A
				// path with no slash shows whole, since lastIndexOf gives -1 and the substring
				// starts at 0.
				mTextView.setText(path.substring(path.lastIndexOf("/") + 1));
			}

			// The Post button gets the path and the dialog, while Cancel gets only the dialog.
			view.findViewById(R.id.btnPost).setOnClickListener(new PostClickListener(ChatActivity.this, path,
					Dialog));

			view.findViewById(R.id.btnCancle).setOnClickListener(new CancelClickListener(Dialog));

			Dialog.show();

		} catch (Exception ex) {
			AppLogger.logException("ConfirmationDialog", ex,
					getClass().getSimpleName(), true);

		}
	}

	/**
	 * Rescales the image at imageUri so its longer edge is at most 1080 pixels, rotates it upright
	 * from its EXIF orientation, and saves it as a new JPEG. It returns the new file's path, or ""
	 * if any step throws.
	 */
	public final String compressImage(String imageUri) {

		int actualHeight = 0;
		int desiredWidth = 1080;
		String filePath = "";
		BitmapFactory.Options options = null;
		Bitmap bmp = null;
		try {
			// The path is parsed as a Uri and resolved through getRealPath, so the decoded file is
			// whatever getRealPath returns.
			filePath = getRealPath(Uri.parse(imageUri));
			options = new BitmapFactory.Options();
			// The first decode reads only the dimensions into options.outWidth and outHeight,
			// without allocating pixels.
			options.inJustDecodeBounds = true;
			bmp = BitmapFactory.decodeFile(filePath, options);

			int actualWidth = options.outWidth;
			actualHeight = options.outHeight;
			float ratio = (float) actualWidth / actualHeight;

			// Fits the long edge to 1080 while keeping the aspect ratio. For example, a 4000x3000
			// photo has ratio 1.33, so width becomes 1080 and height becomes (1080/4000)*3000 =
			// 810; a square image larger than 1080 becomes 1080x1080. Images within 1080 keep
			// their size.
			if (actualHeight > desiredWidth || actualWidth > desiredWidth) {
				if (ratio < 1.0f) {
					actualWidth = (int) ((desiredWidth / (float) actualHeight) * actualWidth);
					actualHeight = desiredWidth;
				} else if (ratio > 1.0f) {
					actualHeight = (int) ((desiredWidth / (float) actualWidth) * actualHeight);
					actualWidth = desiredWidth;
				} else {
					actualHeight = desiredWidth;
					actualWidth = desiredWidth;
				}

			}

			int requiredHeight = actualHeight;
			int requiredWidth = actualWidth;
			int inSampleSize = 1;
			// Picks a power-free sample size from the smaller rounded ratio. For the 4000x3000
			// example, both 3000/810 and 4000/1080 round to 4.
			if (options.outHeight > requiredHeight || options.outWidth > requiredWidth) {

				int heightRatio = Math.round((float) options.outHeight / (float) requiredHeight);
				int widthRatio = Math.round((float) options.outWidth / (float) requiredWidth);
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}

			float totalPixels = options.outWidth * options.outHeight;
			float totalReqPixelsCap = requiredWidth * requiredHeight * 2;

			// Raises the sample size until the decoded pixel count is at most twice the target.
			// For the example, 12,000,000 / 16 = 750,000 is already under 1080*810*2 = 1,749,600,
			// so it stays at 4 and the decode comes out at 1000x750.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}

			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16 * 1024];

			try {
				bmp = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError exception) {
				exception.printStackTrace();

			}
			Bitmap scaledBitmap = null;
			try {
				scaledBitmap = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError exception) {
				exception.printStackTrace();

			}

			// After the full decode, options.outWidth and outHeight hold the decoded size, not the
			// file's size, so these ratios stretch the sampled bitmap to exactly fill the target.
			// For the example, 1080/1000 and 810/750 are both 1.08.
			float ratioX = requiredWidth / (float) options.outWidth;
			float ratioY = requiredHeight / (float) options.outHeight;
			float middleX = requiredWidth / 2.0f;
			float middleY = requiredHeight / 2.0f;
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.setMatrix(scaleMatrix);
			// The bitmap is drawn centred on the target's middle, and the canvas scale uses the
			// same middle as its pivot, so the scaled image covers the whole target bitmap.
			canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
			ExifInterface exif;
			try {
				exif = new ExifInterface(filePath);

				// EXIF orientation values 6, 3 and 8 are the standard rotate-90, rotate-180 and
				// rotate-270 tags. The pixels themselves are rotated so the written JPEG is
				// upright without relying on the tag; any other value leaves the identity matrix.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				Matrix matrix = new Matrix();
				if (orientation == 6) {
					matrix.postRotate(90);
				} else if (orientation == 3) {
					matrix.postRotate(180);
				} else if (orientation == 8) {
					matrix.postRotate(270);
				}
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
						matrix, true);
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileOutputStream out = null;
			File filepath = getExternalFilesDir("Chat/SendImages/");
			// The millisecond timestamp in the name keeps each compressed capture in a separate
			// file; quality 100 keeps JPEG loss to a minimum.
			String filename = "IMG_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
			File file = new File(filepath.getPath(), filename);
			filePath = file.getAbsolutePath();
			try {
				out = new FileOutputStream(filePath);

				// write the compressed bitmap at the destination specified by filename.
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		} catch (Exception e) {
			AppLogger.logException("compressImage", e, getClass()
					.getSimpleName(), true);
			// Any failure returns an empty path, which onActivityResult passes on to the
			// confirmation dialog as is.
			return "";
		}
		return filePath;
	}


	/**
	 * Creates a new timestamped image file in the chat images directory.
	 */
	public final File getOutputDirectory() {

		// Creates the directory if it is missing and stores the file in pendingPhotoFile for
		// onActivityResult. If something throws, the previous pendingPhotoFile is returned, which
		// may be null.
		try {
			AppLogger.trace("getOutputDirectory", getClass().getSimpleName(),
					2, "TRACE", false);
			File mediaStorageDir = getExternalFilesDir("Chat/SendImages/");

			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
			String timeStamp = "/IMG_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
			pendingPhotoFile = new File(mediaStorageDir.getPath(), timeStamp);

		} catch (Exception e) {
			AppLogger.logException("getOutputDirectory", e, getClass()
					.getSimpleName(), true);
		}
		return pendingPhotoFile;
	}

	/**
	 * Runs downloadFile off the main thread for one URL. While it runs, the row holder's progress
	 * bar and percentage text are visible; both are captured from the holder when the task is
	 * constructed.
	 */
	public final class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		public final String filePath;
		public final ProgressBar progressBar;

		public final TextView percentageText;

		public DownloadTask(String path, MessageAdapter.MessageViewHolder holder) {
			this.filePath = path;
			this.progressBar = holder.progressBar;
			this.percentageText = holder.progressPercentView;
		}


		@Override
		protected Boolean doInBackground(String... strings) {


			downloadFile(ChatActivity.this, filePath);


			// Always returns false, so onPostExecute always refreshes the adapter. That rebind
			// finds the saved file and draws it instead of the placeholder.
			return false;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			percentageText.setVisibility(View.VISIBLE);
		}

		/**
		 * Progress values arrive here through setProgress, but no view is updated with them.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);


		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			if (!aBoolean) {

				if (ChatActivity.this.adapter != null) {
					ChatActivity.this.adapter.notifyDataSetChanged();
				}
			}

			progressBar.setVisibility(View.GONE);
			percentageText.setVisibility(View.GONE);
		}

		/**
		 * Lets the static downloadFile publish progress, because publishProgress is protected to
		 * the task.
		 */
		public void setProgress(int progress) {
			publishProgress(progress);
		}
	}

	/**
	 * The folder under the app's external files that a chat download of this file is written
	 * to: "Chat/Videos/" for a video, "Chat/Files/" for a document, else "Chat/SendImages/".
	 */
	public static String downloadFolder(String filePath) {
		// Relies on classify returning "Video" or "Files"; every other label falls into the images
		// folder.
		String type = FileTypeClassifier.classify(filePath);
		return type.equals("Video") ? "Chat/Videos/" : type.equals("Files") ? "Chat/Files/" : "Chat/SendImages/";
	}

	/**
	 * Downloads filePath into the type folder chosen by downloadFolder, under the URL's file name.
	 * The adapter looks for the file at the same location to decide whether it has already been
	 * downloaded. Nothing is returned; outcomes are only logged.
	 */
	public static void downloadFile(ChatActivity activity, String filePath) {
		try {
			int count;
			InputStream in = null;
			HttpURLConnection connection = null;
			FileOutputStream out = null;
			long fileLength =0L;
			try {
				byte[] buffer = null;
				File filestorageDir;
				String fileName;

				boolean is3g;
				boolean isWifi;
				boolean isEmulator;
				int progress = 0;

				// The per-type folder under the app's external files is created when missing.
				filestorageDir = activity.getExternalFilesDir(downloadFolder(filePath));
				if (!filestorageDir.isDirectory() || !filestorageDir.exists()) {
					filestorageDir.mkdirs();
				}

				try {
					// A "generic" brand is treated as an emulator, which is allowed to download
					// even with no mobile or Wi-Fi network reported.
					isEmulator = "generic".equals(Build.BRAND.toLowerCase());
				} catch (Exception e) {
					AppLogger.info("downloadAndWriteToFile: isEmulator is null ", activity.getClass().getSimpleName());
					isEmulator = false;
				}


				ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

				try {
					// Each transport is checked in its own try block, so a device without that
					// transport is counted as disconnected instead of aborting the download.
					is3g = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
				} catch (Exception e) {
					AppLogger.info("downloadAndWriteToFile: is3g is null ", activity.getClass().getSimpleName());
					is3g = false;
				}

				try {
					isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
				} catch (Exception e) {
					AppLogger.info("downloadAndWriteToFile: isWifi is null ", activity.getClass().getSimpleName());
					isWifi = false;
				}

				// A mobile connection is checked first and uses the Apache HttpClient, even when
				// Wi-Fi is also up. Wi-Fi or an emulator uses HttpURLConnection with a 30-second
				// connect timeout.
				if (is3g) {
					buffer = new byte[1024];
					HttpClient httpclient = new DefaultHttpClient();
					// Set the URL as a parameter in the GET method
					HttpGet httpget = new HttpGet();
					httpget.setURI(new URI(filePath));
					// Execute GET request and obtain response
					HttpResponse response = httpclient.execute(httpget);
					// Retrieve response entity and handle to content
					HttpEntity httpEntity = response.getEntity();

					// Get the length of the file that is being downloaded
					fileLength = httpEntity.getContentLength();
					in = new BufferedInputStream(httpEntity.getContent());

				} else if (!isWifi && !is3g && !isEmulator) {
					// With no network on a real device, no stream is opened. The in == null branch
					// below then overwrites this -2 with -1.
					fileLength = -2;
				} else {
					buffer = new byte[1024];
					connection = (HttpURLConnection) new URL(filePath).openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(30000);
					connection.connect();
					fileLength = connection.getContentLength();
					in = connection.getInputStream();

				}


				long total = 0;

				// The saved name comes from the URL through getFileName, the same call the adapter
				// uses to find the saved copy.
				fileName = FileTypeClassifier.getFileName(filePath);
				if (in == null) {
					AppLogger.info("downloadAndWriteToFile: inputStream is null ", activity.getClass().getSimpleName());
					fileLength = -1;
				} else {
					File outputFile = new File(filestorageDir, fileName);
					// Rejects any name whose canonical path falls outside the folder. A name such
					// as "../x" is refused before any file is created.
					if (!outputFile.getCanonicalPath().startsWith(
							filestorageDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid file name: " + fileName);
					}
					if (!outputFile.exists()) {
						outputFile.createNewFile();
					}
					out = new FileOutputStream(outputFile);
					// Each chunk read is written straight to the file until the stream ends.
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count); //Write new file

						// Progress is scaled to 80. For example, with fileLength 10240, after five
						// 1024-byte reads total is 5120 and progress is 40. If the server reports
						// no length (-1), the value is negative.
						total += buffer.length;
						progress = (int) ((total / (float) fileLength) * 80);
						// Assumes activity.downloadTask refers to the running task; if it is null,
						// the exception ends the download and is logged as a general failure.
						activity.downloadTask.setProgress(progress);


					}
				}

			} catch (UnknownHostException ex) {
				// Network lookup, connect, URL and timeout failures set -2; any other failure sets
				// -1. fileLength stays local and is only read by the zero check at the end.
				AppLogger.logError("UnknownHostException downloadAndWriteToFile", ex, activity.getClass().getSimpleName());
				fileLength = -2;
			} catch (ConnectException ce) {
				AppLogger.logError("ConnectException downloadAndWriteToFile", ce, activity.getClass().getSimpleName());
				fileLength = -2;
			} catch (MalformedURLException mue) {
				AppLogger.logError("MalformedURLException downloadAndWriteToFile", mue, activity.getClass().getSimpleName());
				fileLength = -2;
			} catch (ConnectTimeoutException ex) {
				AppLogger.logError("ConnectTimeoutException downloadAndWriteToFile", ex, activity.getClass().getSimpleName());
				fileLength = -2;
			} catch (Exception e) {
				AppLogger.logError("downloadAndWriteToFile", e, activity.getClass().getSimpleName());
				fileLength = -1;
			} finally {

				// The output and input streams are closed in separate try blocks, so a failure
				// closing one does not skip the other or the disconnect.
				try {
					if (out != null) {
						out.close();
					}

				} catch (Exception e) {
					AppLogger.info("Exception in Closing FileOutputsream ",
							activity.getClass().getSimpleName());
				}

				try {

					if (in != null) {
						in.close();
					}

				} catch (Exception e) {
					AppLogger.info("Exception in Closing inputStream ",
							activity.getClass().getSimpleName());
				}

				if (connection != null)
					connection.disconnect();
			}

			// A zero content length is only logged; the empty file has already been created.
			if (fileLength == 0) {
				AppLogger.info("downloadAndWriteToFile: empty file downloaded ", activity.getClass().getSimpleName());

			}
		} catch (Exception e) {
			AppLogger.logError("selectEachMessage", e, activity.getClass().getSimpleName());
		}
	}

	public final void initRevealViews() {
		try {
			AppLogger.trace("intRevealAnimation", getClass().getSimpleName(),
					2, "NAV", false);
			// Assigns attachPanel and bottomLayout2, which the attach listeners and the adapter's
			// selection handling read. It routes the four attachment buttons to this activity's
			// onClick.
			attachPanel = (LinearLayout) findViewById(R.id.reveal_items);
			bottomLayout2 = (LinearLayout) findViewById(R.id.llBottom1);
			ImageButton mCallButton = (ImageButton) findViewById(R.id.files);
			ImageButton mGMapButton = (ImageButton) findViewById(R.id.camera);
			ImageButton mPictureButton = (ImageButton) findViewById(R.id.gallery);
			ImageButton mStartButton = (ImageButton) findViewById(R.id.tr_reoprts);
			mCallButton.setOnClickListener(this);
			mGMapButton.setOnClickListener(this);
			mPictureButton.setOnClickListener(this);
			mStartButton.setOnClickListener(this);
		} catch (Exception e) {
			AppLogger.logException("intRevealAnimation", e,
					getClass().getSimpleName(), true);
		}
	}

	private void enableSubmitIfReady() {
		try {
			AppLogger.trace("enableSubmitIfReady", getClass().getSimpleName(),
					2, "NAV", false);

			// Text that is only whitespace counts as empty, which matches the trim check in
			// sendMessages.
			boolean isReady = !messageInput.getText().toString().trim()
					.isEmpty();
			if (isReady) {
				sendButton.setImageResource(R.drawable.senddocgreen);
			} else {
				sendButton.setImageResource(R.drawable.senddocgrey);
			}
			sendButton.setEnabled(isReady);
		} catch (Exception e) {
			AppLogger.logException("enableSubmitIfReady", e,
					getClass().getSimpleName(), true);
		}
	}

	public final String getRealPath(Uri contentUri) {
		try {
			// With no cursor, the Uri's own path is returned. Otherwise the DATA column of the
			// first row is returned, and the cursor is closed in finally. Any exception, including
			// a missing column, returns "".
			Cursor cursor = getContentResolver().query(contentUri, null, null,
					null, null);
			if (cursor == null) {
				return contentUri.getPath();
			} else {
				try {
					cursor.moveToFirst();
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					return cursor.getString(column_index);
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			AppLogger.logException("getRealPathFromURI", e,
					getClass().getSimpleName(), true);
			return "";
		}
	}

	public static Drawable getStatusIcon(ChatActivity activity, int receivedStatus) {

		try {
			// 0 gives the alert icon, 1 the sent icon, and 2 or 3 the read icon. Any other status
			// returns null, which clears the sentIcon background where the result is applied.
			switch (receivedStatus) {
				case 0:
					return activity.getResources().getDrawable(R.drawable.alert);
				case 1:
					return activity.getResources().getDrawable(R.drawable.msgsent);
				case 2:
				case 3:
					return activity.getResources().getDrawable(R.drawable.msgread);
			}
		} catch (Exception ex) {
			AppLogger.logException("getMessageStatus", ex, activity.getClass()
					.getSimpleName(), true);
		}
		return null;
	}

	public static void setBubbleAlignment(ChatActivity activity, MessageAdapter.MessageViewHolder viewHolder, int chatType) {
		try {

			// chatType 1 and 4 are drawn as outgoing bubbles on the right with send time and sent
			// icon; every other type is drawn on the left with receive time.
			if (chatType != 1 && chatType != 4) {
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.in_message_bg);
				viewHolder.bubbleLayout.setBackgroundTintList(activity.getResources().getColorStateList(R.color.colorPrimary));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.bubbleLayout.getLayoutParams();
				params.gravity = Gravity.LEFT;
				viewHolder.bubbleLayout.setLayoutParams(params);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
				// Holders are recycled, so each branch removes the opposite parent-alignment rule
				// (value 0) before adding its own; otherwise a reused row could keep both rules.
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				viewHolder.contentLayout.setLayoutParams(lp);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) viewHolder.messageView.getLayoutParams();
				params2.gravity = Gravity.LEFT;
				viewHolder.messageView.setLayoutParams(params2);

				LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) viewHolder.receiveTimeView.getLayoutParams();

				params5.gravity = Gravity.LEFT;
				viewHolder.receiveTimeView.setLayoutParams(params5);
				viewHolder.receiveTimeView.setVisibility(View.VISIBLE);
				viewHolder.sendTimeView.setVisibility(View.GONE);
				viewHolder.sentIcon.setVisibility(View.GONE);
			} else {
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.out_message_bg);
				viewHolder.bubbleLayout.setBackgroundTintList(activity.getResources().getColorStateList(R.color.colorPrimary));
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) viewHolder.bubbleLayout.getLayoutParams();
				params1.gravity = Gravity.RIGHT;
				viewHolder.bubbleLayout.setLayoutParams(params1);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				viewHolder.contentLayout.setLayoutParams(lp1);

				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) viewHolder.messageView.getLayoutParams();
				params3.gravity = Gravity.RIGHT;
				viewHolder.messageView.setLayoutParams(params3);

				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) viewHolder.sendTimeView.getLayoutParams();

				params4.gravity = Gravity.RIGHT;
				viewHolder.sendTimeView.setLayoutParams(params4);
				viewHolder.sendTimeView.setVisibility(View.VISIBLE);
				viewHolder.receiveTimeView.setVisibility(View.GONE);
				viewHolder.sentIcon.setVisibility(View.VISIBLE);
			}

		} catch (final Exception ex) {
			AppLogger.logException("setAlignment", ex, activity.getClass()
					.getSimpleName(), true);
		}
	}

	/**
	 * Opens a local chat file in another app through a FileProvider Uri with read permission
	 * granted. The MIME type is chosen from FileTypeClassifier's label and, for documents, from
	 * the path.
	 */
	public static void openFile(ChatActivity activity, String filePath) {
		Intent intent;
		try {
			File file = new File(filePath);
			final Uri contentUri;
			if (FileTypeClassifier.classify(filePath).equals("Video")) {

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The authority is the package name + ".provider"; FileProvider needs a provider
				// declared with that exact authority.
				contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

				intent.setDataAndType(contentUri, "video/*");

			} else if (FileTypeClassifier.classify(filePath).equals("Files")) {
				Intent fileViewIntent = new Intent(Intent.ACTION_VIEW);
				fileViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
				// These are substring checks on the whole path: ".doc" already matches ".docx",
				// and ".xls" matches ".xlsx". Any other document leaves the intent with no data or
				// type.
				if (file.toString().contains(".doc")
						|| file.toString().contains(".docx")) {
					fileViewIntent.setDataAndType(contentUri, "application/msword");
				} else if (file.toString().contains(".pdf")) {
					fileViewIntent.setDataAndType(contentUri, "application/pdf");
				} else if (file.toString().contains(".xls")
						|| file.toString().contains(".xlsx")) {
					fileViewIntent.setDataAndType(contentUri,
							"application/vnd.ms-excel");
				} else if (file.toString().contains(".txt")) {
					fileViewIntent.setDataAndType(contentUri, "text/plain");
				}
				// Documents always go through a chooser, while videos and images open the default
				// viewer directly.
				intent = Intent.createChooser(fileViewIntent,
						"Choose an application to open with:");
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

				intent.setDataAndType(contentUri, "image/*");
			}

			activity.startActivity(intent);
		} catch (Exception ex) {
			AppLogger.logException("displayFiles", ex, activity.getClass()
					.getSimpleName(), true);
		}

	}

	/**
	 * Day-only format set in onCreate, shared by addMessage's day comparison and the adapter's day
	 * headers.
	 */
	public SimpleDateFormat dateFormat;

	public MessageAdapter adapter;
	public RecyclerView chatList = null;
	/**
	 * Timestamps of the selected rows. The delete action, the back key and the adapter's selection
	 * handling all read or clear this list, and the adapter passes itself to the click listeners
	 * that change it.
	 */
	public final ArrayList<Long> selectedTimes = new ArrayList<>();


	public final void captureImage() {

		try {
			AppLogger.trace("captureImage", getClass().getSimpleName(),
					4, "NAV", false);


			Intent cameraIntent = null;
			// cameraMode 0 uses the system camera and has it write to a FileProvider Uri for
			// pendingPhotoFile. Any other mode starts CameraXActivity with the path from
			// getOutputDirectory. Both branches set pendingPhotoFile before the camera starts.
			if (AppConfig.cameraMode == 0) {
				File mediaStorageDir = getExternalFilesDir("Chat/SendImages/");

				if (!mediaStorageDir.exists()) {
					mediaStorageDir.mkdirs();
				}
				String timeStamp = "/IMG_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
				pendingPhotoFile = new File(mediaStorageDir.getPath(), timeStamp);

				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
					cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChatActivity.this, getPackageName() + ".provider", pendingPhotoFile));
					cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				} else
					cameraIntent = null;
			} else {
				cameraIntent = new Intent(ChatActivity.this, CameraXActivity.class);
				cameraIntent.putExtra("imageFilePath", getOutputDirectory().getPath());
			}

			startActivityForResult(cameraIntent, CAMERA_REQUEST);


		} catch (Exception ex) {

			AppLogger.logException("captureImage ", ex, getClass().getSimpleName(), true);
		}
	}

	/**
	 * Acknowledges a received message with status 2. A group message (chatStatus 5) is answered to
	 * the group code with receivesender true, which SendMessageTask publishes as ChatStatus 9; any
	 * other message goes to the sender as ChatStatus 7.
	 */
	public final void SendAckMessage(int chatStatus, int messageId, String sender, String groupCode) {
		try {

			AppLogger.trace("sentAckMessage", getClass().getSimpleName(),
					2, "NAV", false);

			senderId = AppConfig.tenantCode + "_" + RouteSettings.routeCode;

			if (chatStatus == 5)
				sendMessages("", false, 2, messageId, groupCode, true);
			else
				sendMessages("", false, 2, messageId, sender, false);

		} catch (Exception e) {
			AppLogger.logException("sentAckMessage", e,
					getClass().getSimpleName(), true);
		}

	}

	/**
	 * Binds rows straight from the singleton's message list, so every change to that list must be
	 * followed by notifyDataSetChanged, as each mutating path in this class does.
	 */
	public final class MessageAdapter extends RecyclerView.Adapter {
		public final ChatActivity chatActivity = ChatActivity.this;


		public View view;

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			try {
				// The inflated row is kept in the view field; if inflation throws, the previously
				// inflated view is wrapped instead.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);

			} catch (Exception ex) {


				AppLogger.logException("onCreateViewHolder", ex, "RouteAdapter", true);


			}

			return new MessageViewHolder(view);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder,

		                             final int position) {

			final MessageViewHolder viewHolder = (MessageViewHolder) holder;
			final ChatMessage item;

			try {
				item = FileTypeClassifier.getInstance().messages.get(position);

				// Per-row time label such as "05 Mar, 14:20", separate from the activity's
				// day-only dateFormat used for headers.
				DateFormat dateFormat = new SimpleDateFormat("dd LLL, HH:mm");
				int chatType = item.chatType;

				final TextView senderName = viewHolder.senderNameView;
				final View mDate = viewHolder.markerProgress;

				// Own rows are aligned by the chat's current mode, not by the stored chatType, and
				// their time is prefixed with "Me".
				if (chatType != 2 && chatType != 5) {
					viewHolder.ackView.setVisibility(View.GONE);

					setBubbleAlignment(ChatActivity.this, viewHolder, FileTypeClassifier.getInstance().groupMembers.isEmpty() ?
							1 : 4);
					viewHolder.sendTimeView.setText("Me" + ", " + dateFormat.format(new Date(item.timestamp)));


					senderName.setVisibility(View.GONE);
					mDate.setVisibility(View.GONE);

					viewHolder.ackView.setText(getString(R.string.Chat_LblText_Sending));
				} else {


					viewHolder.ackView.setVisibility(View.GONE);
					mDate.setVisibility(View.GONE);

					setBubbleAlignment(ChatActivity.this, viewHolder, chatType);
					// Incoming rows look up the sender's display name for the time label. In a
					// group, the name is also shown above the bubble.
					viewHolder.receiveTimeView.setText(ChatDataAccess.getUserName(item.sender) + " , " + dateFormat.format(new Date(item.timestamp)));


					if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
						senderName.setVisibility(View.VISIBLE);
						senderName.setText(ChatDataAccess.getUserName(item.sender));

					} else
						senderName.setVisibility(View.GONE);
				}
				// showDate was set by addMessage, or moved forward on delete, so a header appears
				// only on the first message of each day.
				if (item.showDate) {

					viewHolder.dateView.setVisibility(View.VISIBLE);
					String sDateValuex = ChatActivity.this.dateFormat
							.format(new Date(
									item.timestamp));

					viewHolder.dateView.setText(sDateValuex);
				} else {
					viewHolder.dateView.setVisibility(View.GONE);
				}

				if (chatType == 3) {
					viewHolder.infoView.setVisibility(View.VISIBLE);
					viewHolder.infoView.setText(item.text);
					viewHolder.contentLayout
							.setVisibility(View.GONE);
				} else {
					viewHolder.infoView.setVisibility(View.GONE);
					viewHolder.contentLayout
							.setVisibility(View.VISIBLE);
				}
				// Any text containing "http" in any letter case is treated as a remote file URL. A
				// typed sentence that includes a link is also drawn as an attachment row.
				boolean isLink = item.text.toUpperCase()
						.contains("HTTP");
				final String fileUrl = item.text;

				if (isLink) // file url
				{
					viewHolder.messageView
							.setVisibility(View.GONE);
					viewHolder.attachImage
							.setVisibility(View.VISIBLE);

					// The local copy is looked up at the same folder and file name that
					// downloadFile writes, which is how a finished download is detected.
					File return_file = getExternalFilesDir(downloadFolder(fileUrl));
					if (!return_file.exists()) {
						return_file.mkdirs();
					}

					String fileName = FileTypeClassifier.getFileName(fileUrl);
					File savedFile = new File(return_file.getPath(), fileName);

					if (!savedFile.exists()) {
						viewHolder.attachTypeIcon
								.setVisibility(View.VISIBLE);

						if (FileTypeClassifier.classify(fileUrl).equals("Image")) {
							viewHolder.attachTypeIcon
									.setImageResource(R.drawable.action_image);
						} else if (FileTypeClassifier.classify(fileUrl).equals("Files")) {

							viewHolder.attachTypeIcon
									.setImageResource(R.drawable.icon_file);
						} else {
							viewHolder.attachTypeIcon
									.setImageResource(R.drawable.lv_icon_media);
						}
						// A visible progress bar means a download is running for this holder, so
						// the image is hidden instead of showing the placeholder.
						if (viewHolder.progressBar
								.getVisibility() == View.GONE) {

							BitmapDrawable placeholder = new BitmapLoader(
									ChatActivity.this)
									.loadDefaultDrawable();
							viewHolder.attachImage
									.setImageDrawable(placeholder);


						} else
							viewHolder.attachImage
									.setVisibility(View.INVISIBLE);

					} else {
						if (FileTypeClassifier.classify(
								savedFile.getPath()).equals("Video")) {
							viewHolder.attachTypeIcon
									.setVisibility(View.VISIBLE);

							Bitmap thumb = ThumbnailUtils
									.createVideoThumbnail(
											savedFile.getPath(),
											MediaStore.Video.Thumbnails.MINI_KIND);

							if (thumb != null) {
								DisplayMetrics dm = getResources()
										.getDisplayMetrics();

								Drawable image;
								try {
									int width = thumb.getWidth();
									int height = thumb.getHeight();
									// The thumbnail is stretched to half the screen width by a
									// quarter of the screen height, whatever its aspect ratio. For
									// example, a 1080x2400 screen gives 540x600.
									int newWidth = dm.widthPixels / 2;
									int newHeight = dm.heightPixels / 4;
									Matrix matrix = new Matrix();
									matrix.postScale((float) newWidth / width, (float) newHeight / height);
									matrix.postRotate(0);
									Bitmap resized = Bitmap.createBitmap(thumb, 0, 0, width, height, matrix, true);
									image = new BitmapDrawable(resized);
								} catch (Exception e) {
									AppLogger.logException("loadResizedVideoImageView", e,
											BitmapLoader.class.getSimpleName(), true);
									image = null;
								}
								viewHolder.attachImage
										.setImageDrawable(image);
							}

						} else if (FileTypeClassifier.classify(savedFile.getPath()).equals(
								"Files")) {

							viewHolder.attachTypeIcon
									.setVisibility(View.GONE);
							viewHolder.messageView
									.setVisibility(View.VISIBLE);
							viewHolder.attachImage
									.setImageResource(R.drawable.action_notes);

							String displayName = FileTypeClassifier
									.getFileName(fileName);

							viewHolder.messageView
									.setText(displayName);

						} else {

							viewHolder.attachTypeIcon
									.setVisibility(View.GONE);
							RequestOptions options = new RequestOptions();
							options.placeholder(R.drawable.category_default);
							options.centerCrop();
							options.override(200, 170);
							options.fitCenter();
							// Once the file exists locally, Glide still loads it from fileUrl,
							// with a placeholder and a 200x170 override.
							Glide.with(ChatActivity.this).load(fileUrl).apply(options).into(viewHolder.attachImage);
						}

					}

				} else if (item.hasAttachment) {
					viewHolder.messageView
							.setVisibility(View.GONE);
					viewHolder.attachImage
							.setVisibility(View.VISIBLE);


					// For a local attachment the text holds the file path. If that file no longer
					// exists, no image is set in this bind.
					final String fileName = item.text;
					final File fileurl = new File(fileName);

					if (fileurl.exists()) // file url
					{
						if (FileTypeClassifier.classify(
								fileName).equals("Video")) {
							viewHolder.attachTypeIcon
									.setVisibility(View.VISIBLE);

							Bitmap thumb = ThumbnailUtils
									.createVideoThumbnail(
											fileName,
											MediaStore.Video.Thumbnails.MINI_KIND);
							if (thumb != null) {
								DisplayMetrics dm = getResources()
										.getDisplayMetrics();
								Drawable image;
								try {
									int width = thumb.getWidth();
									int height = thumb.getHeight();
									int newWidth = dm.widthPixels / 2;
									int newHeight = dm.heightPixels / 4;
									Matrix matrix = new Matrix();
									matrix.postScale((float) newWidth / width, (float) newHeight / height);
									matrix.postRotate(0);
									Bitmap resized = Bitmap.createBitmap(thumb, 0, 0, width, height, matrix, true);
									image = new BitmapDrawable(resized);
								} catch (Exception e) {
									AppLogger.logException("loadResizedVideoImageView", e,
											BitmapLoader.class.getSimpleName(), true);
									image = null;
								}

								viewHolder.attachImage
										.setImageDrawable(image);
							}

						} else if (FileTypeClassifier.classify(
								fileName).equals("Files")) {

							viewHolder.attachTypeIcon
									.setVisibility(View.GONE);
							viewHolder.messageView
									.setVisibility(View.VISIBLE);
							viewHolder.attachImage
									.setImageResource(R.drawable.action_notes);

							String displayName = FileTypeClassifier
									.getFileName(fileName);

							viewHolder.messageView
									.setText(displayName);

						} else {
							viewHolder.attachTypeIcon
									.setVisibility(View.GONE);
							BitmapDrawable drawable = new BitmapLoader(ChatActivity.this).loadDrawable(fileurl.getAbsolutePath());
							viewHolder.attachImage.setImageDrawable(drawable);
						}
					}
				} else {

					viewHolder.attachImage
							.setVisibility(View.GONE);
					viewHolder.attachTypeIcon
							.setVisibility(View.GONE);
					viewHolder.messageView
							.setVisibility(View.VISIBLE);
					viewHolder.messageView.setText(item.text);
				}

				// Status 5 shows the sending text and hides the sent icon. Other statuses get
				// their icon from getStatusIcon, and status 2 also tints the bubble gray.
				if (item.status == 5) {
					mDate.setVisibility(View.GONE);
					viewHolder.ackView.setText(getString(R.string.Chat_LblText_Sending));
					viewHolder.sentIcon.setVisibility(View.GONE);

				} else {
					mDate.setVisibility(View.GONE);

					if (item.status == 2) {
						viewHolder.sentIcon.setBackground(ChatActivity.getStatusIcon(ChatActivity.this, item.status));
						viewHolder.bubbleLayout.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
					} else {
						viewHolder.sentIcon.setBackground(ChatActivity.getStatusIcon(ChatActivity.this, item.status));
					}
				}


				boolean isSelected = selectedTimes.contains(item.timestamp);

				// While a selected row is bound, input, send and attach are disabled, and an open
				// attachment panel is closed.
				if (isSelected) {

					viewHolder.rowLayout
							.setBackgroundColor(Color.LTGRAY);


					bottomLayout2
							.setBackgroundColor(getResources().getColor(
									R.color.hash));
					sendButton.setEnabled(false);
					messageInput.setFocusable(false);
					if (attachPanel.getVisibility() == View.VISIBLE) {
						attachPanel.setVisibility(View.GONE);
						attachPanel.startAnimation(AnimationUtils
								.loadAnimation(ChatActivity.this,
										R.anim.slid_down));
						attachButton.setImageResource(R.drawable.attachdoc);
					}
					attachButton.setEnabled(false);

				}else {
					viewHolder.rowLayout
							.setBackgroundColor(Color.TRANSPARENT);
				}

				final ArrayList<Long> selectedItems = selectedTimes;
				// With nothing selected, the default toolbar ids come back and input is
				// re-enabled. This runs on every bind, so clearing selectedTimes and rebinding is
				// enough to leave selection mode.
				if (selectedItems.size() == 0) {
					if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
						setSelectedIds(Arrays.asList(70, 34));
					} else {
						setSelectedIds(Arrays.asList(70));
					}
					bottomLayout2
							.setBackgroundColor(getResources().getColor(
									R.color.hash));
					sendButton.setEnabled(true);
					messageInput.requestFocus();
					messageInput.setFocusableInTouchMode(true);
					messageInput.setFocusable(true);
					attachButton.setEnabled(true);
					selectionMode = false;

				}
				// With exactly one row selected, an own message (chatType 1 or 4) offers ids 32
				// and 71 and records the fields that id 71 passes on. An incoming direct message
				// (chatType 2) offers only 32.
				if (selectedItems.size() == 1) {
					for (int i = 0; i < FileTypeClassifier.getInstance().messages.size(); i++) {
						final ChatMessage msgItem = FileTypeClassifier.getInstance().messages.get(i);
						if (selectedItems.get(0).longValue() == msgItem.timestamp) {

							if (msgItem.chatType == 1||msgItem.chatType == 4) {
								if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
									setSelectedIds(Arrays.asList(32, 71));
								} else {
									setSelectedIds(Arrays.asList(32, 71));
								}
								messageId = msgItem.messageId;
								messageText = msgItem.text;
								hasAttachment = msgItem.hasAttachment;
								continue;
							}
						}

						if (selectedItems.get(0).longValue() == msgItem.timestamp && msgItem.chatType == 2) {
							setSelectedIds(Arrays.asList(32));
						}

					}
				}

				// Each bind installs fresh listeners carrying this adapter, the row's item and its
				// position, so a recycled holder never acts on an earlier item.
				viewHolder.bubbleLayout.setOnClickListener(new AttachmentClickListener(this, item, viewHolder, position));

				viewHolder.rowLayout.setOnClickListener(new SelectClickListener(this, item));

				viewHolder.rowLayout.setOnLongClickListener(new SelectLongClickListener(this, item));
				viewHolder.bubbleLayout.setOnLongClickListener(new BubbleSelectLongClickListener(this, item));
			} catch
			(
					Exception e) {
				AppLogger.logException("onBindViewHolder_Chat", e,
						MessageAdapter.class.getSimpleName(), true);
			}
		}

		@Override
		public final int getItemCount() {
			return FileTypeClassifier.getInstance().messages.size();
		}

		/**
		 * Looks up each row view once per holder; setBubbleAlignment and DownloadTask reuse these
		 * references.
		 */
		public final class MessageViewHolder extends RecyclerView.ViewHolder {
			public final TextView messageView, ackView, senderNameView, infoView, dateView, progressPercentView;
			public final ImageView attachImage;
			public final ImageView attachTypeIcon;
			public final LinearLayout contentLayout;
			public final LinearLayout bubbleLayout;
			public final TextView receiveTimeView;
			public final TextView sendTimeView;
			public final ProgressBar progressBar;
			public final ProgressBar markerProgress;
			public final RelativeLayout rowLayout;
			public final ImageView sentIcon;

			public MessageViewHolder(View v) {
				super(v);
				messageView = v.findViewById(R.id.tv_msg);
				ackView = v.findViewById(R.id.tv_ack);
				senderNameView = v.findViewById(R.id.tvSenderName);
				infoView = v.findViewById(R.id.tvInfo);
				dateView = v.findViewById(R.id.tvDate);
				attachImage = v.findViewById(R.id.ivAttach);
				attachTypeIcon = v.findViewById(R.id.ivAttachVideo);

				contentLayout = v.findViewById(R.id.content);
				bubbleLayout = v.findViewById(R.id.contentWithBackground);

				sendTimeView = v.findViewById(R.id.tvSendTime);
				receiveTimeView = v.findViewById(R.id.tvReceiveTime);
				progressPercentView = v.findViewById(R.id.tvprogress_percentage);
				progressBar = v.findViewById(R.id.progressBar);
				markerProgress = v.findViewById(R.id.marker_progress);
				rowLayout = v.findViewById(R.id.lstLayout);
				sentIcon = v.findViewById(R.id.ivsent);

			}
		}
	}

	/**
	 * Parameters by index: 0 text or file path, 1 recipient, 2 row index, 3 hasAttachment, 4
	 * message id, 5 status, 6 receivesender. The result list holds the status and then the publish
	 * result.
	 */
	public final class SendMessageTask extends AsyncTask<String, Void, ArrayList<Integer>> {

		@Override
		protected ArrayList<Integer> doInBackground(String... messageText) {

			int sent;
			ArrayList<Integer> values = new ArrayList<>();
			try {

				// A publisher is built per task from the broker settings in AppConfig.
				MessagePublisher publisher = new MessagePublisher(AppConfig.rabbitHost, AppConfig.rabbitPort,
						AppConfig.rabbitUsername, AppConfig.rabbitPassword, AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange);

				HashMap<String, Object> map = new HashMap<>();

				map.put("Sender", senderId);
				map.put("Message_Id", messageText[4]);
				map.put("MessageStatus", messageText[5]);
				// The first result entry is the requested status, which onPostExecute checks
				// before touching any row.
				values.add(Integer.valueOf(messageText[5]));

				// A status-3 acknowledgement is published as ChatStatus 10 with the group code in
				// a group chat, or as 8 in a direct chat, with an empty body.
				if (Integer.valueOf(messageText[5]) == 3) {
					if (!FileTypeClassifier.getInstance().groupMembers.isEmpty()) {
						map.put("ChatStatus", 10);
						map.put("GroupCode", FileTypeClassifier.getInstance().chatCode);
					} else {
						map.put("ChatStatus", 8);
					}
					map.put("ReceiveTime", System.currentTimeMillis());
					sent = publisher.publish("", messageText[1], Integer.valueOf(messageText[2]), map);

				} else {
					if (Integer.valueOf(messageText[5]) == 2) {
						// A status-2 acknowledgement is published as ChatStatus 7, or as 9 when
						// receivesender is true.
						map.put("ChatStatus", !Boolean.valueOf(messageText[6]) ? 7 : 9);
						map.put("ReceiveTime", System.currentTimeMillis());
						sent = publisher.publish("", messageText[1], Integer.valueOf(messageText[2]), map);
					}else {
						// A new message is published as ChatStatus 5 with the group code when the
						// activity's loaded group list is non-empty, otherwise as ChatStatus 6.
						if (groupMembers != null && groupMembers.size() > NO_VALUE) {
							map.put("GroupCode", FileTypeClassifier.getInstance().chatCode);
							map.put("ChatStatus", 5);
						} else
							map.put("ChatStatus", 6);

						// An attachment is uploaded only when imageUploadMode is 1, and its
						// location becomes the body. In any other mode the location stays empty
						// and the result is the negated index, which onPostExecute shows as status
						// 0.
						if (Boolean.valueOf(messageText[3])) {
							String imageLocation = "";

							CloudGateway cloudGateway = new CloudGateway(8);
							if (AppConfig.imageUploadMode == 1)
								imageLocation = cloudGateway.uploadImage(messageText[0],
										FileTypeClassifier.getFileName(messageText[0]));

							if (imageLocation.isEmpty()) {
								AppLogger.info("S3 Image Upload Failed: " + imageLocation, SendMessageTask.class.getName());
								sent = -Integer.valueOf(messageText[2]);
							} else
								sent = publisher.publish(imageLocation, messageText[1], Integer.valueOf(messageText[2]), map);
						} else
							sent = publisher.publish(messageText[0], messageText[1], Integer.valueOf(messageText[2]), map);
					}
				}

				// The second result entry is the publish result. If anything above throws, the
				// list can hold fewer than two entries.
				values.add(sent);
			} catch (Exception e) {
				AppLogger.logException("doInBackground", e, SendMessageTask.class.getSimpleName(), true);
			}
			return values;
		}

		@Override
		protected void onPostExecute(ArrayList<Integer> result) {
			int val;
			int position;
			super.onPostExecute(result);
			try {
				// A result with fewer than two entries makes get throw, and the catch logs it.
				val = result.get(0);
				position = result.get(1);


				final ChatMessage item;
				// Only new messages (status 5) update their row; acknowledgement results are
				// ignored.
				if (val == 5) {
					int status;
					// A negative index marks a failed publish.
					if (position > -1)
						status = 1;
					else {
						// For example, a result of -3 updates row 3 with status 0, while a result
						// of 3 sets status 1.
						position *= -1;
						status = 0;
					}
					item =FileTypeClassifier.getInstance().messages.get(position);


					FileTypeClassifier.getInstance().messages.set(position,
							new ChatMessage(item.messageId, item.timestamp, item.isRead, item.sender, item.isSeen,
									item.text, item.hasAttachment, status,item.chatType,item.showDate));
					// The new status is stored against the row's timestamp, the same key the
					// delete action uses.
					ChatDataAccess.updateMessageStatus(status, item.timestamp);
					adapter.notifyDataSetChanged();

				}

			} catch (Exception e) {
				AppLogger.logException("onPostExecute",
						e, SendMessageTask.class.getSimpleName(), true);
			}
		}
	}
}
