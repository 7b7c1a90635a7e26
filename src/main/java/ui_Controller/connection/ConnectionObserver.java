package ui_Controller.connection;

import GeneralFunction.events.EventMessage;
import ability.message.RemoteMessages.Response;

/**
 * The type of the connection handlers MessageManager creates: it hands them the bus events of their
 * code group and every camera response. Each handler takes the calls it needs and leaves the others
 * empty.
 */
public interface ConnectionObserver {

    /** A camera response, on the ability thread. */
    default void handleEvent(Response response) {
    }

    /** A bus request, on the main thread. */
    default void handleRequest(EventMessage event) {
    }

    /** A bus event, on the main thread. */
    default void onEvent(EventMessage event) {
    }

    /** A camera response, on the ability thread. */
    default void onRemoteMessage(Response response) {
    }

    default void setListener(ConnectionState listener) {
    }

    /** Reports a change of the handler's state as an event code with its payload. */
    interface ConnectionState {
        void onStateChanged(int event, Object arg);
    }
}
