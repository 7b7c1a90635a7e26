package ability.events;

import ability.message.RemoteMessages.Response;

/** Receives what comes back from the camera link: responses and events. */
public interface EventSink {
    void onEvent(Response message);

    /** Posts an event object; only responses are carried. */
    default void post(Object event) {
        if (event instanceof Response) {
            onEvent((Response) event);
        }
    }
}
