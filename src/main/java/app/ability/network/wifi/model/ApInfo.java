package app.ability.network.wifi.model;

import java.io.Serializable;

/** An access point the camera sees: ordered by signal strength, strongest first. */
public class ApInfo implements Comparable<ApInfo>, Serializable {
    public String ssid;
    public String password;
    public String macAddress;
    public int encryptionType;
    public int signalStrength;
    public String label;

    @Override
    public int compareTo(ApInfo other) {
        return other.signalStrength - signalStrength;
    }
}
