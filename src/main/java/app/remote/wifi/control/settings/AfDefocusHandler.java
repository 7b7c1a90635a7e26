package app.remote.wifi.control.settings;

import android.os.Message;

import java.io.IOException;

import app.log.Logger;
import app.wifi.control.WifiXmlProcess;

/** The AF defocus group (0x42400) of camera XML messages; the app sends none of them. */
public class AfDefocusHandler {
    private final WifiXmlProcess process;

    public AfDefocusHandler(WifiXmlProcess process) {
        this.process = process;
    }

    public boolean handleMessage(Message msg) throws IOException {
        Logger.log("AF defocus message 0x" + Integer.toHexString(msg.what) + " not handled", Logger.WARN);
        return false;
    }
}
