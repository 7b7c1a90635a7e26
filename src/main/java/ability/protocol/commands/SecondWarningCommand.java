package ability.protocol.commands;

import ability.message.RemoteMessages.CommandMessage;

/** Resets the camera's settings (0x2000; done 0x2100, which the app reports as 13585). */
public class SecondWarningCommand extends CommandMessage {
    public SecondWarningCommand() { super(0x2000); }
}
