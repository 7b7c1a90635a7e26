package ability.message.status;

import ability.message.RemoteMessages.Response;

/** Wi-Fi Direct init done (0x160) with the group owner's address. */
public class WfdInitEvent extends Response {
    private final String address;

    public WfdInitEvent(int result, String address) {
        super(0x160, result);
        this.address = address;
    }

    public String getAddress() { return address; }
}
