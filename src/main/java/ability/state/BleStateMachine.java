package ability.state;

import android.os.Looper;
import android.os.Message;

import app.ability.MessageConverter;

/**
 * The BLE link: init 0x21, deinit 0x22, scan start 0x24 and stop 0x25, connect 0x26, disconnect
 * 0x28, wake 0x29; each done event is the command id | 0x100.
 */
public class BleStateMachine extends LinkStateMachine {

    public static BleStateMachine create(Looper looper) {
        BleStateMachine machine = new BleStateMachine();
        machine.attach(looper);
        return machine;
    }

    @Override
    protected boolean accept(Message msg) {
        return true;
    }

    @Override
    protected void process(Message msg) {
        Object payload = MessageConverter.parse(msg);
        int result = payload instanceof ability.message.RemoteMessages.Response
                ? ((ability.message.RemoteMessages.Response) payload).getResultCode() : 0;
        switch (msg.what) {
            case 0x21: setState(8); break;
            case 0x24: setState(6); break;
            case 0x26: setState(3); break;
            case 0x28: setState(5); break;
            case 0x121: setState(7); break;
            case 0x122: setState(9); break;
            case 0x125: setState(7); break;
            case 0x126: setState(result == 0 ? 2 : 7); break;
            case 0x128: setState(7); break;
        }
        if ((msg.what & 0x100) == 0) {
            handler.send(msg);
        } else {
            responder.respond(payload);
        }
    }
}
