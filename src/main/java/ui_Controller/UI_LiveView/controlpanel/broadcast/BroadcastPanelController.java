/*
 * Runs the state machine behind the broadcast control panel. BroadcastPanelFragment forwards key
 * and back presses here, and the controller keeps state (0 idle, 1 broadcasting, 2 paused) and the
 * chosen platform. It drives the panel's show methods, posts event-bus messages, and calls
 * LiveViewContract and the BroadcastControllerFactory singleton. A stop in session mode 0 posts a
 * local event; other modes stop through asynchronous callbacks that set state back to 0 in
 * onResult. The constructor registers on the event bus, and release unregisters and drops the
 * panel, so release must be the last call.
 */
package ui_Controller.UI_LiveView.controlpanel.broadcast;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.prefs.PrefsUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.log.Logger;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_LiveView.LiveViewContract;
import ui_Controller.UI_LiveView.UI_LiveViewController;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.settings.CameraSession;

public class BroadcastPanelController {
    private BroadcastPanelFragment panel;
    private LiveViewContract liveView;

    /**
     * Created by BroadcastPanelFragment in onViewCreated; the fragment calls release in onDetach.
     */
    BroadcastPanelController(BroadcastPanelFragment panel, LiveViewContract liveView) {
        this.panel = panel;
        this.liveView = liveView;
        EventBusHelper.register(this);
    }

    void release() {
        EventBusHelper.unregister(this);
        // The bus is unregistered first, so no event reaches the handler once panel is null.
        panel = null;
    }

    private final String firstPreferenceKey = getClass().getName() + ".MY_PREFERENCE_KEY_1";
    /**
     * Dialog preference flag; once it is true, starting a broadcast skips the confirmation dialog.
     */
    private final String confirmedPreferenceKey = getClass().getName() + ".MY_PREFERENCE_KEY_2";

    /**
     * Set while the popup opened by showCurrentPreview is showing. It is cleared when that popup
     * is dismissed or a back press closes it.
     */
    private boolean pendingStop = false;

    /* 0 = idle, 1 = broadcasting, 2 = paused */
    private int state = 0;
    /**
     * Stays -1 until the fragment's onActivityResult stores a choice. On stop, 0 selects
     * delayedDefault, and in showCurrentPreview 1 selects tag A.
     */
    private int platform = -1;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void showLiveState() {
        panel.showLiveState();
    }

    void startBroadcastUi() {
        startBroadcast();
    }

    void onShutterPressed() {
        // From idle, only a start is requested and state stays 0; it becomes 1 in startBroadcast,
        // which the fragment reaches through startBroadcastUi. Broadcasting and paused toggle each
        // other, with the panel updated before the event is sent.
        switch (state) {
            case 0:
                onStartRequested();
                panel.notifyPreparing();
                break;
            case 1:
                state = 2;
                panel.showPausedState();
                sendPauseEvent();
                break;
            case 2:
                state = 1;
                panel.showResumedState();
                sendResumeEvent();
                break;
            default:
                break;
        }
    }

    private void sendPauseEvent() {
        // Only session mode 0 posts the event. It also disables the shutter until a 13845 or 13847
        // message re-enables it in onEventMainThread. In other modes only the panel changes.
        if (CameraSession.getInstance().getMode() == 0) {
            panel.setControlsEnabled(false);
            EventBusHelper.post(new EventMessage(13844));
        }
    }

    private void sendResumeEvent() {
        if (CameraSession.getInstance().getMode() == 0) {
            panel.setControlsEnabled(false);
            EventBusHelper.post(new EventMessage(13846));
        }
    }

    private void onStartRequested() {
        // The flag defaults to false, so the first start shows the dialog. Its positive button
        // stores the flag, the negative button starts once without storing it, and the neutral
        // button does nothing.
        if (PrefsUtil.getDialogPrefs(panel.getActivity()).getBoolean(confirmedPreferenceKey, false))
            launchLiveView();
        else
            panel.showStopDialog();
    }

    void onAlternateAccepted() {
        launchLiveView();
    }

    void onDontShowAgainAccepted() {
        // commit writes synchronously, so the flag is stored before the broadcast opens.
        PrefsUtil.getDialogPrefsEditor(panel.getActivity()).putBoolean(confirmedPreferenceKey, true).commit();
        launchLiveView();
    }

    private void launchLiveView() {
        liveView.openBroadcast(panel, panel.getActivity());
    }

    private void startBroadcast() {
        state = 1;
        panel.showRecordingState();
    }

    void onLiveClicked() {
        // During a broadcast or pause, the gallery key marks a pending stop and shows the popup;
        // when idle, it opens the gallery through liveView.
        if (state == 1 || state == 2) {
            pendingStop = true;
            showCurrentPreview();
        }
        else
            openPlatformSelect();
    }

    private void showCurrentPreview() {
        // Platform 1 takes tag A; any other value, including the unset -1, takes tag B.
        if (getPlatform() == 1)
            panel.showSavingProgress(BroadcastControllerFactory.getInstance(null).getTagA());
        else
            panel.showSavingProgress(BroadcastControllerFactory.getInstance(null).getTagB());
    }

    private void openPlatformSelect() {
        liveView.openGallery(panel.getActivity());
    }

