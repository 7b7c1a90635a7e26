package ability.remote.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Stops the remote playback (0x2051; done 0x2151, which the loader reports as 14164). */
public class StopRequest extends CommandMessage {
    public StopRequest() { super(0x2051); }
}
