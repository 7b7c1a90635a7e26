package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Starts the firmware update on the camera (0x203A, done 0x213A). */
public class FwUpdateStart extends CommandMessage {
    public FwUpdateStart() { super(0x203A); }
}
