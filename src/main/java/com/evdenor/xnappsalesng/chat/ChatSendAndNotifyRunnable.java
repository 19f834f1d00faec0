package com.evdenor.xnappsalesng.chat;

import app.sales.AppConfig;

import app.app.messaging.FileTypeClassifier;

import app.rabbitmq.ChatConsumer;

/**
 * Binds the target to the chat queue, then syncs the chat once all selected members have been handled.
 */
public final class ChatSendAndNotifyRunnable implements Runnable {
    public final GroupCreationFragment chat;
    public final String chatId;
    public final String targetId;
    public final String text;

    public ChatSendAndNotifyRunnable(GroupCreationFragment chat, String chatId,
                                     String targetId, String text) {
        this.chat = chat;
        this.chatId = chatId;
        this.targetId = targetId;
        this.text = text;
    }

    @Override
    public final void run() {
        // Same queue naming as the send-all path: the prefix plus chatId after its first
        // underscore.
        String queueName = AppConfig.tenantCode + "_" +
                chatId.substring(chatId.indexOf("_") + 1);
        Object secondStage = FileTypeClassifier.getInstance().secondStage;
        new ChatConsumer(AppConfig.rabbitHost, AppConfig.rabbitPort,
                AppConfig.rabbitUsername, AppConfig.rabbitPassword,
                AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange, queueName,
                chat.getActivity()).bindGroup(targetId);

        // The sync starts once the count equals the size of selectedMembers at that moment, so
        // changing the selection meanwhile moves the trigger point.
        chat.handler.post(new Runnable() {
            @Override
            public void run() {
                chat.count++;
                if (chat.count == chat.selectedMembers.size()) {
                    // Mode "1" sends the text and an empty last argument.
                    chat.new GroupSyncTask().execute(
                            targetId, chat.groupName, chat.memberNames,
                            chat.memberIds, text,
                            String.valueOf(1), "");
                }
            }
        });
    }
}
