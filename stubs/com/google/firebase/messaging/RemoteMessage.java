// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a delivered message,
// made by whoever delivers it, with its sender, data payload and optional notification block and body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * The real class has no such public constructor; it comes from RemoteMessage.Builder.
     */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this(from, data, notificationBody == null ? null : new Notification(notificationBody));
    }

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
