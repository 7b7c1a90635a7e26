package app.remote.wifi.control.settings;

import android.os.Message;

import java.io.IOException;

import app.log.Logger;
import app.wifi.control.WifiXmlProcess;

/** The latest content group (0x42700) of camera XML messages; the app sends none of them. */
public class LatestContentHandler {
    private final WifiXmlProcess process;

    public LatestContentHandler(WifiXmlProcess process) {
        this.process = process;
    }

    public boolean handleMessage(Message msg) throws IOException {
        Logger.log("latest content message 0x" + Integer.toHexString(msg.what) + " not handled", Logger.WARN);
        return false;
    }
}
