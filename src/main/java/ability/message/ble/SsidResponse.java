/*
 * Answer to SsidRequest under the same id 0x1202, carrying the access point SSID.
 */
package ability.message.ble;

import ability.message.RemoteMessages.Response;

public class SsidResponse extends Response {
    private final String ssid;

    public SsidResponse(int result, String ssid) {
        super(0x1202, result);
        this.ssid = ssid;
    }

    public String getSsid() { return ssid; }
}
