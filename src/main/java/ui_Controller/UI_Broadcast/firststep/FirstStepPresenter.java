/*
 * Holds the first step's logic: it keeps the chosen mode (0 for camera, 1 for app) in the shared
 * BroadcastState, copies it into CameraSession, and drives the fragment's display and navigation.
 * It registers on the event bus in its constructor, and release() must be called to unregister it.
 * OK in camera mode only posts an ActionRequest, and the flow continues through events handled
 * below. OK in app mode checks the network and then shows help, goes to step three, or reports
 * that no connection is available.
 */
package ui_Controller.UI_Broadcast.firststep;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ability.Protocol;
import app.ability.network.wifi.model.ApInfo;
import app.base.common.network.util.MarketAvailability;
import app.ability.AbilityInterface;
import app.log.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.request.ActionRequest;
import GeneralFunction.prefs.PrefsUtil;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.state.BroadcastState;
import ui_Controller.settings.CameraSession;

public class FirstStepPresenter{
	private FirstStepFragment view;
	private BroadcastService broadcastController;
	private BroadcastState dataStore = BroadcastState.getInstance();
	/**
	 * Built from the class name; it stores whether the user confirmed the help dialog.
	 */
	private final String prefKey = getClass().getName() + ".MY_PREFERENCE_KEY";

	FirstStepPresenter(FirstStepFragment view, BroadcastService broadcastController){
		this.view = view;
		this.broadcastController = broadcastController;
		EventBusHelper.register(this);
	}

	public void start(){
		// If the feature check passes, the stored choice is restored (0 selects camera, any other
		// value selects app). Otherwise the camera option is hidden and app mode is forced in both
		// the session and the store.
		if (AbilityInterface.getInstance().isBleFeatureEnabled(4103)) {
			if(dataStore.getMode() == 0) {
				selectCameraMode();
			}
			else{
				selectAppMode();
			}
		}else{
			view.hideCameraBroadcastArea();
			CameraSession.getInstance().setMode(1);
			selectAppMode();
		}
	}

	void selectCameraMode() {
		dataStore.setMode(0);
		view.showCameraBroadcastSelected();
	}

	void selectAppMode() {
		dataStore.setMode(1);
		view.showAppBroadcastSelected();
	}

	void onCancel() {
		Logger.log("Cancel_getBroadcastMode(): " + CameraSession.getInstance().getMode(), Logger.DEBUG);
		Logger.log("Cancel_getBroadcastSelected(): "+ dataStore.getMode(), Logger.DEBUG);
		// If the session is in camera mode (0), it is switched to app mode (1) and true is passed
		// when finishing; otherwise false is passed.
		if(CameraSession.getInstance().getMode()==0) {
			CameraSession.getInstance().setMode(1);
			broadcastController.finishWithLiveview(view.getActivity(), true);
		}else {
			broadcastController.finishWithLiveview(view.getActivity(), false);
		}
	}

	void onOk() {
		Logger.log("OK_getBroadcastMode(): " + CameraSession.getInstance().getMode(), Logger.DEBUG);
		Logger.log("OK_getBroadcastSelected(): "+ dataStore.getMode(), Logger.DEBUG);
		// Acts on the choice in dataStore, not on the session, and copies that choice into the
		// session.
		if (dataStore.getMode() == 0) {
			CameraSession.getInstance().setMode(0);
			// No navigation happens here; the next step comes from the 12867 event handled below.
			EventBusHelper.post(new ActionRequest(5, 0, 0, null));
		} else {
			CameraSession.getInstance().setMode(1);
			if (MarketAvailability.hasConnection(view.getContext())) {
				// Network type 2 goes through connection setup, where help may be shown; any other
				// connected type goes straight to step three.
				if (MarketAvailability.getNetworkType(view.getContext()) == 2) {
					openConnectionSetup();
				} else {
					view.goToStepThree();
				}
			} else {
				view.showUnavailableDialog();
			}
		}
	}

	private void openConnectionSetup(){
		// Defaults to false, so the help dialog keeps appearing until markHelpShown stores true.
		if(PrefsUtil.getDialogPrefs(view.getActivity()).getBoolean(prefKey, false)){
			view.goToStepThree();
		}else{
			view.showHelpDialog();
		}
	}

	void markHelpShown(){
		// commit() writes synchronously, so the flag is stored before the fragment moves on to
		// step three.
		PrefsUtil.getDialogPrefsEditor(view.getActivity()).putBoolean(prefKey, true).commit();
	}

	void release(){
		// Drops the fragment reference and stops event delivery.
		view = null;
		EventBusHelper.unregister(this);
	}

	private boolean loadSavedApInfo(){
		String passWord = PrefsUtil.getDefaultPrefs(view.getActivity()).getString("AP_INFO_PASSWORD", "");
		// An empty or missing stored password counts as no saved access point, and the caller then
		// asks for setup.
		if(passWord.equals(""))
			return false;
		else {
			ApInfo apInfo = new ApInfo();
			apInfo.password = passWord;
			// The remaining fields default to empty or 0. The result goes into the CameraSession
			// settings, which showSavedApDialog reads the SSID from.
			apInfo.ssid = PrefsUtil.getDefaultPrefs(view.getActivity()).getString("AP_INFO_SSID", "");
			apInfo.macAddress = PrefsUtil.getDefaultPrefs(view.getActivity()).getString("AP_INFO_MACADDRESS", "");
			apInfo.encryptionType = PrefsUtil.getDefaultPrefs(view.getActivity()).getInt("AP_INFO_ENCRYPTION_TYPE", 0);
			apInfo.signalStrength = PrefsUtil.getDefaultPrefs(view.getActivity()).getInt("AP_INFO_SIGNAL_STRNGTH", 0);
			CameraSession.getInstance().setSettings(apInfo);
			return true;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage event) {
		switch(event.getCode()){
		case 12838:
			broadcastController.finishWithLiveview(view.getActivity(), false);
			break;
		case 12867:
			Logger.log("SET_CONNECTION_TYPE_DONE", Logger.DEBUG);
			// With a saved access point, the fragment asks whether to reuse it; otherwise it
			// requests setup from the activity (16).
			if(loadSavedApInfo())
				view.showSavedApDialog();
			else
				view.requestApSetup();
			break;
		case 13334:
			Logger.log("RESULT_CAMERA_BROADCAST_CAMERA_MODE", Logger.DEBUG);
			// Answers by sending a CameraModeMessage built with 1 through AbilityInterface.
			Protocol.CameraModeMessage msg = new Protocol.CameraModeMessage(1);
			AbilityInterface.getInstance().sendMessage(msg);
			break;
		}
	}
}
