/*
 * Starts the broadcast for the fifth step. The fragment creates this controller, which registers
 * it on the event bus, and then calls startBroadcast. In camera session mode 0 the start is posted
 * as event 13840 and the outcome arrives as event 13841 in onEventMainThread. In any other mode
 * the BroadcastService is called directly with a delayed callback. Success ends in
 * finishWithSuccess. Failure marks the shared BroadcastState as failed and shows the fragment's
 * cancel dialog, and cancelling that dialog returns the wizard to step four. unregister must be
 * called when the fragment detaches.
 */
package ui_Controller.UI_Broadcast.pages.fifthstep;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.log.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.state.BroadcastState;
import ui_Controller.settings.CameraSession;

public class FifthStepController {
    private FifthStepFragment fragment;
    private BroadcastService broadcast;

    /**
     * The process-wide singleton, so the platform and the failed flag are shared with the other
     * broadcast screens.
     */
    private BroadcastState state = BroadcastState.getInstance();

    public FifthStepController(FifthStepFragment fragment, BroadcastService broadcast) {
        this.fragment = fragment;
        this.broadcast = broadcast;

        // Registration lasts until unregister is called. Without that call, the event bus keeps a
        // reference to this controller and its fragment.
        EventBusHelper.register(this);
    }

    public void unregister() {
        EventBusHelper.unregister(this);
    }

    void startBroadcast() {
        fragment.startBusyAnimation();

        // Mode 0 hands the start to another subscriber and waits for event 13841. In any other
        // mode, platform 0 uses delayedEnable and any other platform uses delayedDisable.
        if (CameraSession.getInstance().getMode() == 0) {
            EventBusHelper.post(new EventMessage(13840));
        } else {
            LiveViewCallback delayedCallback = new LiveViewCallback() {
                @Override
                public void onResult(Object result) {
                    // Unboxes the result, so a null or non-Boolean result throws here.
                    boolean success = (Boolean)result;

                    if (success)
                        broadcast.finishWithSuccess(fragment.getActivity(), state.getPlatform());
                    else {
                        state.markFailed();
                        fragment.showCancelDialog();
                    }
                }

                @Override
                public void onDone() {
                    // Do nothing.
                }
            };

            if (state.getPlatform() == 0)
                broadcast.delayedEnable(delayedCallback);
            else
                broadcast.delayedDisable(delayedCallback);
        }
    }

    /**
     * Called only for platform 0 after a successful 13841 event. It finishes only when delayedNoop
     * reports true. On false it just logs, and the busy animation keeps running.
     */
    private void startYoutubeAfterProgress() {
        LiveViewCallback callback = new LiveViewCallback() {
            @Override
            public void onResult(Object result) {
                boolean doBroadcast = (Boolean)result;

                if (doBroadcast) {
                    Logger.log("[Camera Broadcast-Youtube] onProgressComplete is true!!", Logger.DEBUG);
                    broadcast.finishWithSuccess(fragment.getActivity(), state.getPlatform());
                } else {
                    Logger.log("[Camera Broadcast-Youtube] onProgressComplete is false!!", Logger.DEBUG);
                }
            }

            @Override
            public void onDone() {
                // Do nothing.
            }
        };

        broadcast.delayedNoop(callback);
    }

    void onCancel() {
        fragment.returnToPreviousStep();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        switch (event.getCode()) {
            case 13841: {
                // The payload must be an Integer. A value of 0 takes the success path, and any
                // other value takes the failure path.
                int result = (Integer)event.getPayload();

                if (result == 0) {
                    if (state.getPlatform() == 0)
                        startYoutubeAfterProgress();
                    else
                        broadcast.finishWithSuccess(fragment.getActivity(), state.getPlatform());
                } else {
                    state.markFailed();
                    fragment.showCancelDialog();
                }
                break;
            }

            case 12838: {
                // Event 12838 ends the flow through finishWithLiveview with false, whatever the
                // platform.
                broadcast.finishWithLiveview(fragment.getActivity(), false);
            }
            break;

            case 9473: {
                Logger.log("[Camera Broadcast] NOTIFY_FFMPEG_FAIL. Broadcast platform:" + state.getPlatform(), Logger.ERROR);

                // Whatever the delayed call reports, the result is ignored: the failure is
                // recorded and the cancel dialog is shown.
                LiveViewCallback delayedCallback = new LiveViewCallback() {
                    @Override
                    public void onResult(Object result) {
                        state.markFailed();
                        fragment.showCancelDialog();
                    }

                    @Override
                    public void onDone() {
                        // Do nothing.
                    }
                };

                if (state.getPlatform() == 0)
                    broadcast.delayedDefault(delayedCallback);
                else
                    broadcast.delayedSkip(delayedCallback);
            }
        }
    }
}
