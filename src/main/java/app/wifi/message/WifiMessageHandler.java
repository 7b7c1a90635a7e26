/*
 * Validates and routes remote-control messages while the device is in a video preview mode,
 * splitting them first by group (4096 for the BLE path, 8192 for the WiFi path) and then by type
 * into per-category handlers. handleMessage only answers whether an id is accepted in this mode,
 * sending nothing, while dispatchMessage does the work: it changes host state, updates the camera,
 * forwards exchanged data to the host's info receiver and sends replies built by buildReply
 * through host.sender. All shared state lives on the host passed to the constructor; the handler
 * keeps no fields of its own.
 */
package app.wifi.message;

import android.os.Message;
import android.support.annotation.NonNull;
import app.ability.MessageConverter;
import ability.message.RemoteMessages;
import app.wifi.AbilityHost;

/**
 * Message handler for the system video preview mode (BLE and WiFi messages).
 */
public class WifiMessageHandler extends BaseMessageHandler {

	/**
	 * The host is handed to the base class, which exposes it as the host field that every handler
	 * below reads.
	 */
	public WifiMessageHandler(@NonNull AbilityHost host) {
		super(host);

	}

	/**
	 * Entering this mode only writes a level 2 log line; no state or camera setting is changed
	 * here.
	 */
	@Override
	public void enterPreviewMode() {
		log("enter System Video Preview ***********************************************",
				2);

	}

	/**
	 * Acceptance check only: a true result means the id is on this mode's list, and no reply is
	 * sent from this path.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int group = RemoteMessages.getGroup(msg.what);

		boolean result = false;

		// Any group other than the two listed is rejected with a level 1 warning, so the result is
		// false.
		switch (group) {
		case 4096:
			result = handleBleMessage(msg);
			break;
		case 8192:
			result = handleWifiMessage(msg);
			break;
		default:
			result = false;
			log("[Warning] Message 0x" + Integer.toHexString(msg.what)
					+ " does not be handled", 1);
		}
		return result;
	}

	/**
	 * Performs the routed handling, unlike handleMessage, so replies and state changes happen only
	 * through this method.
	 */
	@Override
	public boolean dispatchMessage(Message msg) {
		int group = RemoteMessages.getGroup(msg.what);

		// Starts true so that an unknown group is reported as consumed even though nothing handles
		// it.
		boolean result = true;

		switch (group) {
		case 4096:
			result = routeBleMessage(msg);
			break;
		case 8192:
			result = routeWifiMessage(msg);
			break;
		// A wrong group is logged at level 0 and still returns true, which differs from
		// handleMessage returning false for the same input.
		default:
			log("[ERROR] message  0x"
					+ Integer.toHexString(msg.what) + " wrong group", 0);
			result = true;
			break;
		}

		return result;
	}

