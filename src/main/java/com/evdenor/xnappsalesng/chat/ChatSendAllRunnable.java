package com.evdenor.xnappsalesng.chat;

import app.sales.AppConfig;

import app.app.messaging.FileTypeClassifier;

import app.rabbitmq.ChatConsumer;

import java.util.ArrayList;

/**
 * Binds the group to the chat queue, then syncs the group once all recipients have been handled.
 */
public final class ChatSendAllRunnable implements Runnable {
    public final GroupCreationFragment chat;
    public final String chatId;
    public final ArrayList recipients;

    public ChatSendAllRunnable(GroupCreationFragment chat, String chatId, ArrayList recipients) {
        this.chat = chat;
        this.chatId = chatId;
        this.recipients = recipients;
    }

    @Override
    public final void run() {
        // Queue name is the prefix, "_", then chatId after its first underscore, e.g. "p" and
        // "x_y_z" give "p_y_z". With no underscore, indexOf returns -1 and the whole id is kept.
        String queueName = AppConfig.tenantCode + "_" +
                chatId.substring(chatId.indexOf("_") + 1);
        Object secondStage = FileTypeClassifier.getInstance().secondStage;
        new ChatConsumer(AppConfig.rabbitHost, AppConfig.rabbitPort,
                AppConfig.rabbitUsername, AppConfig.rabbitPassword,
                AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange, queueName,
                chat.getActivity()).bindGroup(chat.groupCode);

        // The count is checked on the handler's thread. The sync with mode "2" starts only when
        // this call brings the count to the recipient count.
        chat.handler.post(new Runnable() {
            @Override
            public void run() {
                chat.count++;
                if (chat.count == recipients.size()) {
                    // Needs at least one entry in groups.
                    chat.new GroupSyncTask().execute(
                            chat.groupCode, chat.groups.get(0).groupName,
                            chat.memberNames, chat.memberIds,
                            "", String.valueOf(2),
                            chat.addedCodes);
                }
            }
        });
    }
}
