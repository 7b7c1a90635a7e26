package ability.protocol.commands;

import app.ability.Protocol;

/** The settings screen's time-lapse interval setting. */
public class DurationCommand extends Protocol.TimelapseIntervalCommand {
    public DurationCommand(int value) { super(value); }
}
