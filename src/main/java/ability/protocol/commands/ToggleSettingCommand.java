package ability.protocol.commands;

import app.ability.Protocol;

/** The settings screen's WDR setting. */
public class ToggleSettingCommand extends Protocol.WdrCommand {
    public ToggleSettingCommand(boolean value) { super(value); }
}
