/*
 * Callbacks the hosting activity must implement for the live-view fragment.
 */
package ui_Controller.UI_LiveView.preview;

public interface LiveViewListener {
    void setMode(int mode);

    void toggleEffectMenu();
}
