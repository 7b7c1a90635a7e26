/*
 * A scanned camera event, id 0x124, reached through the status package.
 */
package ability.message.status;

import app.ble.device.model.BleDevice;
import ability.message.NetworkStatusMessages;

public class BleScanUpdate extends NetworkStatusMessages.ScanDeviceUpdate {
    public BleScanUpdate(BleDevice device) { super(device); }
}
