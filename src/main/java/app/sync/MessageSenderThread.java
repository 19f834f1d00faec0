/*
 * Runs an endless loop that takes one row from the RTOUTGOINGMSG table and publishes its text with
 * its routing key while holding the shared network lock. The row is deleted only after a
 * successful publish. A failed publish keeps the row and sleeps a minute before trying again. An
 * empty or missing table, or a null publisher, sleeps ten seconds. The static database must be set
 * before the thread starts, and instance is cleared on interrupt so that a fresh thread can be
 * created later.
 */
package app.sync;

import app.logging.AppLogger;

import android.database.Cursor;

import app.promotion.RouteRepository;
import app.rabbitmq.ReliablePublisher;
import core.AppSettings2;

/**
 * Background thread that pulls queued outgoing messages from the database
 * and hands them off to the {@link ReliablePublisher}.
 */
public final class MessageSenderThread extends Thread {
    public final AppSettings2 appData;
    public final ReliablePublisher messageSender;
    /**
     * Shared handle to the running sender; the loop clears it on interrupt only while it still
     * points at this thread, so a newer thread's handle is kept.
     */
    public static MessageSenderThread instance;
    public static RouteRepository database;

    public MessageSenderThread(ReliablePublisher messageSender) {
        appData = AppSettings2.getInstance();
        this.messageSender = messageSender;
    }


    @Override
    public final void run() {
        String message = null;
        String routeKey = null;
        int msgId = 0;
        boolean isMessageSent = false;
        Cursor rtOutgoingMsg = null;

        while (true) {
            try {
                // Checks run in order, so the table test comes before the query, and the cursor is
                // assigned inside the condition so the finally block can close it.
                if (messageSender != null && database.isRtOutgoingMsgTableExists() && ((rtOutgoingMsg = database.db.getDatabase().getRecordsByQuery("SELECT MSGID, OUTGOINGMSG, ROUTINGKEY FROM RTOUTGOINGMSG LIMIT 1"))) != null) {
                    if (rtOutgoingMsg.moveToFirst()) {
                        msgId = rtOutgoingMsg.getInt(rtOutgoingMsg.getColumnIndex("MSGID"));
                        message = rtOutgoingMsg.getString(rtOutgoingMsg.getColumnIndex("OUTGOINGMSG"));
                        routeKey = rtOutgoingMsg.getString(rtOutgoingMsg.getColumnIndex("ROUTINGKEY"));


                        try {
                            // networkLock comes from the AppSettings2 singleton, so publishing is
                            // serialised with any other code that takes the same lock.
                            appData.networkLock.lock();
                            isMessageSent = this.messageSender.publishMessage(message, routeKey);
                        } catch (Exception ex) {
                            AppLogger.logException("messageSender.publishMessage with msg: " + message + " Connection Name: Route Key: " + routeKey, ex, MessageSenderThread.class.getSimpleName(), true);
                            isMessageSent = false;
                        } finally {
                            if (appData.networkLock.isLocked()) {
                                appData.networkLock.unlock();
                            }
                        }
                        if (isMessageSent) {
                            AppLogger.info("Tracking Msg Sent " + message + " Connection Name:" + AppSettings2.getInstance().sqlConnectionName + " Route Key: " + routeKey, MessageSenderThread.class.getSimpleName());
                            // The row is removed only after a confirmed send, so a message is
                            // never dropped before it has been published.
                            database.deleteOutgoingMsg(msgId);
                        } else {
                            // The unsent row stays in the table, so after the minute the same
                            // message is tried again.
                            Thread.sleep(60000L);
                        }
                    } else {
                        Thread.sleep(10000L);
                    }
                    rtOutgoingMsg.close();
                } else {
                    Thread.sleep(10000L);
                }
            } catch (InterruptedException ex) {
                AppLogger.logException("Send msg therd", ex, MessageSenderThread.class.getSimpleName(), true);
                // A stopped thread cannot be started again, so the next resume makes a new one.
                if (instance == this) {
                    instance = null;
                }
                // Sets the interrupt flag again after the sleep cleared it, then leaves run, which
                // ends the thread.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception ex) {
                AppLogger.logException("Send msg therd", ex, MessageSenderThread.class.getSimpleName(), true);
            } finally {
                // Closes the cursor on every path and clears the reference so the next pass starts
                // without one.
                if (rtOutgoingMsg != null) {
                    rtOutgoingMsg.close();
                    rtOutgoingMsg = null;
                }
            }
        }
    }
}
