package app.remote.wifi.control.settings;

import android.os.Message;

import java.io.IOException;

import app.log.Logger;
import app.wifi.control.WifiXmlProcess;

/** The AE push group (0x42600) of camera XML messages; the app sends none of them. */
public class AePushHandler {
    private final WifiXmlProcess process;

    public AePushHandler(WifiXmlProcess process) {
        this.process = process;
    }

    public boolean handleMessage(Message msg) throws IOException {
        Logger.log("AE push message 0x" + Integer.toHexString(msg.what) + " not handled", Logger.WARN);
        return false;
    }
}
