package app.ability.message;

import ability.message.RemoteMessages.Response;

/** A camera notification answering a keep-alive. */
public class Notification extends Response {
    public Notification(int id) {
        super(id);
    }
}
