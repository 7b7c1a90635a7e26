package ability.protocol.commands;

import ability.message.RemoteMessages.CommandMessage;

/** Resets the camera's settings to their defaults. The camera answers 0x2100 when it is done. */
public class SecondWarningCommand extends CommandMessage {
    public SecondWarningCommand() {
        super(0x2000);
    }
}
