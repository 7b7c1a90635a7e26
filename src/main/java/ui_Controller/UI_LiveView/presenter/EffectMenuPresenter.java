/*
 * Links the effect menu fragment to the camera protocol and to the shared live view state. It
 * registers on the event bus when built, and stop must be called to unregister it. start shows
 * each of the three controls whose feature flag is enabled and selects that control's stored
 * value. The setters send a protocol command built from the new value and then store the value in
 * the shared state. A lost-connection event (code 12838) closes the menu if it is open.
 */
package ui_Controller.UI_LiveView.presenter;

import app.ability.AbilityInterface;
import app.ability.Protocol;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui_Controller.UI_LiveView.LiveViewContract;
import ui_Controller.UI_LiveView.View.EffectMenuFragment;
import ui_Controller.UI_LiveView.callbacks.LiveViewState;

public class EffectMenuPresenter {

    private final String tag = this.getClass().getSimpleName();
    /**
     * These are process-wide singletons. The values stored in the shared state are what start
     * reads back into the fragment.
     */
    private AbilityInterface features = AbilityInterface.getInstance();
    private LiveViewState settings = LiveViewState.getInstance();
    private EffectMenuFragment fragment;

    public EffectMenuPresenter(EffectMenuFragment fragment, LiveViewContract parent) {
        EventBusHelper.register(this);
        this.fragment = fragment;
    }

    public void start() {
        applySettings();
    }

    private void applySettings() {
        // A disabled feature leaves its control's visibility untouched, so the control stays as
        // the layout set it.
        if (features.isWifiFeatureEnabled(8218)) {
            fragment.setEvVisible(true);
            fragment.onEvSelected(settings.getExposure());
        }
        if (features.isWifiFeatureEnabled(8284)) {
            fragment.setWbVisible(true);
            fragment.onWbSelected(settings.getWhiteBalance());
        }
        if (features.isWifiFeatureEnabled(8216)) {
            fragment.setFilterVisible(true);
            fragment.onFilterSelected(settings.getFilter());
        }
    }

    // Event bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        switch (event.getCode()) {
            // LiveViewPresenter handles the same code by showing the no-connection state.
            case 12838:
                hideIfVisible();
                break;
            default:
                break;
        }
    }

    public void setExposure(int progress) {
        Protocol.ContrastCommand contrastCmd = new Protocol.ContrastCommand(progress);
        features.sendMessage(contrastCmd);
        // The stored value does not depend on any reply to the command.
        settings.setExposure(progress);
    }

    public void setWhiteBalance(int progress) {
        Protocol.SharpnessCommand sharpnessCmd = new Protocol.SharpnessCommand(progress);
        features.sendMessage(sharpnessCmd);
        settings.setWhiteBalance(progress);
    }

    public void setFilter(int progress) {
        Protocol.SaturationCommand saturationCmd = new Protocol.SaturationCommand(progress);
        features.sendMessage(saturationCmd);
        settings.setFilter(progress);
    }

    public boolean hideIfVisible() {
        // The result tells the caller whether a menu was actually closed.
        if (fragment.isVisible()) {
            fragment.hideMenu();
            return true;
        } else {
            return false;
        }
    }

    public void stop() {
        EventBusHelper.unregister(this);
    }

}
