/*
 * Stand-in for the LeanCloud IM SDK's message: who sent it, to which conversation and when (set
 * when it is sent, see AVIMConversation).
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String from;
    String conversationId;
    long timestamp;

    public String getFrom() {
        return from;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
