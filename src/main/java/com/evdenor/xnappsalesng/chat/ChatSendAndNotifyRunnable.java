package com.evdenor.xnappsalesng.chat;

import app.sales.AppConfig;

import app.app.messaging.FileTypeClassifier;

import app.rabbitmq.ChatConsumer;

/**
 * Binds the group to the member's chat queue, then syncs the chat once all selected members have been handled.
 */
public final class ChatSendAndNotifyRunnable implements Runnable {
    public final GroupCreationFragment fragment;
    public final String memberCode;
    public final String groupCode;
    public final String createDate;

    public ChatSendAndNotifyRunnable(GroupCreationFragment fragment, String memberCode,
                                     String groupCode, String createDate) {
        this.fragment = fragment;
        this.memberCode = memberCode;
        this.groupCode = groupCode;
        this.createDate = createDate;
    }

    @Override
    public final void run() {
        // Same queue naming as the send-all path: the prefix plus memberCode after its first
        // underscore.
        String queueName = AppConfig.tenantCode + "_" +
                memberCode.substring(memberCode.indexOf("_") + 1);
        Object chatKind = FileTypeClassifier.getInstance().chatKind;
        new ChatConsumer(AppConfig.rabbitHost, AppConfig.rabbitPort,
                AppConfig.rabbitUsername, AppConfig.rabbitPassword,
                AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange, queueName,
                fragment.getActivity()).bindGroup(groupCode);

        // The sync starts once the count equals the size of selectedMembers at that moment, so
        // changing the selection meanwhile moves the trigger point.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.count++;
                if (fragment.count == fragment.selectedMembers.size()) {
                    // Mode "1" sends the create date and an empty last argument.
                    fragment.new GroupSyncTask().execute(
                            groupCode, fragment.groupName, fragment.memberNames,
                            fragment.memberIds, createDate,
                            String.valueOf(1), "");
                }
            }
        });
    }
}
