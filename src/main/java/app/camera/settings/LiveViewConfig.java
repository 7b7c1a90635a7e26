package app.camera.settings;

/** Where the camera streams live view to, as the last mode switch that enabled it said. */
public class LiveViewConfig {
    private static volatile String url;

    public static void update(String liveViewUrl) {
        url = liveViewUrl;
    }

    public static String getUrl() {
        return url;
    }
}
