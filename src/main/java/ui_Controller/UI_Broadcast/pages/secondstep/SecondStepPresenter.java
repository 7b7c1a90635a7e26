/*
 * Links the second-step fragment to the event bus. It registers when constructed and must be
 * unregistered; the fragment does this on detach and before it replaces the presenter. On the main
 * thread it reacts to several codes. 12882 reads the access point settings from CameraSession,
 * logs them and sends a WifiConnectRequest. 12883 and 12887 carry an int result that picks the
 * next event, the next page or an error dialog. 12885 returns to the previous page. 12838 finishes
 * the broadcast with live view and sets the session mode to 1.
 */
package ui_Controller.UI_Broadcast.pages.secondstep;

import app.ability.AbilityInterface;
import app.ability.Protocol;
import app.ability.network.wifi.model.ApInfo;
import app.log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.settings.CameraSession;

public class SecondStepPresenter {

	private SecondStepFragment fragment;
	private BroadcastService broadcast;

	/**
	 * Set by onWifiCancelled and cleared on code 12885. It decides whether a zero result posts
	 * 12884 or 12886, and whether the overlay is dismissed.
	 */
	boolean wifiConnected = false;

	SecondStepPresenter(final SecondStepFragment fragment, final BroadcastService broadcast) {
		this.fragment = fragment;
		this.broadcast = broadcast;
		EventBusHelper.register(this);
	}

	public void unregister() {
		EventBusHelper.unregister(this);
	}

	void requestWifiInfo() {
		// This presenter also subscribes to 12882, so the post comes back to onEventMainThread
		// below.
		EventBusHelper.post(new EventMessage(12882));
	}

	void onWifiCancelled() {
		fragment.cancelBroadcast();
		wifiConnected = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage event) {
		switch (event.getCode()) {
			case 12885:
				// The flag is cleared before the dismiss, so a second 12885 only changes the page.
				if (wifiConnected) {
					wifiConnected = false;
					fragment.dismissLoading();
				}
				fragment.goToPreviousStep();
				break;
			case 12883:
				// The payload must be an Integer. Unboxing null or another type throws. For
				// example, payload 0 with the flag false posts 12886.
				int result = (int) event.getPayload();
				if (result == 0) {
					if (wifiConnected) {
						EventBusHelper.post(new EventMessage(12884));
					} else {
						EventBusHelper.post(new EventMessage(12886));
					}
				} else {
					fragment.showStopDialog();
				}
				break;
			case 12882:
				ApInfo wifiInfo = CameraSession.getInstance().getSettings();
				Logger.log("WIFI_CONNECT_WIFI_AP_SSID: " + wifiInfo.ssid, Logger.DEBUG);
				Logger.log("WIFI_CONNECT_WIFI_AP_signalStrngth: " + wifiInfo.signalStrength, Logger.DEBUG);
				Logger.log("WIFI_CONNECT_WIFI_AP_macAddress: " + wifiInfo.macAddress, Logger.DEBUG);
				Logger.log("WIFI_CONNECT_WIFI_AP_encryptionType: " + wifiInfo.encryptionType, Logger.DEBUG);
				Protocol.WifiConnectRequest wifiResponse = new Protocol.WifiConnectRequest(wifiInfo);
				AbilityInterface.getInstance().sendMessage(wifiResponse);
				break;
			case 12838:
				// Finishes with true before the session mode is set to 1.
				broadcast.finishWithLiveview(fragment.getActivity(), true);
				CameraSession.getInstance().setMode(1);
				break;
			case 12887:
				int value = (int) event.getPayload();
				if (value == 0) {
					fragment.goToNextStep();
				} else {
					fragment.showStartDialog();
				}
				break;
			default:
				break;
		}
	}

}
