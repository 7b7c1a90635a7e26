package ability.protocol.commands;

import ability.message.RemoteMessages.CommandMessage;

/** Tells the camera the second warning is on screen (0x2091). */
public class SecondWarningCommand extends CommandMessage {
    public SecondWarningCommand() { super(0x2091); }
}
