package ui_Controller.UI_LiveView.capture;

/**
 ****************************************************************************************************
 * @file	CapturePanelCallback.java
 ****************************************************************************************************
 */

/** Callback interface for communication between fragment and activity. **/
public interface CapturePanelCallback
{
    /** Let activity know the current capture panel mode. **/
    void showCaptureMode(int mode);

    /** Let activity know when effect button is pressed. **/
    void onEffectClicked();
}
