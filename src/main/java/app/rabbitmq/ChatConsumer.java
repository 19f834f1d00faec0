/*
 * Listens on a chat queue on a RabbitMQ broker and turns each delivery into local chat storage
 * updates and in-app broadcasts. connect opens the base channel and checks that the queue exists.
 * It then binds the queue under the tenant code and this user's tag and starts a consumer. The
 * consumer's handleDelivery reads the Sender, ChatStatus and Message_Id headers and dispatches on
 * the status code. Branches write through ChatDataAccess, may change the open-chat state held by
 * FileTypeClassifier.getInstance(), and notify screens through broadcasts limited to this app's
 * package. bindGroup and unbindGroup add or remove a group's routing key on the same queue, and
 * deliveries are acknowledged manually.
 */
package app.rabbitmq;

import app.logging.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import app.app.messaging.FileTypeClassifier;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.util.SyncState;

import com.evdenor.xnappsalesng.chat.ChatDataAccess;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import com.rabbitmq.client.AMQP.BasicProperties;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

public final class ChatConsumer extends RabbitConnection {

    /**
     * Used only to read the package name and to send broadcasts; the constructor receives a
     * FragmentActivity, so this keeps that activity referenced for as long as the consumer lives.
     */
    public final Context context;
    /**
     * Must name a queue that already exists on the broker, because connect declares it only
     * passively.
     */
    public final String queueName;

    /**
     * Only stores settings; nothing touches the network until connect is called.
     */
    public ChatConsumer(String host, int port, String username, String password, String virtualHost, String exchange, String queueName, FragmentActivity context) {
        super(host, port, username, password, virtualHost, exchange);
        this.queueName = queueName;
        this.context = context;
    }

