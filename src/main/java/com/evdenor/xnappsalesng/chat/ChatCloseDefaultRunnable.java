package com.evdenor.xnappsalesng.chat;

import app.sales.AppConfig;

import app.sales.RouteSettings;

import app.app.messaging.FileTypeClassifier;

import app.rabbitmq.ChatConsumer;

/**
 * Unbinds the group from the default queue.
 */
public final class ChatCloseDefaultRunnable implements Runnable {
    public final GroupCreationFragment.GroupSyncTask owner;

    public ChatCloseDefaultRunnable(GroupCreationFragment.GroupSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The suffix is fixed at RouteSettings.routeCode instead of coming from a chat id, so every
        // group unbinds from the same queue.
        String queueName = AppConfig.tenantCode + "_" + RouteSettings.routeCode;
        Object chatKind = FileTypeClassifier.getInstance().chatKind;
        new ChatConsumer(AppConfig.rabbitHost, AppConfig.rabbitPort,
                AppConfig.rabbitUsername, AppConfig.rabbitPassword,
                AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange, queueName,
                owner.fragment.getActivity()).unbindGroup(owner.fragment.groupCode);
    }
}
