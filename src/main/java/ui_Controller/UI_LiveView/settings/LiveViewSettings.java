/*
 * Holds one settings entry created with a key. Only the selected index and the level can be read
 * or changed, and the other fields keep their initial values.
 */
package ui_Controller.UI_LiveView.settings;

import android.net.Uri;

public class LiveViewSettings {

    private String title = "";
    private String subtitle = "";
    private int level = 0;
    private int index = 0;
    private String label = "";
    private Uri iconUri = null;
    private String hint = "";
    private String key;

    public LiveViewSettings(String key) {
        this.key = key;
    }

    public void selectIndex(int index) {
        this.index = index;
    }

    public int getSelectedIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
