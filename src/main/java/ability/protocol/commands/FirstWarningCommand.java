package ability.protocol.commands;

import ability.message.RemoteMessages.CommandMessage;

/** Formats the camera's SD card. The camera answers 0x2101 when it is done. */
public class FirstWarningCommand extends CommandMessage {
    public FirstWarningCommand() {
        super(0x2001);
    }
}
