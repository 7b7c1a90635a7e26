/*
 * The same BLE connect command, 0x26, under the status package name.
 */
package ability.message.status;

import ability.message.NetworkStatusMessages;

public class BleConnectRequest extends NetworkStatusMessages.BleConnectRequest {
    public BleConnectRequest(String address) { super(address); }
}
