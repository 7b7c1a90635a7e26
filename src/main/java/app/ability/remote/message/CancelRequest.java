package app.ability.remote.message;

import ability.message.RemoteMessages.CommandMessage;

/** Cancels the running download (0x204E, done 0x214E). */
public class CancelRequest extends CommandMessage {
    public final transient Object target;

    public CancelRequest(Object target) {
        super(0x204E);
        this.target = target;
    }
}
