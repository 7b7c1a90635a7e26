package GeneralFunction.events.app.view.status.message;

import GeneralFunction.events.EventMessage;

/**
 * A screen's status posted on the event bus: its code and a payload (the two arguments are unused).
 */
public class StatusMessage extends EventMessage {

    public StatusMessage(int code, int arg1, int arg2, Object payload) {
        super(code);
        setPayload(payload);
    }
}
