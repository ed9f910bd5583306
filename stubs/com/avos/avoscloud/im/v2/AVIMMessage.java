/*
 * Stand-in for the LeanCloud IM SDK's message: who sent it (set when it is sent, see
 * AVIMConversation).
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String from;

    public String getFrom() {
        return from;
    }
}
