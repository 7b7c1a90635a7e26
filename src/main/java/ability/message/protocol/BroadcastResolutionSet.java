package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Reads the broadcast resolutions back once they are set (0x2262). */
public class BroadcastResolutionSet extends CommandMessage {
    public BroadcastResolutionSet() { super(0x2262); }
}
