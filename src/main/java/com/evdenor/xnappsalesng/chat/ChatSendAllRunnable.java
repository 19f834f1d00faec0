package com.evdenor.xnappsalesng.chat;

import app.sales.AppConfig;

import app.app.messaging.FileTypeClassifier;

import app.rabbitmq.ChatConsumer;

import java.util.ArrayList;

/**
 * Binds the group to the chat queue, then syncs the group once all recipients have been handled.
 */
public final class ChatSendAllRunnable implements Runnable {
    public final GroupCreationFragment fragment;
    public final String memberCode;
    public final ArrayList recipients;

    public ChatSendAllRunnable(GroupCreationFragment fragment, String memberCode, ArrayList recipients) {
        this.fragment = fragment;
        this.memberCode = memberCode;
        this.recipients = recipients;
    }

    @Override
    public final void run() {
        // Queue name is the prefix, "_", then memberCode after its first underscore, e.g. "p" and
        // "x_y_z" give "p_y_z". With no underscore, indexOf returns -1 and the whole id is kept.
        String queueName = AppConfig.tenantCode + "_" +
                memberCode.substring(memberCode.indexOf("_") + 1);
        Object chatKind = FileTypeClassifier.getInstance().chatKind;
        new ChatConsumer(AppConfig.rabbitHost, AppConfig.rabbitPort,
                AppConfig.rabbitUsername, AppConfig.rabbitPassword,
                AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange, queueName,
                fragment.getActivity()).bindGroup(fragment.groupCode);

        // The count is checked on the handler's thread. The sync with mode "2" starts only when
        // this call brings the count to the recipient count.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.count++;
                if (fragment.count == recipients.size()) {
                    // Needs at least one entry in groups.
                    fragment.new GroupSyncTask().execute(
                            fragment.groupCode, fragment.groups.get(0).groupName,
                            fragment.memberNames, fragment.memberIds,
                            "", String.valueOf(2),
                            fragment.addedCodes);
                }
            }
        });
    }
}
