/*
 * Stand-in for the LeanCloud IM SDK's conversation (see AVIMClient): the conversations live in
 * this process, each with its members and its history. A member's message is kept in the history
 * and handed to every other member whose client is open.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVIMConversation {
    /**
     * Members and history live in static maps keyed by conversation id; every client and every
     * test in this process shares them, and they are never cleared. The real SDK keeps them on the
     * LeanCloud service.
     */
    private static final Map<String, Set<String>> MEMBERS = new HashMap<>();
    private static final Map<String, List<AVIMMessage>> HISTORY = new HashMap<>();
    private final AVIMClient mClient;
    private final String mConversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        mClient = client;
        mConversationId = conversationId;
    }

    public void join(final AVIMConversationCallback callback) {
        final AVIMException e = mClient.check();
        if (e == null) {
            synchronized (MEMBERS) {
                members().add(mClient.getClientId());
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        AVIMException error = mClient.check();
        List<String> others = new ArrayList<>();
        synchronized (MEMBERS) {
            if (error == null && !members().contains(mClient.getClientId())) {
                error = new AVIMException(mClient.getClientId() + " is not a member of " + mConversationId);
            }
            if (error == null) {
                message.from = mClient.getClientId();
                history().add(message);
                others.addAll(members());
                others.remove(mClient.getClientId());
            }
        }
        for (String member : others) {
            final AVIMClient receiver = AVIMClient.opened(member);
            if (receiver != null) {
                AVIMClient.post(new Runnable() {
                    @Override
                    public void run() {
                        AVIMMessageManager.dispatch(message, receiver.getConversation(mConversationId), receiver);
                    }
                });
            }
        }
        final AVIMException e = error;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /** The latest messages, at most limit of them, oldest first. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final AVIMException e = mClient.check();
        final List<AVIMMessage> messages = new ArrayList<>();
        if (e == null) {
            synchronized (MEMBERS) {
                List<AVIMMessage> history = history();
                messages.addAll(history.subList(Math.max(0, history.size() - limit), history.size()));
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? messages : null, e);
            }
        });
    }

    private Set<String> members() {
        if (!MEMBERS.containsKey(mConversationId)) {
            MEMBERS.put(mConversationId, new LinkedHashSet<String>());
        }
        return MEMBERS.get(mConversationId);
    }

    private List<AVIMMessage> history() {
        if (!HISTORY.containsKey(mConversationId)) {
            HISTORY.put(mConversationId, new ArrayList<AVIMMessage>());
        }
        return HISTORY.get(mConversationId);
    }
}
