package app.ability.callback;

import app.ability.message.Notification;

/** Receives a camera notification. */
public interface ResponseCallback {
    void onResponse(Notification notification);
}
