/*
 * Fetches every camera setting in one request and hands the result to the caller.
 * handleGetAllSetting sends a cgi_all_settings request through the sender inherited from
 * CameraOptionTable and reads each field of the returned XML document with XmlUtil. It turns text
 * values into codes with the inherited parse helpers, fills an AllSettings object and passes it to
 * the Callback carried in msg.obj. WifiXmlProcess creates one instance and calls it for messages
 * in the all-settings group.
 */
package app.camera.settings;

import android.os.Message;

import java.io.IOException;

import org.w3c.dom.Document;

import app.ability.MessageConverter;
import app.ability.Protocol.AllSettings;
import ability.events.ResponseCallbacks.Callback;
import app.wifi.control.WifiXmlProcess;

public class GetAllSettingProcess extends CameraOptionTable {

	public GetAllSettingProcess(WifiXmlProcess process) {
		super(process);
	}

	/**
	 * For Get all setting
	 */
	public boolean handleGetAllSetting(Message msg) throws IOException {
		// The result is true whether or not the message matched. Any IOException that escapes here
		// is turned into a DisconnectEvent by WifiXmlProcess.dispatchMessage, and the callback is
		// not called in that case.
		boolean processState = true;
		MessageConverter msgConverter = new MessageConverter(msg);
		
		MessageConverter converter = new MessageConverter(msg.what);
		msgConverter.parse();

		// The cast runs before the message check, so msg.obj must be a Callback, or null, even for
		// messages that this method then rejects.
		Callback callback = (Callback) msg.obj;
		log("WiFiXMLProcess all setting received msg :0x" + Integer.toHexString(msg.what), 4);

		// Only this exact what value is served. Other values routed here by their group fall
		// through to the error log and still return true.
		if (msg.what == 271616) {
			log("==RemoteWifiMsgDef.GET_ALL_SETTING == ", 4);
			CgiRequest cgiRequest = new CgiRequest("cgi_all_settings");
			cgiRequest.addParameter("cs_settings", "");
			Document document = sender.sendRequest(cgiRequest);

			AllSettings allSettings = new AllSettings();

			// rst is read through getIntValue: a missing tag or null document gives 0, while a
			// non-numeric value throws NumberFormatException out of this method.
			allSettings.setResult(XmlUtil.getIntValue(document, "rst"));

			// Nested integer fields fall back to 0 when the element is missing or its text is not
			// a number, so a reported 0 and an absent setting look the same to the callback.
			allSettings.autoPowerOff = XmlUtil.getNestedIntValue(document, "cf_auto_power_off", "val");
			allSettings.photoResolution = XmlUtil.getNestedIntValue(document, "cf2_photo_resolution", "val");

			// 视频分辨率 = 各项解析之后按位“或”
			allSettings.videoRatio = parseAspectRatio(XmlUtil.getNestedValue(document, "cf_video_setting", "ratio"));
			allSettings.videoQuality = parseVideoResolution(XmlUtil.getNestedValue(document, "cf_video_setting", "resolution"));
			allSettings.videoFormat = parseVideoFormat(XmlUtil.getNestedValue(document, "cf_video_setting", "format"));
			allSettings.videoFps = parseFrameRate(XmlUtil.getNestedValue(document, "cf_video_setting", "fps"));
			// The four parsed video fields are merged with bitwise OR into one code. The parts can
			// only be told apart afterwards if each parser returns bits that do not overlap the
			// others'.
			allSettings.videoResolution =
					allSettings.videoRatio | allSettings.videoQuality | allSettings.videoFormat | allSettings.videoFps;

			allSettings.evb = XmlUtil.getNestedIntValue(document, "cf_evb", "val");
			allSettings.sound = XmlUtil.getNestedIntValue(document, "cf_sound", "val");
			allSettings.recIntervalTime = XmlUtil.getNestedIntValue(document, "cf_interval_rec_interval_time", "val");

			// The mode, photo type, video type and live-view flag all come from the first
			// cf2_mode_switch element, and each lookup searches the document again.
			allSettings.appMode = parseSourceApp(XmlUtil.getNestedValue(document, "cf2_mode_switch", "mode"));
			allSettings.photoType = parsePhotoMode(XmlUtil.getNestedValue(document, "cf2_mode_switch", "photo_type"));
			allSettings.videoType = parseVideoMode(XmlUtil.getNestedValue(document, "cf2_mode_switch", "video_type"));
			allSettings.liveviewEnable = isOn(XmlUtil.getNestedValue(document, "cf2_mode_switch", "liveview_enable"));
			// String fields such as the SSID and the custom name stay null when their tag is
			// missing or empty, unlike the integer fields.
			allSettings.apSsid = XmlUtil.getNestedValue(document, "cf_apmode_ssid", "val");
			
			allSettings.customizedString = XmlUtil.getNestedValue(document, "cf_dsc_customize_name", "val");
			allSettings.enableWdr = isOn(XmlUtil.getNestedValue(document, "cf_wdr", "switch"));
			allSettings.effectFilter = parseFilter(XmlUtil.getNestedValue(document, "cf_effect_filter", "val"));
			allSettings.pipType = parseCameraPosition(XmlUtil.getNestedValue(document, "cf_pip_mode", "val"));
			allSettings.mainScreen = parseCameraFacing(XmlUtil.getNestedValue(document, "cf_main_screen", "val"));
			allSettings.enableShutterSound = isOn(XmlUtil.getNestedValue(document, "cf_shutter_sound", "val"));
			allSettings.isoType = parseIso(XmlUtil.getNestedValue(document, "cf_iso", "val"));

			allSettings.selfTimerTotal = XmlUtil.getNestedIntValue(document, "cf_selftimer", "selftimer_total");
			allSettings.selfTimerType = XmlUtil.getNestedIntValue(document, "cf_selftimer", "selftimer_value");
			allSettings.whiteBalance = parseSharpness(XmlUtil.getNestedValue(document, "cf_white_balance", "val"));
			// The connection manager reads these values under its own names.
			allSettings.deviceName = allSettings.customizedString;
			// These copies must stay after the parse lines: moved above them, they would copy the
			// values AllSettings starts with instead of the parsed ones.
			allSettings.wdrEnabled = allSettings.enableWdr;
			allSettings.soundType = allSettings.sound;
			allSettings.soundEnabled = allSettings.enableShutterSound;
			allSettings.liveModeFlag1 = allSettings.photoType;
			allSettings.liveModeFlag2 = allSettings.videoType;
			allSettings.liveViewMode = allSettings.evb;
			allSettings.liveViewCount = allSettings.whiteBalance;
			allSettings.liveViewDelay = allSettings.effectFilter;
			log("get all setting:", 4);
			log("videoResolution as 0x" + Integer.toHexString(allSettings.videoResolution), 4);
			log("VIDEO_RESOLUTION_960P_30_2_1 : 0x" + Integer.toHexString(562), 4);
            log("VIDEO_RESOLUTION_1920P_30_2_1 : 0x" + Integer.toHexString(578), 4);
			log("VIDEO_RESOLUTION_960P_30_2_1 : 0x" + Integer.toHexString(562), 4);
			log("photoResolution:" + allSettings.photoResolution, 4);
			log("videoRatio:" + allSettings.videoRatio, 4);
			log("videoFormat:" + allSettings.videoFormat, 4);
			log("videoQuality:" + allSettings.videoQuality, 4);
			log("videoFps:" + allSettings.videoFps, 4);
			log("recIntervalTime:" + allSettings.recIntervalTime, 4);
			log("appMode:" + allSettings.appMode, 4);
			log("photoType:" + allSettings.photoType, 4);
			log("videoType:" + allSettings.videoType, 4);
			log("liveviewEnable:" + allSettings.liveviewEnable, 4);
			log("evb:" + allSettings.evb, 4);
			log("sound:" + allSettings.sound, 4);
			log("autoPowerOff:" + allSettings.autoPowerOff, 4);
			log("apSsid:" + allSettings.apSsid, 4);
			log("cutomizedString:" + allSettings.customizedString, 4);
			log("enableWdr:" + allSettings.enableWdr, 4);
			log("effectFilter:" + allSettings.effectFilter, 4);
			log("pipType:" + allSettings.pipType, 4);
			log("mainScreen:" + allSettings.mainScreen, 4);
			log("enableShutterSound:" + allSettings.enableShutterSound, 4);
			log("isoType:" + allSettings.isoType, 4);
			log("selfTimerType:" + allSettings.selfTimerType, 4);
			log("whiteBalance:" + allSettings.whiteBalance, 4);

			// The callback runs on the calling thread, after every field has been set.
			callback.onResponse(allSettings);

		} else {
			log("Error!! message 0x" + Integer.toHexString(msg.what) + "not handled", 0);
		}
		return processState;
	}

}
