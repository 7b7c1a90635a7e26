package app.ble.device.model;

import java.io.Serializable;

/**
 * A camera seen by the BLE scan: its address and name, its status (operation 17..23 is a busy
 * job, operationStatus 0 asleep, 16 or 21 awake) and the host and port it serves on.
 */
public class BleDevice implements Comparable<BleDevice>, Serializable {
    public String address;
    public String name;
    public Status status = new Status();
    public Info info = new Info();

    public static class Status implements Serializable {
        public int operation;
        public int operationStatus;
    }

    public static class Info implements Serializable {
        public String host;
        public int port;
    }

    @Override
    public int compareTo(BleDevice other) {
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
