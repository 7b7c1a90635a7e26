package ability.protocol.commands;

import app.ability.Protocol;

/** The settings screen's shutter sound setting. */
public class FlagSettingCommand extends Protocol.ShutterSoundCommand {
    public FlagSettingCommand(boolean value) { super(value); }
}
