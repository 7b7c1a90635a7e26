/*
 * Runs the fourth step's checks and drives FourthStepFragment. start() shows the platform name,
 * then either replays a stored failure or calls requestRtmpUrl; its result marks Wi-Fi as
 * connected and posts event 12898 or 12899. Event 12900 starts checkRtmpStatus, which schedules
 * check A or B. On success in camera mode the tag goes to the camera as event 12896, and the reply
 * 12897 settles the platform result; app mode shows success directly. Both success paths move to
 * step five after 500 ms.
 */
package ui_Controller.UI_Broadcast.fourthstep;

import android.os.Handler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.log.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.state.BroadcastState;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.settings.CameraSession;

public class FourthStepPresenter{
	private FourthStepFragment view;
	private BroadcastService broadcastController;
	private BroadcastState dataStore = BroadcastState.getInstance();

	FourthStepPresenter(FourthStepFragment view, BroadcastService broadcastController){
		this.view = view;
		this.broadcastController = broadcastController;
		EventBusHelper.register(this);
	}

	/**
	 * Unregisters only; the fragment reference is kept.
	 */
	public void release(){
		EventBusHelper.unregister(this);
	}

	void start() {
		if (dataStore.getPlatform() == 0)
			view.showFirstPlatformName();
		else
			view.showSecondPlatformName();
		// A stored failure is shown for both checks without sending any request; Retry then starts
		// the request.
		if(dataStore.isFailed()){
			view.showWifiFailed();
			view.showPlatformFailed();
		}else
			requestRtmpUrl();
	}

	void onFixIt() {
		// Platform 1 opens the second platform's fix (16); any other value opens the first's (17).
		if (dataStore.getPlatform() == 1) {
			view.openSecondPlatformFix();
		} else
			view.openFirstPlatformFix();
	}

	void onRetry() {
		requestRtmpUrl();
	}

	void onCancel() {
		// Clearing the flag means the next start() runs the checks instead of replaying the
		// failure.
		dataStore.clearFailed();
		broadcastController.finishWithLiveview(view.getActivity(), false);
	}

	private void requestRtmpUrl() {
		broadcastController.delayedConfirm(new LiveViewCallback() {
			@Override
			public void onStart() {
				view.showWifiChecking();
				view.showPlatformChecking();
			}

			@Override
			public void onResult(Object obj) {
				// The result is cast to Boolean; true only confirms Wi-Fi, and the platform result
				// arrives later through events.
				if ((Boolean) obj) {
					view.showWifiConnected();
					// 12898 is posted only when both the session mode and the platform are 0;
					// every other combination posts 12899.
					if (CameraSession.getInstance().getMode() == 0 && dataStore.getPlatform() == 0) {
						EventBusHelper.post(new EventMessage(12898));
					} else {
						EventBusHelper.post(new EventMessage(12899));
					}
				}else{
					view.showWifiFailed();
					view.showPlatformFailed();
				}
			}
		});
	}

	private void checkRtmpStatus() {
		LiveViewCallback callback = new LiveViewCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(Object obj) {
				// Success is decided by isAutoStart(); the callback's argument is not read.
				if (broadcastController.isAutoStart()) {
					if (CameraSession.getInstance().getMode() == 0) {
						// Camera mode does not finish here; it waits for the camera's reply as
						// event 12897.
						sendRtmpToCamera(broadcastController.getTagC());
					} else {
						view.showPlatformConnected();
						Handler handler = new Handler();
						// The connected state stays on screen for 500 ms before moving to step
						// five.
						handler.postDelayed(new Runnable() {
							public void run() {
								view.goToStepFive();
							}
						}, 500);
					}
				}else{
					view.showPlatformFailed();
				}
			}
		};
		// Platform 0 schedules check A; any other value schedules check B.
		if (dataStore.getPlatform() == 0)
			broadcastController.scheduleCheckA(callback);
		else
			broadcastController.scheduleCheckB(callback);
	}

	private void sendRtmpToCamera(String value) {
		// Logged at ERROR level, with the tag value appended.
		Logger.log("sendRtmpToCamera: "+ value, Logger.ERROR);
		EventMessage msg = new EventMessage(12896);
		msg.setPayload(value);
		EventBusHelper.post(msg);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage event) {
		switch(event.getCode()){
		case 12838:
			broadcastController.finishWithLiveview(view.getActivity(), false);
			break;
		case 12897:
			// The payload is cast to Integer: 0 means the platform connected, and any other value
			// means failure.
			if(((Integer)event.getPayload()) == 0) {
				view.showPlatformConnected();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.goToStepFive();
					}
				}, 500);
			}else{
				view.showPlatformFailed();
			}
			break;
		case 12900:
			// Starts the platform check that follows the Wi-Fi result.
			checkRtmpStatus();
			break;
		}
	}
}
