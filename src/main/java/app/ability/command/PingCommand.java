package app.ability.command;

import app.ability.message.Notification;

/** The camera answered the command channel's keep-alive. */
public class PingCommand extends Notification {
    public PingCommand() {
        super(0x42F00);
    }
}
