package ability.message;

import app.ble.device.model.BleDevice;
import ability.message.RemoteMessages.CommandMessage;
import ability.message.RemoteMessages.Response;

/**
 * Link (core group) messages. Their protocol group is id & 0xF0: 0x20 BLE, 0x60 Wi-Fi Direct,
 * 0x70 Wi-Fi. A command's done event is the command id | 0x100.
 */
public class NetworkStatusMessages {

    public static int getProtocolGroup(int id) {
        return id & 0xF0;
    }

    /** Disconnects Wi-Fi Direct (done: 0x166). */
    public static class NetworkStatusRequest extends CommandMessage {
        public NetworkStatusRequest() { super(0x66); }
    }

    /** Disconnects Wi-Fi (done: 0x173). */
    public static class NetworkStatusDisconnect extends CommandMessage {
        public NetworkStatusDisconnect() { super(0x73); }
    }

    /** Stops a Wi-Fi Direct connect in progress (done: 0x167). */
    public static class WfdDisableRequest extends CommandMessage {
        public WfdDisableRequest() { super(0x67); }
    }

    public static class BleConnectRequest extends CommandMessage {
        public final String address;

        public BleConnectRequest(String address) {
            super(0x26);
            this.address = address;
        }
    }

    public static class BleDisconnectRequest extends CommandMessage {
        public BleDisconnectRequest() { super(0x28); }
    }

    /** Wakes a sleeping camera, found by address, within the given time (done: 0x129). */
    public static class WakeCameraRequest extends CommandMessage {
        public final String address;
        public final int timeout;

        public WakeCameraRequest(String address, int timeout) {
            super(0x29);
            this.address = address;
            this.timeout = timeout;
        }
    }

    /** Event server connect result (0x17E); while Wi-Fi Direct is up it only carries the code. */
    public static class NetworkStateEvent extends Response {
        public NetworkStateEvent(int code) { super(0x17E, code); }
    }

    public static class ConnectResult extends Response {
        public ConnectResult(int code) { super(0x17E, code); }
    }

    /** Wi-Fi camera connect done (0x172). */
    public static class ResultEvent extends Response {
        public ResultEvent(int code) { super(0x172, code); }
    }

    /** Wi-Fi init done (0x170). */
    public static class InitEvent extends Response {
        public InitEvent(Object data) { super(0x170, 0, data); }
    }

    /** One camera seen by the BLE scan (0x124). */
    public static class DeviceEvent extends Response {
        private final BleDevice device;

        public DeviceEvent(BleDevice device) {
            super(0x124);
            this.device = device;
        }

        public BleDevice getDevice() { return device; }
    }

    public static class ScanDeviceUpdate extends DeviceEvent {
        public ScanDeviceUpdate(BleDevice device) { super(device); }
    }
}