    /**
     * Returns false only when the base connection fails. Once that succeeds it returns true, even
     * if the passive declare, a binding or basicConsume throws, because those errors are only
     * logged.
     */
    @Override
    public boolean connect() {
        if (super.connect()) {
            try {
                // A passive declare throws when the queue is absent, which skips both bindings and
                // the consumer and ends in the outer catch.
                channel.queueDeclarePassive(queueName);
                // Binding under the tenant code and under this user's tag lets messages routed
                // with either key reach the queue; group codes are bound later through bindGroup.
                bindQueue(AppConfig.tenantCode);
                bindQueue(SyncState.logTag);
                // Built against the channel that is current at this moment; its acknowledgements
                // go through that same channel field.
                DefaultConsumer consumer = new DefaultConsumer(channel) {
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, BasicProperties properties, byte[] body) throws UnsupportedEncodingException {
                        try {
                            // Copying gives a plain map; a message with no headers makes this
                            // constructor throw, and any header read below that is missing throws
                            // too, both ending in the catch at the bottom.
                            HashMap<String, Object> headerList = new HashMap<>(properties.getHeaders());
                            // Header text arrives as the client's string-header type, so toString
                            // is used to get plain text.
                            String sender = headerList.get("Sender").toString();
                            // Chooses the switch branch; a non-numeric value throws
                            // NumberFormatException before anything is stored.
                            int status = Integer.valueOf(headerList.get("ChatStatus").toString());
                            int msgId = Integer.valueOf(headerList.get("Message_Id").toString());
                            String message = new String(body, "UTF-8");
                            // Deliveries whose Sender equals this user's own tag skip the switch
                            // and are only acknowledged, in the else branch below.
                            if (!sender.equals(SyncState.logTag)) {
                                // Codes 1 to 4 change group records, 5 and 6 store incoming group
                                // and direct messages, and 7 to 10 update the delivery status of
                                // an existing chat row found by msgId. Any other code is
                                // acknowledged and dropped.
                                switch (status) {
                                    case 1:
//                                        Group Add
                                        if (!ChatDataAccess.isGroupExists(headerList.get("GroupCode").toString())) {
                                            ChatDataAccess.insertGroup(headerList.get("GroupCode").toString(), headerList.get("GroupName").toString(), headerList.get("Admin").toString(), headerList.get("Members").toString(), headerList.get("MembersCodes").toString(), headerList.get("CreateDate").toString());
                                            // GroupCreate with MessageStatus 0 carries only the
                                            // group name.
                                            Intent intent = new Intent("GroupCreate");
                                            intent.putExtra("GroupName", headerList.get("GroupName").toString());
                                            intent.putExtra("MessageStatus", 0);
                                            sendAppBroadcast(intent);

                                        }
                                        break;
                                    case 2:
//                                        Group Add to existing user
                                        if (!ChatDataAccess.isGroupExists(headerList.get("GroupCode").toString())) {
                                            ChatDataAccess.insertGroup(headerList.get("GroupCode").toString(), headerList.get("GroupName").toString(), headerList.get("Admin").toString(), headerList.get("Members").toString(), headerList.get("MembersCodes").toString(), headerList.get("CreateDate").toString());
                                            Intent intent = new Intent("GroupCreate");
                                            intent.putExtra("GroupName", headerList.get("GroupName").toString());
                                            intent.putExtra("MessageStatus", 0);
                                            sendAppBroadcast(intent);

                                        }
                                        else {
                                            long receivetime = System.currentTimeMillis();
                                            String gcode = headerList.get("GroupCode").toString();
                                            String gname = headerList.get("GroupName").toString();
                                            // Known group: the stored member list and member codes
                                            // are overwritten with the header values, and the
                                            // event text is then saved as a chat row.
                                            ChatDataAccess.updateGroup(gcode, headerList.get("Members").toString(), headerList.get("MembersCodes").toString());

                                            // Every occurrence of this user's vendor name in the
                                            // text becomes "You". For example, with vendor name V,
                                            // the text "X added V" is stored as "X added You".
                                            if (message.contains(RouteSettings.vendorName)) {
                                                message = message.replace(RouteSettings.vendorName, "You");
                                            }

                                            // Stored with chat type 3 and message status -1 under
                                            // the group code, stamped with the local receive time
                                            // rather than a header time.
                                            ChatDataAccess.insertChat(3, sender, headerList.get("GroupCode").toString(), message, receivetime, false, msgId, -1);
                                            // Only when this group is the chat currently open on
                                            // the FileTypeClassifier instance are its cached
                                            // members refreshed and a ReceiveMessage broadcast
                                            // sent; otherwise the row is stored with no broadcast.
                                            if (headerList.get("GroupCode").toString().equals(FileTypeClassifier.getInstance().chatCode)) {
                                                FileTypeClassifier.getInstance().groupMembers = headerList.get("Members").toString();
                                                Intent intent = new Intent("ReceiveMessage");
                                                intent.putExtra("Sender", sender);
                                                intent.putExtra("Message", message);
                                                intent.putExtra("ChatStatus", 2);
                                                intent.putExtra("ReceiveTime", receivetime);
                                                sendAppBroadcast(intent);

                                            }
                                            // Acknowledges and returns here, so this path never
                                            // reaches the acknowledgement after the switch.
                                            channel.basicAck(envelope.getDeliveryTag(), false);
                                            return;
                                        }
                                        break;
                                    case 3:
                                    case 4:
//                                        Existing group: update members
                                        if (!ChatDataAccess.isGroupExists(headerList.get("GroupCode").toString())) {
                                            channel.basicAck(envelope.getDeliveryTag(), false);
                                            return;
                                        } else {
                                            // Same steps as the known-group path of status 2, but
                                            // the broadcast carries ChatStatus 3 for both codes 3
                                            // and 4.
                                            long receivetime = System.currentTimeMillis();
                                            String gcode = headerList.get("GroupCode").toString();
                                            String gname = headerList.get("GroupName").toString();
                                            ChatDataAccess.updateGroup(gcode, headerList.get("Members").toString(), headerList.get("MembersCodes").toString());
                                            if (message.contains(RouteSettings.vendorName)) {
                                                message = message.replace(RouteSettings.vendorName, "You");
                                            }
                                            ChatDataAccess.insertChat(3, sender, headerList.get("GroupCode").toString(), message, receivetime, false, msgId, -1);
                                            if (headerList.get("GroupCode").toString().equals(FileTypeClassifier.getInstance().chatCode)) {
                                                FileTypeClassifier.getInstance().groupMembers = headerList.get("Members").toString();
                                                FileTypeClassifier.getInstance().groupMembers = headerList.get("Members").toString();
                                                Intent intent = new Intent("ReceiveMessage");
                                                intent.putExtra("Sender", sender);
                                                intent.putExtra("Message", message);
                                                intent.putExtra("ChatStatus", 3);
                                                intent.putExtra("ReceiveTime", receivetime);
                                                sendAppBroadcast(intent);
                                            }
                                            // Both branches return, so control never falls through
                                            // into case 5.
                                            channel.basicAck(envelope.getDeliveryTag(), false);
                                            return;
                                        }
                                    // Incoming group message: stored with chat type 5 under the
                                    // group code, with message status 3 when that group is the
                                    // open chat and 4 otherwise.
                                    case 5:
//                                        Call for Inter Group
                                        long receivetime = System.currentTimeMillis();
                                        // The open group gets a ReceiveMessage broadcast with
                                        // MessageStatus 3. Any other group gets a GroupCreate
                                        // broadcast with MessageStatus 2 that also carries the
                                        // group code.
                                        if (headerList.get("GroupCode").toString().equals(FileTypeClassifier.getInstance().chatCode)) {
                                            ChatDataAccess.insertChat(5, sender, headerList.get("GroupCode").toString(), message, receivetime, false, msgId, 3);
                                            Intent intent = new Intent("ReceiveMessage");
                                            intent.putExtra("Sender", sender);
                                            intent.putExtra("Message", message);
                                            intent.putExtra("ChatStatus", 5);
                                            intent.putExtra("ReceiveTime", receivetime);
                                            intent.putExtra("Message_Id", msgId);
                                            intent.putExtra("MessageStatus", 3);
                                            sendAppBroadcast(intent);
                                        } else {
                                            ChatDataAccess.insertChat(5, sender, headerList.get("GroupCode").toString(), message, receivetime, false, msgId, 4);
                                            Intent intent = new Intent("GroupCreate");
                                            intent.putExtra("MessageStatus", 2);
                                            intent.putExtra("Sender", sender);
                                            intent.putExtra("Message", message);
                                            intent.putExtra("ChatStatus", 5);
                                            intent.putExtra("Message_Id", msgId);
                                            intent.putExtra("GroupCode", headerList.get("GroupCode").toString());
                                            sendAppBroadcast(intent);
                                        }
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                        return;
                                    // Direct message: stored with chat type 2, keyed by this
                                    // user's own tag instead of a group code.
                                    case 6:
                                        // Reuses the receivetime variable declared in case 5; all
                                        // case labels share one block scope, so only an assignment
                                        // is needed.
                                        receivetime = System.currentTimeMillis();
                                        // The open-chat path runs only when the cached member list
                                        // is empty and the sender equals the open chat code. With
                                        // an empty list and chatCode equal to the sender, the row
                                        // gets status 3 and a ReceiveMessage broadcast. A
                                        // non-empty list gives status 4 and GroupCreate even when
                                        // the codes match.
                                        if (FileTypeClassifier.getInstance().groupMembers.isEmpty() == false || !sender.equals(FileTypeClassifier.getInstance().chatCode)) {
                                            ChatDataAccess.insertChat(2, sender, SyncState.logTag, message, receivetime, false, msgId, 4);
                                            Intent intent = new Intent("GroupCreate");
                                            intent.putExtra("MessageStatus", 2);
                                            intent.putExtra("Sender", sender);
                                            intent.putExtra("Message", message);
                                            intent.putExtra("ChatStatus", 6);
                                            intent.putExtra("Message_Id", msgId);
                                            // Unlike the case 5 notification, this one carries an
                                            // empty GroupCode.
                                            intent.putExtra("GroupCode", "");
                                            sendAppBroadcast(intent);
                                        } else {
                                            ChatDataAccess.insertChat(2, sender, SyncState.logTag, message, receivetime, false, msgId, 3);
                                            Intent newIntent = new Intent("ReceiveMessage");
                                            newIntent.putExtra("Sender", sender);
                                            newIntent.putExtra("ReceiveTime", receivetime);
                                            newIntent.putExtra("Message", message);
                                            newIntent.putExtra("ChatStatus", 6);
                                            newIntent.putExtra("Message_Id", msgId);
                                            newIntent.putExtra("MessageStatus", 3);
                                            sendAppBroadcast(newIntent);
                                        }
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                        return;
                                    case 7:
//                                        server saved
                                        if (ChatDataAccess.hasChatType(msgId, 1)) {
                                            // ReceiveTime must parse as a long; a missing or
                                            // non-numeric header throws before any update.
                                            long receiveServerAckTime = Long.valueOf(headerList.get("ReceiveTime").toString());
                                            ChatDataAccess.updateMessageStatusByField("MessageSentID", msgId, 2);
                                            ChatDataAccess.insertMessageStatus(msgId, 2, receiveServerAckTime, sender);
                                            Intent intent = new Intent("ReceiveMessage");
                                            intent.putExtra("Sender", sender);
                                            intent.putExtra("Message", message);
                                            intent.putExtra("ChatStatus", 7);
                                            intent.putExtra("Message_Id", msgId);
                                            intent.putExtra("MessageStatus", 2);
                                            intent.putExtra("ReceiveTime", receiveServerAckTime);
                                            sendAppBroadcast(intent);
                                        }
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                        return;
                                    case 8:
//                                         message sent to other user
                                        if (ChatDataAccess.hasChatType(msgId, 1)) {
                                            long clientReceiveTime = Long.valueOf(headerList.get("ReceiveTime").toString());
                                            ChatDataAccess.updateMessageStatusByField("MessageSentID", msgId, 3);
                                            ChatDataAccess.insertMessageStatus(msgId, 3, clientReceiveTime, sender);
                                            Intent intent = new Intent("ReceiveMessage");
                                            intent.putExtra("Sender", sender);
                                            intent.putExtra("Message", message);
                                            intent.putExtra("ChatStatus", 8);
                                            intent.putExtra("Message_Id", msgId);
                                            intent.putExtra("MessageStatus", 3);
                                            intent.putExtra("ReceiveTime", clientReceiveTime);
                                            sendAppBroadcast(intent);
                                        }
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                        return;
                                    case 9:
//                                        Update only SentServer Status
                                        if (ChatDataAccess.hasChatType(msgId, 4)) {
                                            long receiveServerAckTime = Long.valueOf(headerList.get("ReceiveTime").toString());
                                            ChatDataAccess.insertMessageStatus(msgId, 2, receiveServerAckTime, sender);

                                            boolean isSentclient = false;
                                            // Reads the current MessageStatus of the ChatHistory
                                            // row whose MessageSentID equals msgId.
                                            String getmessagestatus = "SELECT MessageStatus FROM ChatHistory WHERE MessageSentID = " + msgId;
                                            Cursor cursor = null;
                                            try {
                                                cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(getmessagestatus);
                                                // With a null cursor or no matching row,
                                                // isSentclient stays false and the update below
                                                // still runs.
                                                if (cursor != null && cursor.moveToFirst()) {
                                                    isSentclient = cursor.getInt(cursor.getColumnIndex("MessageStatus")) == 3;
                                                }
                                            } catch (Exception e) {
                                                // A failed query is logged and also leaves
                                                // isSentclient false.
                                                AppLogger.logException("getMessageStatus ", e, "", true);
                                            } finally {
                                                // Closed in finally so the cursor is released on
                                                // every path, including after an exception.
                                                if (cursor != null && !cursor.isClosed()) {
                                                    cursor.close();
                                                }
                                            }

                                            // Example: a row already at 3 because status 10
                                            // arrived first keeps 3 and sends no broadcast; a row
                                            // at any other status moves to 2 and listeners get
                                            // ChatStatus 7.
                                            if (!isSentclient) {
                                                ChatDataAccess.updateMessageStatusByField("MessageSentID", msgId, 2);
                                                Intent intent = new Intent("ReceiveMessage");
                                                intent.putExtra("Sender", sender);
                                                intent.putExtra("Message", message);
                                                // ChatStatus 7 is reused, so listeners receive the
                                                // same shape as a status 7 server acknowledgement.
                                                intent.putExtra("ChatStatus", 7);
                                                intent.putExtra("Message_Id", msgId);
                                                intent.putExtra("MessageStatus", 2);
                                                intent.putExtra("ReceiveTime", receiveServerAckTime);
                                                sendAppBroadcast(intent);

                                            }
                                        }
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                        return;
                                    case 10:
//											Update only SentClient Status
                                        if (ChatDataAccess.hasChatType(msgId, 4)) {
                                            long clientsentTime = Long.valueOf(headerList.get("ReceiveTime").toString());
                                            ChatDataAccess.insertMessageStatus(msgId, 3, clientsentTime, sender);
                                            ChatDataAccess.updateMessageStatusByField("MessageSentID", msgId, 3);
                                            Intent intent = new Intent("ReceiveMessage");
                                            intent.putExtra("Sender", sender);
                                            intent.putExtra("Message", message);
                                            intent.putExtra("ChatStatus", 8);
                                            intent.putExtra("Message_Id", msgId);
                                            intent.putExtra("MessageStatus", 3);
                                            intent.putExtra("ReceiveTime", clientsentTime);
                                            sendAppBroadcast(intent);

                                        }
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                        return;

                                    // Unknown status codes are still acknowledged, so the broker
                                    // does not hold them as unacknowledged.
                                    default:
                                        channel.basicAck(envelope.getDeliveryTag(), false);
                                        return;
                                }
                            } else {
                                // Own messages are acknowledged here when the queue is not the
                                // tenant_route queue; for example, tenant T and route R give
                                // "T_R". On that queue, control reaches the acknowledgement below
                                // instead, so both paths acknowledge without processing.
                                if (!queueName.equals(AppConfig.tenantCode + "_" + RouteSettings.routeCode)) {
                                    channel.basicAck(envelope.getDeliveryTag(), false);
                                    return;
                                }
                            }
                            // Shared acknowledgement for status 1, the unknown-group path of
                            // status 2, and own messages on the tenant_route queue.
                            channel.basicAck(envelope.getDeliveryTag(), false);
                        } catch (Exception ex) {
                            // Any failure, including a failing basicAck, skips the acknowledgement
                            // and is rethrown unchanged out of handleDelivery, leaving the
                            // delivery unacknowledged on this channel.
                            throw rethrowUnchecked(ex);
                        }
                    }

                    // Lets checked exceptions propagate without declaring them
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                        // The cast targets an erased type parameter, so nothing is checked and the
                        // original throwable is thrown as-is. Because this method always throws,
                        // the throw at the call site exists only to satisfy the compiler.
                        throw (T) thrown;
                    }
                };
                try {
                    // This two-argument basicConsume turns automatic acknowledgement off, which is
                    // why every handled path calls basicAck itself.
                    channel.basicConsume(queueName, consumer);
                } catch (Exception e) {
                    AppLogger.logException("addConsumer", e, ChatConsumer.class.getSimpleName(), true);
                }
            } catch (Exception e) {
                AppLogger.logException("connectToRabbitMQ", e, ChatConsumer.class.getSimpleName(), true);
            }
            return true;
        }
        return false;
    }

    /**
     * setPackage limits delivery to receivers inside this app, and the null permission means
     * receivers need none.
     */
    private void sendAppBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, null);
    }

    public void bindQueue(String user) {
        // This connect is the override above, so reopening a closed channel also redeclares the
        // queue, rebinds the tenant and user keys and starts a consumer before this binding is
        // added.
        if (channel == null || !channel.isOpen()) connect();
        try {
            // Failures are only logged; the caller gets no signal.
            channel.queueBind(queueName, exchange, user);
        } catch (Exception e) {
            AppLogger.logException("addBinding", e, ChatConsumer.class.getSimpleName(), true);
        }
    }

    public void bindGroup(String groupCode) {
        try {
            // Uses the base connect, not the override, so a reconnect here neither rebinds the
            // default keys nor starts a consumer. If the connection cannot be opened, nothing is
            // bound.
            if (super.connect()) {
                channel.queueDeclarePassive(queueName);
                channel.queueBind(queueName, exchange, groupCode);
            }
        } catch (Exception e) {
            AppLogger.logException("bindingGroup", e, ChatConsumer.class.getSimpleName(), true);
        }
    }

    public void unbindGroup(String groupCode) {
        try {
            if (super.connect()) {
                channel.queueDeclarePassive(queueName);
                // Same connection handling as bindGroup; removing the binding stops messages
                // routed with this group code from reaching the queue.
                channel.queueUnbind(queueName, exchange, groupCode);
            }
        } catch (Exception e) {
            AppLogger.logException("removeBinding", e, ChatConsumer.class.getSimpleName(), true);
        }
    }
}
