/*
 * Result of WifiScanStart, whose id 0x20A8 | 0x100 gives 0x21A8; the list starts empty and is
 * filled only through the public field.
 */
package ability.message.protocol;

import java.util.ArrayList;
import java.util.List;

import ability.message.RemoteMessages.Response;
import app.ability.network.wifi.model.ApInfo;

/** The access points the camera found (0x21A8). */
public class ScanResults extends Response {
    public final List<ApInfo> aps = new ArrayList<>();

    public ScanResults(int result) { super(0x21A8, result); }
}
