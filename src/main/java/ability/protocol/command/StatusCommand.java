package ability.protocol.command;

import ability.message.RemoteMessages.ModeSwitchCommand;

/** Puts the camera in the given app mode, without live view. */
public class StatusCommand extends ModeSwitchCommand {
    public StatusCommand(int mode) { super(mode, 0, 0, false); }
}
