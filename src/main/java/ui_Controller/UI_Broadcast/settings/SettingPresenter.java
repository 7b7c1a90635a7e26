package ui_Controller.UI_Broadcast.settings;

import android.content.Intent;

/**
 * What the platform settings page asks of the YouTube or Facebook presenter behind it.
 */
public interface SettingPresenter {
    void loadSettings();
    void onPause();
    void cancel();
    void save();
    boolean onBackPressed();
    void openAccountPicker();
    void openPageSelector();
    void openTitlePicker();
    void logout();
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
