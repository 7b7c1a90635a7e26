package ability.protocol.commands;

import app.ability.Protocol;

/** The settings screen's self-timer seconds setting. */
public class FrameRateCommand extends Protocol.SelfTimerCommand {
    public FrameRateCommand(int value) { super(value); }
}
