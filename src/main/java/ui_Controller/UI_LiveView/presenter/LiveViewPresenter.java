/*
 * Drives the live view screen from connection state, shutter mode changes and camera events. When
 * built, it listens to the mode manager and the event bus, and onDestroyView undoes both.
 * onViewReady shows either the no-connection state or the panel for the current mode. Each mode
 * dispatch shows its panel and asks the effect menu to start streaming with frameListener. That
 * listener displays video frames. While a broadcast exists and reports muted, it also forwards
 * video and audio to the broadcast, swapping in bundled data when the app state count is 2.
 */
package ui_Controller.UI_LiveView.presenter;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import app.ability.Protocol;

import android.os.Bundle;

import com.cytaren.abilitybroadcastsdk.util.PacketBuffer;
import com.medion.panorama360.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui_Controller.UI_LiveView.LiveViewContract;
import ui_Controller.UI_LiveView.UI_LiveViewController;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.UI_LiveView.callbacks.LiveViewModeManager;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.settings.AppState;
import ui_Controller.settings.CameraSession;
import ui_Controller.settings.ScreenSettings;

public class LiveViewPresenter implements PropertyChangeListener {

    private final String tag = this.getClass().getSimpleName();

    private UI_LiveViewController view = null;
    /**
     * Shared singleton. This presenter is added as a listener in the constructor and removed in
     * onDestroyView.
     */
    private final LiveViewModeManager modeManager = LiveViewModeManager.getInstance();
    private AppState frameState = AppState.getInstance();
    /**
     * Fetched on the first frame after a broadcast is created, then cached. onFrame and
     * onAudioFrame are only reached after that point.
     */
    private BroadcastService broadcaster = null;
    /**
     * Set through setSavedState, which must be called before restoreWakeup for restoreWakeup to do
     * anything.
     */
    private Bundle savedState = null;
    /**
     * False until the first dispatch with the effect menu enabled. That first dispatch only sets
     * it, and later dispatches show the mode toast.
     */
    private boolean firstShown = false;

    /**
     * Set on every enabled dispatch after the first, and never cleared in this class.
     */
    public boolean wakeupWrong = false;

    private LiveViewContract effectMenu;

    public LiveViewPresenter(UI_LiveViewController view, LiveViewContract effectMenu) {
        this.view = view;
        modeManager.addListener(this);
        EventBusHelper.register(this);
        this.effectMenu = effectMenu;
    }

    private void applyCurrentMode() {
        view.restorePlayerState(frameState.getData());
    }

    public void restoreWakeup() {
        if (savedState == null)
            return;
        // Missing keys read as false and 0, and handleKey(0) falls to its default case and shows
        // nothing.
        boolean isShowWakeupWrongStatus = savedState.getBoolean("isShowWakeupWrongStatus");
        if (!isShowWakeupWrongStatus)
            return;
        int wakeupStatus = savedState.getInt("wakeupStatus");
        // For example, a saved status of 18 shows dialog 08 again.
        handleKey(wakeupStatus);
    }

    public void setSavedState(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
    }

    public void onViewReady() {

        // When the menu is disabled, no mode is dispatched, so no stream is started and firstShown
        // stays unchanged.
        if (!effectMenu.isEnabled()) {
            view.showNoConnection();
        } else {
            effectMenu.reset();
            // The timestamp is the one last stored by event code 13137.
            effectMenu.onTimeValue(frameState.getTimestamp());
            applyCurrentMode();
            // Dispatched here as well as from propertyChange, so the screen shows the current mode
            // without waiting for a change.
            dispatchLiveViewMode(modeManager.getCurrentMode());
            if (effectMenu.isRecordingOn()) {
                view.showMemoryFull();
            }
        }

        // This is checked whether or not the effect menu is enabled.
        int cameraMode = CameraSession.getInstance().getMode();
        if (cameraMode == 0) {
            view.showBroadcastLayout();
        } else {
            view.hideBroadcastLayout();
        }
        applyPipState();

    }

