package com.evdenor.xnappsalesng.chat;

import app.sales.AppConfig;

import app.app.messaging.FileTypeClassifier;

import app.rabbitmq.ChatConsumer;

/**
 * Unbinds the group from the chat queue.
 */
public final class ChatCloseRunnable implements Runnable {
    public final GroupCreationFragment.GroupSyncTask owner;
    public final String memberCode;

    public ChatCloseRunnable(GroupCreationFragment.GroupSyncTask owner, String memberCode) {
        this.owner = owner;
        this.memberCode = memberCode;
    }

    @Override
    public final void run() {
        // Queue name comes from memberCode after its first underscore, as on the send paths, so
        // unbinding targets the queue that binding used.
        String queueName = AppConfig.tenantCode + "_" +
                memberCode.substring(memberCode.indexOf("_") + 1);
        Object chatKind = FileTypeClassifier.getInstance().chatKind;
        new ChatConsumer(AppConfig.rabbitHost, AppConfig.rabbitPort,
                AppConfig.rabbitUsername, AppConfig.rabbitPassword,
                AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange, queueName,
                owner.fragment.getActivity()).unbindGroup(owner.fragment.groupCode);
    }
}
