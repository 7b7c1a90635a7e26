package app.remote.wifi.control.settings;

import android.os.Message;

import java.io.IOException;

import app.log.Logger;
import app.wifi.control.WifiXmlProcess;

/** The button group (0x42300) of camera XML messages; the app sends none of them. */
public class ButtonEventHandler {
    private final WifiXmlProcess process;

    public ButtonEventHandler(WifiXmlProcess process) {
        this.process = process;
    }

    public boolean handleMessage(Message msg) throws IOException {
        Logger.log("button message 0x" + Integer.toHexString(msg.what) + " not handled", Logger.WARN);
        return false;
    }
}
