package app.ability.remote.message;

import ability.message.RemoteMessages.CommandMessage;

/** Deletes a camera file (0x2066, done 0x2166). */
public class DeleteRequest extends CommandMessage {
    public final String remotePath;

    public DeleteRequest(String remotePath) {
        super(0x2066);
        this.remotePath = remotePath;
    }
}
