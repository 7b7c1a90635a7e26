package app.remote.wifi.control.settings;

import android.os.Message;

import java.io.IOException;

import app.log.Logger;
import app.wifi.control.WifiXmlProcess;

/** The property set group (0x42100) of camera XML messages; the app sends none of them. */
public class PropertySetHandler {
    private final WifiXmlProcess process;

    public PropertySetHandler(WifiXmlProcess process) {
        this.process = process;
    }

    public boolean handleMessage(Message msg) throws IOException {
        Logger.log("property set message 0x" + Integer.toHexString(msg.what) + " not handled", Logger.WARN);
        return false;
    }
}