    private void dispatchLiveViewMode(int newValue) {

        // Only modes 0 to 3 are handled. Any other value changes no panel and starts nothing.
        switch (newValue) {
            case 0:
                if (effectMenu.isEnabled()) {
                    view.showShootingPanel();
                    // Example: if onViewReady runs in mode 0, it only sets firstShown. A later
                    // change to mode 1 then shows the shooting_00_01 toast and sets wakeupWrong.
                    if (firstShown) {
                        view.showToast(R.string.shooting_00_00);
                        wakeupWrong = true;
                    } else {
                        firstShown = true;
                    }
                    // Success shows the empty notice and an error dismisses it. frameListener
                    // receives the frames that follow.
                    effectMenu.setExposureMode(new LiveViewCallback() {
                        @Override
                        public void onSuccess() {
                            view.showEmptyNotice();
                        }

                        @Override
                        public void onError(Object payload) {
                            view.dismissNotice();
                        }
                    }, frameListener);
                } else {
                    // When disabled, the panel is still shown, but no stream is requested and no
                    // toast is shown.
                    view.showShootingPanel();
                }
                break;
            case 1:
                if (effectMenu.isEnabled()) {
                    view.showCapturePanel();
                    if (firstShown) {
                        view.showToast(R.string.shooting_00_01);
                        wakeupWrong = true;
                    } else {
                        firstShown = true;
                    }
                    // Same pattern as mode 0, with the capture panel and its own toast.
                    effectMenu.setSharpness(new LiveViewCallback() {
                        @Override
                        public void onSuccess() {
                            view.showEmptyNotice();
                        }

                        @Override
                        public void onError(Object payload) {
                            view.dismissNotice();
                        }
                    }, frameListener);
                } else {
                    view.showCapturePanel();
                }
                break;
            case 2:
                if (effectMenu.isEnabled()) {
                    view.showModePanel();
                    if (firstShown) {
                        view.showToast(R.string.shooting_00_03);
                        wakeupWrong = true;
                    } else {
                        firstShown = true;
                    }
                    effectMenu.setSaturation(new LiveViewCallback() {
                        @Override
                        public void onSuccess() {
                            view.showEmptyNotice();
                        }

                        @Override
                        public void onError(Object payload) {
                            view.dismissNotice();
                        }
                    }, frameListener);
                } else {
                    view.showModePanel();
                }
                break;
            case 3:
                if (effectMenu.isEnabled()) {
                    view.showSettingsPanel();
                    if (firstShown) {
                        view.showToast(R.string.shooting_00_02);
                        wakeupWrong = true;
                    } else {
                        firstShown = true;
                    }
                    effectMenu.setContrast(new LiveViewCallback() {
                        @Override
                        public void onSuccess() {
                            view.showEmptyNotice();
                        }

                        @Override
                        public void onError(Object payload) {
                            view.dismissNotice();
                        }
                    }, frameListener);
                } else {
                    view.showSettingsPanel();
                }
                break;
        }
    }

    public void onPause() {
        effectMenu.openCameraConnection(view);
    }

