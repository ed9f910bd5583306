/*
 * Stand-in for the LeanCloud IM SDK's message dispatch: the handlers registered for a message
 * class receive every message of that class that reaches an open client of this process.
 */
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {
    private static final Map<Class<?>, List<AVIMTypedMessageHandler>> HANDLERS = new HashMap<>();

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> type, AVIMTypedMessageHandler handler) {
        List<AVIMTypedMessageHandler> handlers = HANDLERS.get(type);
        if (handlers == null) {
            handlers = new ArrayList<>();
            HANDLERS.put(type, handlers);
        }
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterMessageHandler(Class<? extends AVIMMessage> type, AVIMTypedMessageHandler handler) {
        List<AVIMTypedMessageHandler> handlers = HANDLERS.get(type);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    @SuppressWarnings("unchecked")
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        List<AVIMTypedMessageHandler> handlers;
        synchronized (AVIMMessageManager.class) {
            handlers = HANDLERS.containsKey(message.getClass()) ? new ArrayList<>(HANDLERS.get(message.getClass())) : new ArrayList<AVIMTypedMessageHandler>();
        }
        for (AVIMTypedMessageHandler handler : handlers) {
            handler.onMessage(message, conversation, client);
        }
    }
}
