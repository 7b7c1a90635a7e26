/*
 * Turns remote camera-setting messages into CGI config requests and turns the XML replies into
 * protocol responses. processMessage reads the code from msg.what and converts the message into a
 * command. For each known code it builds either a cgi_cfget query or a cgi_cfset section with
 * parameters, sends it through the inherited sender, and reads the rst result code, plus any
 * returned values, from the Document. The response goes to the callback carried in msg.obj only
 * when a case built one; codes that are only logged, unknown codes and thrown exceptions produce
 * no callback.
 */
package app.camera.settings;

import android.os.Message;
import android.util.Log;
import app.ability.MessageConverter;
import app.ability.Protocol;
import ability.message.RemoteMessages;
import ability.events.ResponseCallbacks;
import app.wifi.control.WifiXmlProcess;
import java.io.IOException;
import org.w3c.dom.Document;

/**
 * The config handler for camera wifi.
 */
public class WifiConfigHandler extends CameraOptionTable {

    /**
     * The constructor.
     * @param sender The messager.
     */
    public WifiConfigHandler(WifiXmlProcess sender) {
        // The WifiXmlProcess is handed to CameraOptionTable; this class declares no fields of its
        // own, so all per-message state lives in processMessage's locals.
        super(sender);
    }

    /**
     * Always returns true, whether the code was handled, only logged or unknown, so the return
     * value does not signal success; the outcome reaches the caller only through rst in the
     * response, if one is built.
     */
    @Override
    public boolean processMessage(Message msg) throws IOException {
        // Conversion runs for every message before the switch, including get codes and unhandled
        // ones; set cases then downcast the result to the command type they expect, so a command
        // of another type throws ClassCastException before any request is sent.
        RemoteMessages.CommandMessage cmd = MessageConverter.convert(msg);
        // msg.obj is cast up front for every code, so it must hold a ResponseCallbacks.Callback or
        // null even for messages that never produce a response; any other object throws
        // ClassCastException here.
        ResponseCallbacks.Callback callback = (ResponseCallbacks.Callback) msg.obj;
        // Stays null unless a case assigns it; the null check after the switch decides whether the
        // callback fires at all.
        RemoteMessages.Response rsp = null;
        CgiRequest xmlReq;
        Document doc;
        int rst;

        // The code is logged in hex, so 270882 appears as 0x42222.
        log("WiFiXMLProcess Configs :0x" + Integer.toHexString(msg.what), Log.INFO);

        // Each case is wrapped in braces so it can declare its own setCmd, section and parsed
        // locals without clashing with the same names in other cases.
        switch (msg.what) {
        case 270882: { // GET_WLAN_SSID_NAME
            // A get query names the config key with an empty value; the current setting is read
            // back from the reply's val element.
            xmlReq = new CgiRequest("cgi_cfget");
            xmlReq.param("cf_apmode_ssid", "");

            log(" == RemoteWifiMsgDef.GET_WLAN_SSID_NAME == ", Log.INFO);
            // If sending throws IOException it propagates out of processMessage, so the callback
            // below is never reached for this message.
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            // The response is created from rst first and its ssidValue filled in afterwards; rsp
            // already refers to the same object, so the value set on the next lines is what the
            // callback sees.
            Protocol.SsidResponse ssidRsp = new Protocol.SsidResponse(rst);
            rsp = ssidRsp;
            ssidRsp.ssidValue = XmlUtil.getValue(doc, "val");
            break;
        }
        case 270883: { // SET_WLAN_SSID_NAME
            Protocol.SsidCommand setCmd = (Protocol.SsidCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            // A set request opens a section named after the config key and puts the new value in
            // its val parameter.
            xmlReq.section("cf_apmode_ssid")
                  .param("val", setCmd.getValue());

            log(" == RemoteWifiMsgDef.SET_WLAN_SSID_NAME == ", Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.SsidSetResponse(rst);
            break;
        }
        case 270884: { // GET_WLAN_PASSWORD
            xmlReq = new CgiRequest("cgi_cfget");
            xmlReq.param("cf_apmode_encrypt_key", "");

            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            // Same pattern as the SSID query: rst builds the response, then pswdValue is filled
            // from val on the same object rsp points to.
            Protocol.PasswordResponse pswdRsp = new Protocol.PasswordResponse(rst);
            rsp = pswdRsp;
            pswdRsp.pswdValue = XmlUtil.getValue(doc, "val");
            // Logged only after the reply is parsed, so a send that throws leaves no log line for
            // this query.
            log(" == RemoteWifiMsgDef.GET_WLAN_PASSWORD == ", Log.INFO);
            break;
        }
        case 270885: { // SET_WLAN_PASSWORD
            Protocol.PasswordCommand setCmd = (Protocol.PasswordCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_apmode_encrypt_key")
                  .param("val", setCmd.getValue());

            log("==RemoteWifiMsgDef.SET_WLAN_PASSWORD == ", Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.PasswordSetResponse(rst);
            break;
        }

        case 270894: { // CONFIG_SET_SELF_TIMER
            xmlReq = new CgiRequest("cgi_cfset");
            Protocol.SelfTimerCommand setCmd = (Protocol.SelfTimerCommand) cmd;
            CgiRequest section = xmlReq
                .section("cf_selftimer");
            // selftimer_total is a 0/1 switch derived from the value: 0 sends total "0" and value
            // "0", while 10 sends total "1" and value "10"; any nonzero value, negative included,
            // gives "1".
            if (setCmd.getValue() == 0) {
                section.param("selftimer_total", "0");
            } else {
                section.param("selftimer_total", "1");
            }
            section.param("selftimer_value", Integer.toString(setCmd.getValue()));

            log(" == RemoteWifiMsgDef.CONFIG_SET_SELF_TIMER == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.SelfTimerResponse(rst);
            break;
        }
        case 270895: { // CONFIG_GET_SELF_TIMER
            // No request is sent and rsp stays null, so the sender of this message never receives
            // a callback.
            log(" == RemoteWifiMsgDef.CONFIG_GET_SELF_TIMER no implement  == ", Log.INFO);
            break;
        }
        case 270902: { // SET_WHITE_BALANCE
            Protocol.SharpnessCommand setCmd = (Protocol.SharpnessCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_white_balance")
                  .param("val", formatSharpness(setCmd.getValue()));

            log(" == RemoteWifiMsgDef.SET_WHITE_BALANCE == ", Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.SharpnessResponse(rst);
            break;
        }
        case 270904: { // SET_ISO
            Protocol.IsoCommand setCmd = (Protocol.IsoCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_iso")
                  .param("val", formatIso(setCmd.getValue()));

            log(" == RemoteWifiMsgDef.SET_ISO == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.IsoResponse(rst);
            break;
        }
        case 270851: { // SET_EVB
            Protocol.ContrastCommand setCmd = (Protocol.ContrastCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_evb")
                  .param("val", String.valueOf(setCmd.getValue()));

            log(" == RemoteWifiMsgDef.SET_EVB == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.ContrastResponse(rst);
            break;
        }
        case 270934: { // SET_EFFECT_FILTER
            Protocol.SaturationCommand setCmd = (Protocol.SaturationCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_effect_filter")
                  .param("val", formatFilter(setCmd.getValue()));

            log(" == RemoteWifiMsgDef.SET_EFFECT_FILTER == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.SaturationResponse(rst);
            break;
        }
        case 270935: { // GET_EFFECT_FILTER
            xmlReq = new CgiRequest("cgi_cfget");
            xmlReq.param("cf_effect_filter", "");

            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            // The filter name is turned into its number.
            int filter = parseFilter(XmlUtil.getValue(doc, "val"));
            // Unlike the set responses, this one carries the parsed filter number alongside rst.
            rsp = new Protocol.EffectFilterResponse(rst, filter);

            log(" == RemoteWifiMsgDef.GET_EFFECT_FILTER == " + filter, Log.INFO);
            break;
        }
        case 270936: { // SET_SHUTTER_TIME, only logged
            // Neither this code nor the aperture code below builds a request or a response, so
            // both finish without a callback.
            log(" == RemoteWifiMsgDef.SET_SHUTTER_TIME == ", Log.INFO);
            break;
        }
        case 270938: { // SET_APERTURE, only logged
            log(" == RemoteWifiMsgDef.SET_APERTURE == ", Log.INFO);
            break;
        }
        case 270932: { // SET_WDR
            Protocol.WdrCommand setCmd = (Protocol.WdrCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_wdr")
                  .param("switch", setCmd.getValue() ? "on" : "off");

            log(" == RemoteWifiMsgDef.SET_WDR == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.WdrResponse(rst);
            break;
        }
        case 270922: { // SET_CAMERA_DEVICE_NAME
            Protocol.CameraDeviceNameCommand setCmd = (Protocol.CameraDeviceNameCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_dsc_customize_name")
                  .param("val", setCmd.getValue());

            log(" == RemoteWifiMsgDef.SET_CAMERA_DEVICE_NAME == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.CameraDeviceNameResponse(rst);
            break;
        }
        case 270855: { // SET_VIDEO_RESOLUTION
            Protocol.VideoResolutionCommand setCmd = (Protocol.VideoResolutionCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            // All four video parameters go in one section of one request, so the command must
            // supply format, resolution, ratio and fps together; each passes through its own
            // formatter.
            CgiRequest section = xmlReq.section("cf_video_setting");
            section.param("format", formatVideoFormat(setCmd.getFormat()));
            section.param("resolution", formatVideoResolution(setCmd.getResolution()));
            section.param("ratio", formatAspectRatio(setCmd.getRatio()));
            section.param("fps", formatFrameRate(setCmd.getFps()));

            log(" == RemoteWifiMsgDef.SET_VIDEO_RESOLUTION ==  FM: " + setCmd.getFormat() + " VQ: "
                        + setCmd.getResolution() + " VR: " + setCmd.getRatio() + " VF: "
                        + setCmd.getFps(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.VideoResolutionResponse(rst);
            break;
        }

        case 270853: { // SET_PHOTO_RESOLUTION
            Protocol.PhotoResolutionCommand setCmd = (Protocol.PhotoResolutionCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            // The value is sent as its String.valueOf text in the cf2_photo_resolution section.
            xmlReq.section("cf2_photo_resolution")
                  .param("val", String.valueOf(setCmd.getValue()));

            log("==RemoteWifiMsgDef.SET_PHOTO_RESOLUTION == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.PhotoResolutionResponse(rst);
            break;
        }

        case 270951: { // CONFIG_SET_BROADCAST_RESOLUTION
            Protocol.BroadcastResolutionCommand setCmd = (Protocol.BroadcastResolutionCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            CgiRequest section = xmlReq.section("cf_broadcast_resolution");
            // Both the app and camera resolutions go into one section through formatResolution;
            // the two log lines call formatResolution again only to print them.
            section.param("app_broadcast_resolution", formatResolution(setCmd.getAppResolution()));
            section.param("camera_broadcast_resolution",
                    formatResolution(setCmd.getCameraResolution()));
            log("==RemoteWifiMsgDef.CONFIG_SET_BROADCAST_RESOLUTION == "
                        + formatResolution(setCmd.getAppResolution()), Log.INFO);
            log("==RemoteWifiMsgDef.CONFIG_SET_BROADCAST_RESOLUTION == "
                        + formatResolution(setCmd.getCameraResolution()), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.BroadcastResolutionResponse(rst);
            break;
        }

        case 270952: { // CONFIG_GET_BROADCAST_RESOLUTION
            xmlReq = new CgiRequest("cgi_cfget");
            xmlReq.param("cf_broadcast_resolution", "");

            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            // Both resolutions come from the same reply document, read from their own elements
            // rather than val, and each is parsed into an int for the response.
            int appBroadcastResolution = parseResolution(
                    XmlUtil.getValue(doc, "app_broadcast_resolution"));
            int cameraBroadcastResolution = parseResolution(
                    XmlUtil.getValue(doc, "camera_broadcast_resolution"));
            rsp = new Protocol.BroadcastResolutionGetResponse(rst, appBroadcastResolution,
                   cameraBroadcastResolution);

            // This log reads the raw app value from the document a second time; the camera value
            // is not logged.
            log(" == RemoteWifiMsgDef.CONFIG_GET_BROADCAST_RESOLUTION == "
                        + XmlUtil.getValue(doc, "app_broadcast_resolution"), Log.INFO);

            break;
        }

        case 270859: { // SET_TIMELAPSE_INTERVAL_TIME
            Protocol.TimelapseIntervalCommand setCmd = (Protocol.TimelapseIntervalCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            // Integer.toString sends the interval as decimal text, so 5 is sent as "5".
            xmlReq.section("cf_interval_rec_interval_time")
                  .param("val", Integer.toString(setCmd.getValue()));

            log(" == RemoteWifiMsgDef.SET_TIMELAPSE_INTERVAL_TIME == " + setCmd.getValue(),
                    Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.TimelapseIntervalResponse(rst);
            break;
        }
        case 270865: { // SET_SOUND_VOLUME
            Protocol.SoundVolumeCommand setCmd = (Protocol.SoundVolumeCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            // The volume value is passed straight into val with no conversion.
            xmlReq.section("cf_sound")
                  .param("val", setCmd.getValue());

            log(" == RemoteWifiMsgDef.SET_SOUND_VOLUME == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.SoundVolumeResponse(rst);
            break;
        }
        case 270940: { // SET_SHUTTER_SOUND
            Protocol.ShutterSoundCommand setCmd = (Protocol.ShutterSoundCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_shutter_sound")
                  .param("val", setCmd.getValue() ? "on" : "off");

            log("==RemoteWifiMsgDef.SET_SHUTTER_SOUND == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.ShutterSoundResponse(rst);
            break;
        }

        case 270849: { // CONFIG_SET_MODE
            RemoteMessages.ModeSwitchCommand setCmd = (RemoteMessages.ModeSwitchCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            // The mode section holds the mode parameter directly, and type is opened inside it, so
            // photo_type, video_type and liveview_enable are nested one level below mode.
            CgiRequest mode = xmlReq.section("cf2_mode_switch");

            log(" == RemoteWifiMsgDef.CONFIG_SET_MODE == :" + formatSourceApp(setCmd.getMode()),
                    0);
            mode.param("mode", formatSourceApp(setCmd.getMode()));

            CgiRequest type = mode.section("type");
            log(" == RemoteWifiMsgDef.CONFIG_SET_MODE == P:" + setCmd.getPhotoType() + " V:"
                    + setCmd.getVideoType() + " L:" + setCmd.isLiveViewEnabled(), Log.INFO);

            type.param("photo_type", formatPhotoMode(setCmd.getPhotoType()));
            type.param("video_type", formatVideoMode(setCmd.getVideoType()));
            type.param("liveview_enable", setCmd.isLiveViewEnabled() ? "on" : "off");

            // When live view is on, the same command object is also cast to
            // Protocol.LiveViewCommand, so it must be both types or ClassCastException is thrown.
            // LiveViewConfig is updated before the request is sent, so the update stays in place
            // even if sending throws or rst reports failure.
            if (setCmd.isLiveViewEnabled()) {
                Protocol.LiveViewCommand livecmd = (Protocol.LiveViewCommand) cmd;
                LiveViewConfig.update(livecmd.getUrl());
            }
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            // The mode in the response is taken from the command, not read from the reply, so it
            // echoes what was requested whatever rst says.
            rsp = new Protocol.ModeResponse(rst, setCmd.getMode());
            break;
        }
        case 270944: { // CONFIG_SET_MAIN_SCREEN_SOURCE
            Protocol.MainScreenCommand setCmd = (Protocol.MainScreenCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_main_screen")
                  .param("val", formatCameraFacing(setCmd.getValue()));

            log("==RemoteWifiMsgDef.CONFIG_SET_MAIN_SCREEN_SOURCE == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.MainScreenResponse(rst);
            break;
        }

        case 270942: { // CONFIG_SET_PIP
            Protocol.PipModeCommand setCmd = (Protocol.PipModeCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_pip_mode")
                  .param("val", formatCameraPosition(setCmd.getValue()));

            log("==RemoteWifiMsgDef.CONFIG_SET_PIP == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.PipModeResponse(rst);
            break;
        }

        case 270949: { // CONFIG_SET_CAMERA_BROADCAST_SETTING
            Protocol.BroadcastSettingCommand setCmd = (Protocol.BroadcastSettingCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_camera_broadcast_setting")
                  .param("url", setCmd.getValue());

            log("==RemoteWifiMsgDef.CONFIG_SET_CAMERA_BROADCAST_SETTING == " + setCmd.getValue(),
                    Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.BroadcastSettingResponse(rst);
            break;
        }

        case 270950: { // CONFIG_GET_CAMERA_BROADCAST_SETTING
            xmlReq = new CgiRequest("cgi_cfget");
            xmlReq.param("cf_camera_broadcast_setting", "");

            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            // Read from the url element rather than val, matching the parameter name the set case
            // uses.
            String broadcastUrl = XmlUtil.getValue(doc, "url");
            rsp = new Protocol.BroadcastSettingGetResponse(rst, broadcastUrl);

            log(" == RemoteWifiMsgDef.CONFIG_GET_CAMERA_BROADCAST_SETTING == " + broadcastUrl,
                    Log.INFO);
            break;
        }

        case 270947: { // CONFIG_SET_CONNECTION_TYPE
            Protocol.ConnectionTypeCommand setCmd = (Protocol.ConnectionTypeCommand) cmd;
            xmlReq = new CgiRequest("cgi_cfset");
            xmlReq.section("cf_camera_connection_type")
                  .param("val", formatNetworkType(setCmd.getValue()));

            log("==RemoteWifiMsgDef.CONFIG_SET_CONNECTION_TYPE == " + setCmd.getValue(), Log.INFO);
            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            rsp = new Protocol.ConnectionTypeResponse(rst);
            break;
        }

        case 270948: { // CONFIG_GET_CONNECTION_TYPE
            xmlReq = new CgiRequest("cgi_cfget");
            xmlReq.param("cf_camera_connection_type", "");

            doc = sender.sendRequest(xmlReq);
            rst = XmlUtil.getIntValue(doc, "rst");
            String val = XmlUtil.getValue(doc, "val");
            // The val text is parsed into the int passed to the response along with rst.
            int type = parseNetworkType(val);
            rsp = new Protocol.ConnectionTypeGetResponse(rst, type);

            log(" == RemoteWifiMsgDef.CONFIG_GET_CONNECTION_TYPE == " + type, Log.INFO);
            break;
        }


        default: {
            // Unknown codes are logged in hex and leave rsp null, so they get no callback even
            // though processMessage still returns true.
            log("Error!! message 0x" + Integer.toHexString(msg.what) + "not handled", 0);
            break;
        }
        }

        if (rsp != null) { // only messages that built a response report back
            // If msg.obj was null, this call throws NullPointerException for any case that built a
            // response.
            callback.onResponse(rsp);
        }

        // Reached for every code that did not throw, handled or not.
        return true;
    }
}
