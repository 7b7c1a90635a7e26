package ability.state;

import android.os.Looper;
import android.os.Message;

import ability.message.RemoteMessages.Response;
import app.ability.MessageConverter;

/**
 * The Wi-Fi Direct link: init 0x60 (done 0x160 with the group owner's address), connect 0x65,
 * disconnect 0x66, disable 0x67, camera MAC 0x6E; each done event is the command id | 0x100.
 */
public class WfdStateMachine extends LinkStateMachine {

    public static WfdStateMachine create(Looper looper) {
        WfdStateMachine machine = new WfdStateMachine();
        machine.attach(looper);
        machine.setState(7);
        return machine;
    }

    @Override
    protected boolean accept(Message msg) {
        return true;
    }

    @Override
    protected void process(Message msg) {
        Object payload = MessageConverter.parse(msg);
        int result = payload instanceof Response ? ((Response) payload).getResultCode() : 0;
        switch (msg.what) {
            case 0x60: setState(8); break;
            case 0x65: setState(3); break;
            case 0x66: setState(5); break;
            case 0x160: setState(7); break;
            case 0x165: setState(result == 0 ? 2 : 7); break;
            case 0x166:
            case 0x167: setState(7); break;
        }
        if ((msg.what & 0x100) == 0) {
            handler.send(msg);
        } else {
            responder.respond(payload);
        }
    }
}
