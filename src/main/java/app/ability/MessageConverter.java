package app.ability;

import android.os.Message;

import java.io.Serializable;

import ability.message.RemoteMessages.CommandMessage;

/**
 * Puts a command or response into an android.os.Message and takes it out again. Message.what is
 * the id, the payload travels in the message's data and Message.obj holds the callback, if any.
 * Also maps the app's Wi-Fi setting ids (0x2xxx) to the camera's XML command ids (0x42xxx).
 */
public class MessageConverter {
    private static final String KEY_PAYLOAD = "payload";

    /** App Wi-Fi id, then the camera XML id it is carried as. */
    private static final int[] XML_IDS = {
            0x2011, 0x42201, // mode switch
            0x2200, 0x42500, // all settings
            0x2201, 0x42224, 0x2202, 0x42222, // AP password, SSID
            0x2301, 0x42223, 0x2302, 0x42225,
            0x2310, 0x4224A, 0x2311, 0x42205, 0x2312, 0x42207, 0x2313, 0x42236,
            0x2314, 0x42203, 0x2315, 0x42258, 0x2316, 0x42238, 0x2318, 0x42256,
            0x2319, 0x42211, 0x231A, 0x4220B, 0x231B, 0x42254, 0x231C, 0x4225C,
            0x231D, 0x4225E, 0x231E, 0x42260, 0x231F, 0x4222E,
            0x2321, 0x42263, 0x2322, 0x42265, 0x2323, 0x42267, 0x2262, 0x42268,
    };

    private final Message message;

    public MessageConverter(int what) {
        message = new Message();
        message.what = what;
    }

    public MessageConverter(Message message) {
        this.message = message;
    }

    public void setPayload(Object payload) {
        message.getData().putSerializable(KEY_PAYLOAD, (Serializable) payload);
    }

    public void setCommand(CommandMessage command) {
        setPayload(command);
    }

    public void setCallback(Object callback) {
        message.obj = callback;
    }

    public Message toMessage() {
        return message;
    }

    public Message build() {
        return message;
    }

    public Object getPayload() {
        return message.peekData() == null ? null : message.peekData().getSerializable(KEY_PAYLOAD);
    }

    public Object getData() {
        return getPayload();
    }

    public Object parse() {
        return getPayload();
    }

    public static Object parse(Message message) {
        return new MessageConverter(message).getPayload();
    }

    public static CommandMessage convert(Message message) {
        return (CommandMessage) parse(message);
    }

    public static Object fromMessage(Message message) {
        return parse(message);
    }

    /** The camera XML id for an app Wi-Fi id, or 0 when it has none. */
    public static int toXmlId(int what) {
        for (int i = 0; i < XML_IDS.length; i += 2) {
            if (XML_IDS[i] == what) {
                return XML_IDS[i + 1];
            }
        }
        return 0;
    }
}
