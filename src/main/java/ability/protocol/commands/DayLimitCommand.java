package ability.protocol.commands;

import app.ability.Protocol;

/** The settings screen's photo resolution setting. */
public class DayLimitCommand extends Protocol.PhotoResolutionCommand {
    public DayLimitCommand(int value) { super(value); }
}
