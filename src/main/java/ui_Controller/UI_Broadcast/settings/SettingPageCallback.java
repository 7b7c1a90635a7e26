package ui_Controller.UI_Broadcast.settings;

/**
 * Host-side hook that the settings fragment calls with page 0 or 1.
 */
public interface SettingPageCallback {
    void selectPage(int page);
}
