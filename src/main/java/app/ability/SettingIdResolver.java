package app.ability;

/** Resolves a setting's message id to its group: 4096 BLE, 8192 Wi-Fi. */
public class SettingIdResolver {
    public static int resolveType(int id) {
        return id & 0xF000;
    }
}