	/**
	 * Ids that the base class counts as common return true before the list is consulted, so they
	 * are accepted whatever their value.
	 */
	public boolean handleWifiMessage(Message msg) {
		boolean result = true;

		if (isCommonMessage(msg))
			return result;

		// WiFi message ids accepted in this mode
		switch (msg.what) {
		// Every listed id only breaks out of the switch; acceptance is the whole effect.
		case 8208:
		case 8209:
		case 8210:
		case 8241:

		case 8704:
		case 8705:
		case 8706:
		case 8720:

		case 8784:
		case 8785:
		case 8786:
		case 8787:
		case 8788:
		case 8789:
		case 8792:
		case 8928:
			break;
		// The setting ids accepted here are not an exact match for those in handleWifiSetting, so
		// an accepted id can still route to that handler's default and return false after
		// dispatch.
		case 8961:
		case 8962:
		case 8976:
		case 8977:
		case 8978:
		case 8979:
		case 8980:
		case 8982:
		case 8984:
		case 8985:
		case 8986:
		case 8987:
		case 8988:
		case 8989:
		case 8990:
		case 8991:
			break;
		// The log text includes the id in hex, for example 8208 prints as 0x2010.
		default:
			log("[Warning] Message 0x" + Integer.toHexString(msg.what)
					+ " does not be handled (false", 1);
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Unlike handleWifiMessage, the common-message check runs only for ids missing from the list,
	 * as the fallback result.
	 */
	public boolean handleBleMessage(Message msg) {
		boolean result = true;

		// BLE message ids accepted in this mode
		switch (msg.what) {
		case 4320:
		case 4321:
		case 4322:

		case 4576:
		case 4578:

		case 4608:
		case 4609:
		case 4610:
		case 4624:
		case 4625:
		case 4626:
		case 4627:
		case 4628:
		case 4629:
		case 4630:
		case 4633:
		case 4688:
		case 4694:
		case 4695:
		case 4696:
		case 4832:
		case 4848:

		case 4880:
		case 4881:
		case 4882:
		case 4883:
		case 4884:
		case 4885:
		case 4886:
		case 4888:
		case 4891:
		case 4892:
			break;
		default:
			// An unlisted id is still accepted when the base class treats it as common, and the
			// logged text ends with that true or false result.
			result = super.isCommonMessage(msg);
			log("[Warning] Message 0x" + Integer.toHexString(msg.what)
					+ " does not be handled (" + result, 1);
		}
		return result;
	}

	/**
	 * Reached from routeWifiMessage only when the type is 0; a reply goes out only for the four
	 * listed ids, so an unknown id gets no answer.
	 */
	private boolean handleWifiSwitchMode(Message msg) {

		Message reply = buildReply(msg);

		boolean handled = true;

		switch (msg.what) {
		case 8208:
			log("----- receive COMMAND_SWITCH_IDLE_MODE--------------------");

			// Each of the three switch ids sets the same host state 10 before replying, so the
			// host state is updated before the sender is used.
			host.setState(10);
			host.sender.send(reply);
			break;
		case 8209:
			log("-----Receive message COMMAND_SWITCH_GENERAL_PREVIEW_MODE---------");

			host.setState(10);
			host.sender.send(reply);
			break;
		case 8210:
			log("-----Receive message COMMAND_SWITCH_VIDEO_PREVIEW_MODE---------");

			host.setState(10);
			host.sender.send(reply);

			break;
		// Updates the camera from the message, sets camera state 6 and host state 10, then
		// attaches a text description to the reply before sending it.
		case 8241:
			MessageConverter converter = new MessageConverter(msg);
			host.camera.update(msg);
			host.camera.setState(6);
			host.setState(10);
			reply.obj = describe("video preview do record");
			host.sender.send(reply);
			break;
		// No reply is built into a send here, so the caller sees only the false result.
		default:
			log("[WARNING]----Message 0x" + Integer.toHexString(msg.what)
					+ " does't be handled", 1);
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Reached only for type 768; each listed id just logs its name and changes no setting.
	 */
	private boolean handleWifiSetting(Message msg) {
		MessageConverter converter = new MessageConverter(msg);
		Message reply = buildReply(msg);

		boolean handled = true;

		switch (msg.what) {
		case 8961:
			log("-----AbilityWiFiMsg.SET_WIFIAP_SSID_NAME-------------------------");
			break;
		case 8962:
			log("-----AbilityWiFiMsg.SET_WIFIAP_PASSWORD--------------------------");
			break;
		case 8976:
			log("-----AbilityWiFiMsg.SET_DEVICE_NAME-------------------------------");
			break;
		case 8977:
			log("-----AbilityWiFiMsg.SET_PHOTO_RESOLUTION--------------------------");
			break;
		case 8978:
			log("-----AbilityWiFiMsg.SET_VIDEO_RESOLUTION--------------------------");
			break;
		case 8980:
			log("-----AbilityWiFiMsg.SET_EXPOSURE_VALUE----------------------------");
			break;
		case 8981:
			log("-----AbilityWiFiMsg.SET_SHUTTER_TIME------------------------------");
			break;
		case 8982:
			log("-----AbilityWiFiMsg.SET_ISO---------------------------------------");
			break;
		case 8984:
			log("-----AbilityWiFiMsg.SET_EFFECT_FILTER-----------------------------");
			break;
		case 8985:
			log("-----AbilityWiFiMsg.SET_SOUND_VOLUME------------------------------");
			break;
		case 8987:
			log("-----AbilityWiFiMsg.SET_WDR---------------------------------------");
			break;
		case 8988:
			log("-----AbilityWiFiMsg.SET_SHUTTER_SOUND-----------------------------");
			break;
		case 8989:
			log("-----AbilityWiFiMsg.SET_PIP------------------------------");
			break;
		case 8990:
			log("-----AbilityWiFiMsg.SET_MAIN_SCREEN_SOURCE------------------------------");
			break;
		case 8991:
			log("-----AbilityWiFiMsg.SET_SELFTIMER------------------------------");
			break;
		default:
			log("[WARNING]----Message 0x" + Integer.toHexString(msg.what)
					+ " does't be handled", 1);
			handled = false;
			break;
		}
		// The reply is sent after the switch for every id, including unknown ones that make the
		// method return false.
		host.sender.send(reply);
		return handled;
	}

	/**
	 * Reached only for type 512; like the setting handler it logs the listed ids and always sends
	 * the reply afterwards.
	 */
	private boolean handleWifiQuery(Message msg) {
		MessageConverter converter = new MessageConverter(msg);
		Message reply = buildReply(msg);

		boolean handled = true;
		switch (msg.what) {
		case 8704:
			log("-----AbilityWiFiMsg.GET_ALL_SETTING---------------------------------------");
			break;
		case 8705:
			log("-----AbilityWiFiMsg.GET_WIFIAP_PASSWORD-----------------------------------");
			break;
		case 8706:
			log("-----AbilityWiFiMsg.GET_WIFIAP_SSID_NAME----------------------------------");
			break;
		case 8720:
			log("-----AbilityWiFiMsg.GET_DEVICE_NAME---------------------------------------");
			break;

		case 8792:
			log("-----AbilityWiFiMsg.GET_FIRMWARE_VERSION----------------------------------");
			break;
		case 8928:
			log("-----AbilityWiFiMsg.GET_STORAGE_INFO-------------------------------------");
			break;
		case 8784:
			log("-----AbilityWiFiMsg.GET_BATTERY_LEVEL-------------------------------------");
			break;
		case 8785:
			log("-----AbilityWiFiMsg.GET_MEDIA_INFO-------------------------------------");
			break;

		case 8786:
			log("-----AbilityWiFiMsg.GET_CAPTURE_REMAIN_NUMBER-------------------------------------");
			break;
		case 8787:
			log("-----AbilityWiFiMsg.GET_VIDEO_REMAIN_SECONDS-------------------------------------");
			break;
		case 8788:
			log("-----AbilityWiFiMsg.GET_CURRENT_RECORDING_TIME-------------------------------------");
			break;
		case 8789:
			log("-----AbilityWiFiMsg.GET_FILE_TOTAL_NUMBER-------------------------------------");
			break;
		default:
			log("[WARNING]----Message 0x" + Integer.toHexString(msg.what)
					+ " does't be handled", 1);
			handled = false;
			break;
		}
		host.sender.send(reply);
		return handled;
	}

	/**
	 * Only 4321 also changes host state to 10; 4320 and 4322 reply without any state change.
	 */
	private boolean handleBleCommand(Message msg) {
		Message reply = buildReply(msg);
		boolean handled = true;
		switch (msg.what) {
		case 4320:
			log("-----AbilityBLEMsg.COMMAND_EXECHANGE_INFORMATION-----------------");
			host.sender.send(reply);
			break;
		case 4321:
			log("-----AbilityBLEMsg.COMMAND_CONTROL_CAMERA_WIFI-------------------");
			host.setState(10);
			host.sender.send(reply);
			break;
		case 4322:
			log("-----AbilityBLEMsg.COMMAND_EXCHANGE_WFD_INFORMATION-----------------");
			host.sender.send(reply);
			break;
		// An unknown command id is logged but gets no reply, unlike the query and setting
		// handlers.
		default:
			log("[WARNING]----BleCmdProcess Message 0x" + Integer.toHexString(msg.what)
					+ " does't be handled", 1);
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Events get no reply at all; the two listed ids pass the converted message data to
	 * host.infoReceiver.
	 */
	private boolean handleBleEvent(Message msg) {
		MessageConverter converter = new MessageConverter(msg);

		boolean handled = true;
		switch (msg.what) {
		case 4576:
			log("-----AbilityBLEMsg.EVENT_EXCHANGE_INFORMATION_DONE----------------");
			host.infoReceiver.onInfo(converter.getData());
			break;
		case 4578:
			log("-----AbilityBLEMsg.EVENT_EXCHANGE_WFD_INFORMATION_DONE----------------");
			host.infoReceiver.onInfo(converter.getData());
			break;
		default:
			log("[WARNING]----Message 0x" + Integer.toHexString(msg.what)
					+ " does't be handled", 1);
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Reached only for type 512; the reply is sent for every id after the switch, even when the
	 * method returns false.
	 */
	private boolean handleBleQuery(Message msg) {
		MessageConverter converter = new MessageConverter(msg);
		Message reply = buildReply(msg);
		boolean handled = true;

		switch (msg.what) {
		case 4608:
			log("-----AbilityBLEMsg.GET_ALL_SETTING---------------------------------------");
			break;
		case 4609:
			log("-----AbilityBLEMsg.GET_WIFIAP_PASSWORD-----------------------------------");
			break;
		case 4610:
			log("-----AbilityBLEMsg.GET_WIFIAP_SSID_NAME----------------------------------");
			break;
		case 4624:
			log("-----AbilityBLEMsg.GET_DEVICE_NAME---------------------------------------");
			break;
		case 4832:
			log("-----AbilityBLEMsg.GET_STORAGE_INFO----------------------------------");
			break;
		case 4696:
			log("-----AbilityBLEMsg.GET_FIRMWARE_VERSION----------------------------------");
			break;
		case 4688:
			log("-----AbilityBLEMsg.GET_BATTERY_LEVEL-------------------------------------");
			break;
		case 4633:
			log("-----AbilityBLEMsg.GET_WDR-----------------------------------------------");
			break;
		case 4848:
			log("-----AbilityBLEMsg.GET_BT_PUBLIC_MAC_ADDRESS-----------------------------");
			break;
		case 4694:
			log("-----AbilityBLEMsg.GET_CAMERA_STATUS-------------------------------------");
			break;
		case 4695:
			log("-----AbilityBLEMsg.GET_CARD_STATUS---------------------------------------");
			break;
		case 4628:
			log("-----AbilityBLEMsg.GET_EXPOSURE_VALUE------------------------------------");
			break;
		case 4630:
			log("-----AbilityBLEMsg.GET_ISO-----------------------------------------------");
			break;
		case 4625:
			log("-----AbilityBLEMsg.GET_PHOTO_RESOLUTION----------------------------------");
			break;
		case 4629:
			log("-----AbilityBLEMsg.GET_SHUTTER_TIME--------------------------------------");
			break;
		case 4626:
			log("-----AbilityBLEMsg.GET_VIDEO_RESOLUTION----------------------------------");
			break;
		case 4627:
			log("-----AbilityBLEMsg.GET_WHITE_BALANCE-------------------------------------");
			break;
		default:
			handled = false;
			log("[WARNING]----Message 0x" + Integer.toHexString(msg.what)
					+ " does't be handled", 1);
		}
		host.sender.send(reply);
		return handled;
	}

	/**
	 * Reached only for type 768; like the query handler, listed ids are logged and every id gets a
	 * reply.
	 */
	private boolean handleBleSetting(Message msg) {

		MessageConverter converter = new MessageConverter(msg);
		Message reply = buildReply(msg);

		boolean handled = true;

		switch (msg.what) {
		case 4880:
			log("-----AbilityBLEMsg.SET_DEVICE_NAME-------------------------------");
			break;
		case 4881:
			log("-----AbilityBLEMsg.SET_PHOTO_RESOLUTION--------------------------");
			break;
		case 4882:
			log("-----AbilityBLEMsg.SET_VIDEO_RESOLUTION--------------------------");
			break;

		case 4883:
			log("-----AbilityBLEMsg.SET_WHITE_BALANCE-----------------------------");
			break;
		case 4884:
			log("-----AbilityBLEMsg.SET_EXPOSURE_VALUE----------------------------");
			break;
		case 4885:
			log("-----AbilityBLEMsg.SET_SHUTTER_TIME------------------------------");
			break;
		case 4886:
			log("-----AbilityBLEMsg.SET_ISO---------------------------------------");
			break;
		case 4891:
			log("-----AbilityBLEMsg.SET_WDR---------------------------------------");
			break;
		case 4892:
			log("-----AbilityBLEMsg.SET_SHUTTER_SOUND-----------------------------");
			break;
		case 4888:
			log("-----AbilityBLEMsg.SET_EFFECT_FILTER-----------------------------");
			break;
		default:
			handled = false;
			log("[WARNING]----Message 0x" + Integer.toHexString(msg.what)
					+ " does't be handled", 1);
		}
		host.sender.send(reply);
		return handled;
	}

	/**
	 * The WiFi path has no case for type 256, so any such type falls into the default and returns
	 * false.
	 */
	private boolean routeWifiMessage(Message msg) {
		boolean handled = false;
		int type = RemoteMessages.getType(msg.what);
		switch (type) {
		case 0:
			handled = handleWifiSwitchMode(msg);
			break;
		case 512:
			handled = handleWifiQuery(msg);
			break;
		case 768:
			handled = handleWifiSetting(msg);
			break;
		// An unknown type is logged at level 0 and leaves handled false, so no handler runs and
		// nothing is sent.
		default:
			log("[ERROR] the message 0x" + Integer.toHexString(msg.what)
					+ " is wrong type", 0);
			break;
		}
		return handled;
	}

	/**
	 * Same split as routeWifiMessage with one more branch: type 256 goes to handleBleEvent.
	 */
	private boolean routeBleMessage(Message msg) {
		boolean handled = false;
		int type = RemoteMessages.getType(msg.what);
		switch (type) {
		case 0:
			handled = handleBleCommand(msg);
			break;
		case 256:
			handled = handleBleEvent(msg);
			break;
		case 512:
			handled = handleBleQuery(msg);
			break;
		case 768:
			handled = handleBleSetting(msg);
			break;
		// As on the WiFi path, an unknown type sends nothing and returns false.
		default:
			log("[ERROR] the message 0x" + Integer.toHexString(msg.what)
					+ " is wrong type", 0);
			break;
		}
		return handled;

	}

}
