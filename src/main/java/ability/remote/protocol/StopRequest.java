package ability.remote.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Stops the remote playback (0x2052). */
public class StopRequest extends CommandMessage {
    public StopRequest() { super(0x2052); }
}