    /**
     * While broadcasting or paused, mode 0 stops locally, platform 0 goes through delayedDefault,
     * and other platforms go through delayedSkip. When idle the key opens settings. state returns
     * to 0 only in onResult; onSuccess only updates the panel.
     */
    void onStopClicked() {
        if (state == 1 || state == 2) {
            if (CameraSession.getInstance().getMode() == 0) {
                stopLocalBroadcast();
            }
            else if (getPlatform() == 0) {
                BroadcastControllerFactory.getInstance(null).delayedDefault(new LiveViewCallback() {
                    @Override
                    public void onSuccess() {
                        // Panel updates are posted to the UI thread, while onResult writes state
                        // directly from the callback's thread.
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showStoppedState();
                            }
                        });
                    }

                    @Override
                    public void onResult(Object result) {
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showLiveState();
                            }
                        });
                        state = 0;
                    }
                });
            }
            else {
                BroadcastControllerFactory.getInstance(null).delayedSkip(new LiveViewCallback() {
                    @Override
                    public void onSuccess() {
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showStoppedState();
                            }
                        });
                    }

                    @Override
                    public void onResult(Object result) {
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showLiveState();
                            }
                        });
                        state = 0;
                    }
                });
            }
        }
        else {
            liveView.openSettings(panel.getActivity());
        }
    }

    /**
     * Called only for platform 0 after a mode-0 stop; state returns to 0 when delayedRetry reports
     * a result.
     */
    private void clearStateOnStop() {
        BroadcastControllerFactory.getInstance(null).delayedRetry(new LiveViewCallback() {
            @Override
            public void onResult(Object result) {
                state = 0;
            }

            @Override
            public void onSuccess() { }
        });
    }

    /**
     * Runs when the share popup is dismissed. Without a pending stop it does nothing, so a
     * dismissal after a back press has already closed things does not repeat onSaveFinished.
     */
    void onPendingStopFinished() {
        if (pendingStop) {
            pendingStop = false;
            panel.onSaveFinished();
        }
    }

    /**
     * A pending stop is closed first and consumes the press. Otherwise a running or paused
     * broadcast is stopped and the press is consumed; when idle, false lets the activity handle
     * it.
     */
    public boolean onBackPressed() {
        if (pendingStop) {
            pendingStop = false;
            panel.onSaveFinished();
            return true;
        }
        return stopBroadcast();
    }

    private void stopLocalBroadcast() {
        // Posts the local stop event and reports the stop to the host; only platform 0 also clears
        // state, through delayedRetry.
        EventBusHelper.post(new EventMessage(13842));
        panel.notifyStopped();
        if (getPlatform() == 0)
            clearStateOnStop();
    }

    /* Returns true if the event was consumed */
    private boolean stopBroadcast() {
        Logger.log("stopBroadcast", Logger.ERROR);
        // Uses the same branches as onStopClicked, except that when idle it returns false instead
        // of opening settings.
        if (state == 1 || state == 2) {
            if (CameraSession.getInstance().getMode() == 0)
                stopLocalBroadcast();
            else if (getPlatform() == 0) {
                BroadcastControllerFactory.getInstance(null).delayedDefault(new LiveViewCallback() {
                    @Override
                    public void onSuccess() {
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showStoppedState();
                            }
                        });
                    }

                    @Override
                    public void onResult(Object result) {
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showLiveState();
                            }
                        });
                        state = 0;
                    }
                });
            }
            else {
                BroadcastControllerFactory.getInstance(null).delayedSkip(new LiveViewCallback() {
                    @Override
                    public void onSuccess() {
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showStoppedState();
                            }
                        });
                    }

                    @Override
                    public void onResult(Object result) {
                        panel.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                panel.showLiveState();
                            }
                        });
                        state = 0;
                    }
                });
            }
            return true;
        }
        return false;
    }

    private void handleDisconnect() {
        Logger.log("stopBroadcastForDisconnect", Logger.ERROR);
        // Acts only while broadcasting or paused. In mode 0 it restores the live icons and, for
        // platform 0, clears state, posting no stop event; other modes run the normal stop.
        if (state == 1 || state == 2) {
            if (CameraSession.getInstance().getMode() == 0) {
                panel.showLiveState();
                if (getPlatform() == 0)
                    clearStateOnStop();
            }
            else
                stopBroadcast();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {
        // Codes 9473 and 12838 set state to 0 at once, before any asynchronous onResult from the
        // stop they start. Code 13843 switches the session to mode 1 and then posts 12884.
        switch (msg.getCode()) {
            default:
                break;
            case 13845:
                panel.setControlsEnabled(true);
                break;
            case 13847:
                panel.setControlsEnabled(true);
                break;
            case 9473:
                stopBroadcast();
                panel.resetToLive();
                state = 0;
                break;
            case 12838:
                handleDisconnect();
                state = 0;
                panel.onSaveFinished();
                break;
            case 12885:
                ((UI_LiveViewController)panel.getActivity()).resetPresenter();
                panel.showLiveState();
                break;
            case 13843:
                CameraSession.getInstance().setMode(1);
                EventBusHelper.post(new EventMessage(12884));
                break;
        }
    }
}
