/*
 * Host activity contract through which the broadcast panel forwards effect requests and numeric
 * panel states.
 */
package ui_Controller.UI_LiveView.controlpanel.broadcast;

public interface BroadcastPanelCallback {
    void onEffectRequested();

    void setState(int state);
}
