package ui_Controller.UI_LiveView.controlpanel.recording;

/**
 ****************************************************************************************************
 * @file	RecordingCallback.java
 ****************************************************************************************************
 */

/** Callback interface for communication between fragment and activity. **/
public interface RecordingCallback
{
    void toggleEffectMenu();

    /**
     * Mode 0 means controls are shown, 1 recording is active, 2 a countdown frame is showing, and
     * 3 recording has finished.
     */
    void showRecordingMode(int mode);
}
