/*
 * Done event for WfdModeRequest, whose id 0x10EF | 0x100 gives 0x11EF, with the Wi-Fi Direct
 * enabled flag.
 */
package ability.message.ble;

import ability.message.RemoteMessages.Response;

public class WfdStatusResponse extends Response {
    private final boolean wfdEnabled;

    public WfdStatusResponse(int result, boolean wfdEnabled) {
        super(0x11EF, result);
        this.wfdEnabled = wfdEnabled;
    }

    public boolean isWfdEnabled() { return wfdEnabled; }
}
