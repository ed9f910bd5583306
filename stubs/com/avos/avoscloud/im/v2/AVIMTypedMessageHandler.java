/*
 * Stand-in for the LeanCloud IM SDK's handler of received messages of one type (see
 * AVIMMessageManager).
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessageHandler<T extends AVIMMessage> {
    public abstract void onMessage(T message, AVIMConversation conversation, AVIMClient client);
}
