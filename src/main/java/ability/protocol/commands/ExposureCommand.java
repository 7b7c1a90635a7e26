package ability.protocol.commands;

import app.ability.Protocol;

/** The settings screen's video code setting. */
public class ExposureCommand extends Protocol.VideoResolutionCommand {
    public ExposureCommand(int value) { super(value); }
}
