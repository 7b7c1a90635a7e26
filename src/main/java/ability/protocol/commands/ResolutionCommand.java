package ability.protocol.commands;

import app.ability.Protocol;

/** The settings screen's ISO setting. */
public class ResolutionCommand extends Protocol.IsoCommand {
    public ResolutionCommand(int value) { super(value); }
}
