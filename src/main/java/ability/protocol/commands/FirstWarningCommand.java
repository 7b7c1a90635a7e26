package ability.protocol.commands;

import ability.message.RemoteMessages.CommandMessage;

/** Formats the camera's SD card (0x2001; done 0x2101, which the app reports as 13584). */
public class FirstWarningCommand extends CommandMessage {
    public FirstWarningCommand() { super(0x2001); }
}
