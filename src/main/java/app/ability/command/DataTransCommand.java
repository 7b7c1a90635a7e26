package app.ability.command;

import app.ability.message.Notification;

/** The camera answered the data channel's keep-alive. */
public class DataTransCommand extends Notification {
    public DataTransCommand() {
        super(0x42F01);
    }
}