    public void onDestroyView() {
        // Both calls undo the constructor's registrations. Without them, the manager and the bus
        // keep calling this presenter.
        modeManager.removeListener(this);
        EventBusHelper.unregister(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Logger.log("LiveViewPresenter", "propertyChange evt.getNewValue():"
                + evt.getNewValue(), 3);
        String fieldName = evt.getPropertyName();
        switch (fieldName) {
            case "ui_Controller.UI_LiveView.Model.LiveViewMode":
                // The new value is the mode number that dispatchLiveViewMode switches on.
                dispatchLiveViewMode((int) evt.getNewValue());
                break;

            default:
                break;
        }
    }

    private void onFrame(Protocol.FrameData frameData) {
        // Any count other than 2 passes the camera's own buffer on, together with the frame index.
        if (frameState.count == 2) {
            // substitute one of 15 bundled raw frames, chosen by the update counter
            InputStream is = view.getResources().openRawResource(R.raw.fake_frame_00 + (int)(frameState.getLastUpdate() % 15));
            try {
                // The buffer is sized from available() and filled by one read into the
                // PacketBuffer's data.
                byte[] bytes = new byte[is.available()];
                PacketBuffer pbuf = new PacketBuffer(bytes);
                is.read(pbuf.getData());
                broadcaster.bindSdkListener(pbuf, frameData.index);
            } catch (IOException e) {
                // On failure this frame is skipped, but the stream is still closed and the counter
                // still advances.
                app.log.Logger.log("***FAKE FRAME IO ERROR***", 0);
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            broadcaster.bindSdkListener(new PacketBuffer(frameData.buffer), frameData.index);
        }
        // Advances on every forwarded video frame in both branches, which steps the bundled-frame
        // rotation.
        frameState.setLastUpdate(frameState.getLastUpdate() + 1);
    }

    private void onAudioFrame(Protocol.FrameData frameData) {
        // Audio uses a single bundled mute frame and does not touch the update counter.
        if (frameState.count == 2) {
            InputStream is = view.getResources().openRawResource(R.raw.mute_audio_frame);
            try {
                byte[] bytes = new byte[is.available()];
                PacketBuffer pbuf = new PacketBuffer(bytes);
                is.read(pbuf.getData());
                broadcaster.unbindSdkListener(pbuf, frameData.index);
            } catch (IOException e) {
                app.log.Logger.log("***FAKE AUDIO FRAME IO ERROR***", 0);
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            broadcaster.unbindSdkListener(new PacketBuffer(frameData.buffer), frameData.index);
        }
    }

    public void setShutterMode(int pos) {
        modeManager.setModeByIndex(pos);
    }

    // Event bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        switch (event.getCode()) {
            // The payload is either a ModeEvent or is cast to ModeResponse. Any other payload type
            // throws ClassCastException.
            case 13834:
                int targetMode;
                if (event.getPayload() instanceof Protocol.ModeEvent) {
                    Protocol.ModeEvent modeEvent = (Protocol.ModeEvent) event.getPayload();
                    targetMode = modeEvent.getMode();
                } else {
                    Protocol.ModeResponse modeResponse = (Protocol.ModeResponse) event.getPayload();
                    targetMode = modeResponse.getMode();
                }
                // Values 0 and 1 show charging, 2 and 3 show level 1, 4 shows level 2 and 5 shows
                // level 3. Other values leave the display as it is.
                switch (targetMode) {
                    case 0:
                    case 1:
                        view.showBatteryCharging();
                        break;
                    case 2:
                    case 3:
                        view.showBatteryLevel1();
                        break;
                    case 4:
                        view.showBatteryLevel2();
                        break;
                    case 5:
                        view.showBatteryLevel3();
                        break;
                    default:
                        break;
                }
                break;
            case 13137:
                // The payload must be a Long. onViewReady later hands the stored value to the
                // effect menu.
                long duration = (long) event.getPayload();
                frameState.setTimestamp(duration);
                break;
            case 13833:
                view.showMemoryFull();
                break;
            case 12838:
                // EffectMenuPresenter also reacts to this code, by closing the effect menu.
                view.showNoConnection();
                int reason = (int) event.getPayload();
                // The payload must be an Integer. For example, reason 8 shows message_01_15, and
                // any unlisted reason shows message_01_07.
                switch (reason) {
                    case 1:
                        view.showToast(R.string.message_01_16);
                        break;
                    case 5:
                        view.showToast(R.string.message_01_17);
                        break;
                    case 8:
                        view.showToast(R.string.message_01_15);
                        break;
                    case 4:
                        view.showToast(R.string.message_01_01);
                        break;
                    default:
                        view.showToast(R.string.message_01_07);
                        break;
                }
                // The reset comes last, after the no-connection state and the toast are shown.
                modeManager.reset();
                break;
            default:
                break;
        }
    }

    public boolean handleKey(int keyCode) {
        // True means the key produced a dialog. Code 21 and any unlisted code return false.
        switch (keyCode) {
            case 17:
                view.showDialog05();
                return true;
            case 18:
                view.showDialog08();
                return true;
            case 19:
                view.showDialog07();
                return true;
            case 20:
                view.showDialog09();
                return true;
            case 21:
                return false;
            case 22:
                view.showDialog10();
                return true;
            case 23:
                view.showDialog11();
                return true;
            default:
                return false;
        }
    }

    private void applyPipState() {
        // Pip 0 shows PIP, and 1 disables and hides it. Any other value leaves it unchanged.
        switch (ScreenSettings.getInstance().getPip()) {
            case 0:
                // Case 0 only makes PIP visible and leaves its enabled state as it was.
                view.setPipVisible(true);
                break;

            case 1:
                view.setPipEnabled(false);
                view.setPipVisible(false);
                break;

        }
    }

    // LiveView live data
    private Protocol.FrameListener frameListener = new Protocol.FrameListener() {
        @Override
        public void onFrame(Protocol.FrameData frameData) {
            // Type 1 frames are always drawn, whether or not a broadcast exists. Type 2 frames go
            // to the audio branch below.
            if (frameData.type == 1) {
                view.showFrame(frameData.buffer);
            }
            if (BroadcastControllerFactory.isLiveCreated()) {
                // Looked up once, then reused for later frames.
                if (broadcaster == null) {
                    broadcaster = BroadcastControllerFactory.getInstance(null);
                }
                // Frames go to the broadcast only while isMuted returns true.
                if (broadcaster.isMuted()) {
                    //deal data to broadcast sdk
                    Logger.log("LiveViewPresenter", "[Broadcast DBG] isSpecLiveViewEnable()", 0);
                    if (frameData.type == 1) {

                        // A null buffer is only logged, and the frame is still forwarded.
                        if (frameData.buffer == null) {
                            Logger.log("LiveViewPresenter", "[Broadcast DBG] V frameData.buffer == null", 0);
                        }

                        // The call is qualified because a bare onFrame here would call this
                        // listener's own method and recurse.
                        LiveViewPresenter.this.onFrame(frameData);
                    } else if (frameData.type == 2) {

                        if (frameData.buffer == null) {
                            Logger.log("LiveViewPresenter", "[Broadcast DBG] A frameData.buffer == null", 0);
                        }

                        onAudioFrame(frameData);
                    }
                }
            }
        }
    };

}
