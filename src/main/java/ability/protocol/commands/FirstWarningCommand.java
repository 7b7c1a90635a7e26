package ability.protocol.commands;

import ability.message.RemoteMessages.CommandMessage;

/** Tells the camera the first warning is on screen (0x2090). */
public class FirstWarningCommand extends CommandMessage {
    public FirstWarningCommand() { super(0x2090); }
}
