/*
 * Drives the camera connection handshake and later camera control by reacting to two inputs:
 * handleEvent gets Response objects from the camera link, and handleRequest gets EventMessage
 * requests from the app. Most handled responses either send the next request through
 * AbilityInterface.sendMessage or post an EventMessage through EventBusHelper. Setup runs as a
 * chain. A BLE connect result leads to a device-info exchange, then a time sync, then either Wi-Fi
 * Direct (WFD) or access-point mode. The AP branch fetches SSID, then password, then inits and
 * joins Wi-Fi. The WFD branch inits WFD and connects by its address. The connectionCancelled flag
 * is checked before most outgoing steps. Static fields carry the wake-up flag and WFD address
 * between calls and between instances.
 */
package ui_Controller.connection;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import app.ability.AbilityInterface;
import app.ble.device.model.BleDevice;
import ability.message.ble.ApModeRequest;
import ability.message.ble.DeviceInfoRequest;
import ability.message.ble.ExchangeResponse;
import ability.message.ble.MacResponse;
import ability.message.ble.PasswordRequest;
import ability.message.ble.PasswordResponse;
import ability.message.ble.SsidRequest;
import ability.message.ble.SsidResponse;
import ability.message.ble.TimeSyncRequest;
import ability.message.ble.WfdConnectRequest;
import ability.message.ble.WfdModeRequest;
import ability.message.ble.WfdStatusResponse;
import app.ability.Protocol.AllSettings;
import ability.message.protocol.BroadcastResolutionGet;
import ability.message.protocol.BroadcastResolutionSet;
import ability.message.protocol.BroadcastResolutionSetValue;
import ability.message.protocol.DisconnectReason;
import ability.message.protocol.FwFileRequest;
import ability.message.protocol.FwUpdateCheck;
import ability.message.protocol.FwUpdateStart;
import ability.message.protocol.InternetCapability;
import ability.message.protocol.RtmpRequest;
import ability.message.protocol.ScanResults;
import ability.message.protocol.SentSize;
import ability.message.protocol.SessionOpenRequest;
import ability.message.protocol.StationConnectResult;
import ability.message.protocol.WifiCapability;
import ability.message.protocol.WifiDisconnectAp;
import ability.message.protocol.WifiScanStart;
import ability.message.RemoteMessages.Response;
import ability.message.status.BleConnectRequest;
import ability.message.status.BleDeinitRequest;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import ability.message.status.BleScanStopRequest;
import ability.message.status.BleScanUpdate;
import ability.message.status.DscMacRequest;
import ability.message.status.WfdInitEvent;
import ability.message.status.WfdRequest;
import ability.message.status.WfdRequestAlt;
import ability.message.status.WifiConnectWithTimeout;
import ability.message.status.WifiInitRequest;
import ui_Controller.UI_CameraConnection.model.ProgressMessage;
import ui_Controller.UI_LiveView.callbacks.LiveViewModeManager;
import ui_Controller.UI_LiveView.callbacks.LiveViewState;
import ui_Controller.settings.CameraSession;
import ui_Controller.settings.ScreenSettings;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no link to the camera of its own. Every outbound message goes through the AbilityInterface
 * singleton, and every result goes out through EventBusHelper or the CameraSession, ScreenSettings
 * and LiveView singletons. Both handlers therefore depend on another part of the app calling them
 * with each response and request.
 */
public class CameraConnectionManager implements ConnectionObserver {
    /**
     * Passed as the tag of every Logger.print call made through log.
     */
    private static final String logTag = "ui_Controller.c.b.c";

    // Selects Wi-Fi Direct mode instead of access-point mode when the camera Wi-Fi is started
    private static boolean wifiDirectMode = true;

    /**
     * Reason from the most recent 8450 response. It starts at 0 and is never reset, so each 358 or
     * 371 disconnect reports whatever was stored last.
     */
    private int disconnectReason;

    /**
     * WFD address from the last 352 init event. Case 4591 reuses it to reconnect without another
     * init.
     */
    private static String wfdAddress;
    /**
     * Static, so one successful WFD init is shared by every instance of this class.
     */
    private static boolean wfdInitDone;

    /**
     * Set when a wake-up (297) succeeds. While it is set, scan updates (292) look only for the
     * session's own device. The next scan-stop result (293) clears it.
     */
    private static boolean wakeupPending;
    /**
     * Lower-cased camera MAC from case 4578. Static, so it is shared across instances.
     */
    private static String dscMacAddress;

    /**
     * Created on first use by getListeners, so it stays null until a setter runs.
     */
    private Listeners listeners = null;

    /**
     * Set or cleared only by request 12836. The handshake steps read it so they can stop instead
     * of sending their next request, and some steps send a mode-off request when it is set.
     */
    private boolean connectionCancelled = false;


    /**
     * Every call site passes 3, except the cancellation and MAC messages, which pass 0.
     */
    private void log(String message, int logLevel) {
        Logger.print(logTag, message, logLevel);
    }


    /**
     * Declares no methods. It only types the value that setMessageListener stores.
     */
    public interface MessageListener {
    }


    /**
     * Declares no methods. It only types the value that setStatusListener stores.
     */
    public interface StatusListener {
    }


    /**
     * Groups the three listener references so one lazily created object holds all of them.
     */
    private static class Listeners {
        protected ConnectionObserver.ConnectionState stateListener;
        protected MessageListener messageListener;
        protected StatusListener statusListener;
    }


    /**
     * Goes through getListeners, so the first setter call creates the holder.
     */
    public void setStateListener(ConnectionObserver.ConnectionState stateListener) {
        getListeners().stateListener = stateListener;
    }


    /**
     * Dispatches on getEventId. Several cases cast the response to a specific message class, so a
     * response whose id and class do not match throws ClassCastException. Ids with no case fall
     * through and do nothing. The early return statements skip only the rest of their case,
     * because no code follows the switch.
     */
    @Override
    public void handleEvent(Response response) {

        switch (response.getEventId()) {
            // The device-info exchange result. The firmware version is stored before the result is
            // checked, so it is kept even when the exchange reports failure.
            case 4576: {

                log("[Connection debug] AbilityBLEMsg.EVENT_EXCHANGE_INFORMATION_DONE", 3);

                ExchangeResponse exchangeInformationDone = (ExchangeResponse) response;

                String dscFwVersion = exchangeInformationDone.getFwVersion();

                log("[Connection debug] dscFwVersion: " + dscFwVersion, 3);

                // Stores the firmware version string through CameraSession.setAddress, despite
                // that setter's name.
                CameraSession.getInstance().setAddress(dscFwVersion);

                if (response.getResult() == 0) {
                    // The pattern produces 14 digits, from four-digit year down to seconds, in the
                    // device's default time zone. Locale.US keeps the digits ASCII whatever the
                    // phone's language.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

                    TimeSyncRequest timeSyncRequest = new TimeSyncRequest(timeFormat.format(new Date()));

                    // The return value of sendMessage is only logged. No case in this class
                    // retries a failed send.
                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(timeSyncRequest), 3);
                } else {
                    log("[Connection debug] AbilityBLEMsg.EVENT_EXCHANGE_INFORMATION_DONE WTF!!!", 3);
                }

                break;
            }

            case 289: {

                log("[Connection debug] AbilityCoreMsg.EVENT_BLE_INIT_DONE", 3);
                // Only posts 12817. Nothing else is sent from here.
                EventBusHelper.post(new EventMessage(12817));

                break;
            }

            case 290: {

                log("[Connection debug] AbilityCoreMsg.EVENT_BLE_DEINIT_DONE", 3);
                // Marks the session disconnected once BLE has been torn down.
                CameraSession.getInstance().setConnected(false);

                break;
            }

            // Reached on the AP branch after the camera's Wi-Fi is switched on. Success asks for
            // the SSID, which starts the SSID, password and Wi-Fi init chain.
            case 4577: {

                log("[Connection debug] AbilityCoreMsg.EVENT_CONTROL_CAMERA_WIFI_DONE", 3);

                if (response.getResult() == 0) {
                    log("[Connection debug] EventIdLoaderConnectionDef.BLE_GET_WIFI_SSID", 3);

                    // Returning here ends the AP chain. No SSID request is sent, so the later
                    // cases in the chain never fire.
                    if (connectionCancelled) return;

                    SsidRequest ssidRequest = new SsidRequest();

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(ssidRequest), 3);
                } else {
                    log("[Connection debug] AbilityBLEMsg.EVENT_CONTROL_CAMERA_WIFI_DONE WTF!!!", 3);
                }
                break;
            }

            // Copies the camera's settings into the app-side singletons. Most coded values go
            // through the lookup tables below, and unknown codes keep the old app value.
            case 8704: {

                log("[Connection debug] AbilityWiFiMsg.GET_ALL_SETTING_DONE", 3);


                // Fields are read directly off AllSettings. A different response class with this
                // id would throw on the cast.
                AllSettings allSettings = (AllSettings) response;

                String deviceName = allSettings.deviceName;
                log("[Connection debug] deviceName: " + deviceName, 3);

                int photoResolution = allSettings.photoResolution;
                log("[Connection debug] photoResolution: " + photoResolution, 3);

                // Only these three values change the photoSize. For example, 0x1D sets photoSize 1. Any
                // other value leaves the previous photoSize.
                switch (photoResolution) {
                    case 0x1C:
                        ScreenSettings.getInstance().setPhotoSize(2);
                        break;
                    case 0x1D:
                        ScreenSettings.getInstance().setPhotoSize(1);
                        break;
                    case 0x1F:
                        ScreenSettings.getInstance().setPhotoSize(0);
                        break;
                }

                int videoQuality = allSettings.videoQuality;
                log("[Connection debug] videoQuality: " + videoQuality, 3);

                // Only 64 gives videoSize 0. Every other value, 0 included, gives videoSize 1.
                if (videoQuality == 64) {
                    ScreenSettings.getInstance().setVideoSize(0);
                } else {
                    ScreenSettings.getInstance().setVideoSize(1);
                }

                int iso = allSettings.isoType;
                log("[Connection debug] isoType: " + iso, 3);

                // ISO values map in ascending order to iso 0 to 5. For example, 400 gives
                // iso 3. Unlisted values leave the iso unchanged.
                switch (iso) {
                    case 1: {
                        ScreenSettings.getInstance().setIso(0);
                        break;
                    }
                    case 100: {
                        ScreenSettings.getInstance().setIso(1);
                        break;
                    }
                    case 200: {
                        ScreenSettings.getInstance().setIso(2);
                        break;
                    }
                    case 400: {
                        ScreenSettings.getInstance().setIso(3);
                        break;
                    }
                    case 800: {
                        ScreenSettings.getInstance().setIso(4);
                        break;
                    }
                    case 1600: {
                        ScreenSettings.getInstance().setIso(5);
                        break;
                    }
                }

                int selfTimerType = allSettings.selfTimerType;
                log("[Connection debug] selfTimerType: " + selfTimerType, 3);

                // Timer values 0, 2, 5 and 10 map to selfTimer 0 to 3. For example, 5 gives
                // selfTimer 2. Other values leave it unchanged.
                switch (selfTimerType) {
                    case 0: {
                        ScreenSettings.getInstance().setSelfTimer(0);
                        break;
                    }
                    case 2: {
                        ScreenSettings.getInstance().setSelfTimer(1);
                        break;
                    }
                    case 5: {
                        ScreenSettings.getInstance().setSelfTimer(2);
                        break;
                    }
                    case 10: {
                        ScreenSettings.getInstance().setSelfTimer(3);
                        break;
                    }
                }

                int recIntervalTime = allSettings.recIntervalTime;
                log("[Connection debug] recIntervalTime: " + recIntervalTime, 3);

                // Interval values 5, 10, 30 and 60 map to timeLapseInterval 0 to 3. For example, 30 gives
                // timeLapseInterval 2. Other values leave it unchanged.
                switch (recIntervalTime) {
                    case 5: {
                        ScreenSettings.getInstance().setTimeLapseInterval(0);
                        break;
                    }
                    case 10: {
                        ScreenSettings.getInstance().setTimeLapseInterval(1);
                        break;
                    }
                    case 30: {
                        ScreenSettings.getInstance().setTimeLapseInterval(2);
                        break;
                    }
                    case 60: {
                        ScreenSettings.getInstance().setTimeLapseInterval(3);
                        break;
                    }
                }

                boolean wdr = allSettings.wdrEnabled;
                log("[Connection debug] wdr: " + wdr, 3);

                // The mapping is inverted: enabled gives wdr 0 and disabled gives wdr 1.
                if (wdr) {
                    ScreenSettings.getInstance().setWdr(0);
                } else {
                    ScreenSettings.getInstance().setWdr(1);
                }

                int sound = allSettings.soundType;
                // soundType is only logged. The shutterSound setting depends only on soundEnabled.
                log("[Connection debug] sound: " + sound, 3);

                if (allSettings.soundEnabled) {
                    ScreenSettings.getInstance().setShutterSound(0);
                } else {
                    ScreenSettings.getInstance().setShutterSound(1);
                }

                // The three live-view values are passed through unchanged, with no mapping. For
                // example, liveViewDelay 2 is passed to setFilter as 2.
                int liveViewMode = allSettings.liveViewMode;
                LiveViewState.getInstance().setExposure(liveViewMode);

                int liveViewDelay = allSettings.liveViewDelay;
                LiveViewState.getInstance().setFilter(liveViewDelay);

                int liveViewCount = allSettings.liveViewCount;
                LiveViewState.getInstance().setWhiteBalance(liveViewCount);

                int liveModeFlag1 = allSettings.liveModeFlag1;
                int liveModeFlag2 = allSettings.liveModeFlag2;

                // Only three flag pairs change the mode: (1,0) gives 0, (0,1) gives 1 and (3,0)
                // gives 3. Any other pair, such as (1,1) or (0,0), leaves the mode as it was. No
                // pair here sets mode 2.
                if (liveModeFlag1 == 1 && liveModeFlag2 == 0) {
                    LiveViewModeManager.getInstance().setMode(0);
                } else if (liveModeFlag1 == 0 && liveModeFlag2 == 1) {
                    LiveViewModeManager.getInstance().setMode(1);
                } else if (liveModeFlag1 == 3 && liveModeFlag2 == 0) {
                    LiveViewModeManager.getInstance().setMode(3);
                }

                // Posted only after every setter above has run, so listeners reading the
                // singletons see the new values.
                EventBusHelper.post(new EventMessage(12866));

                break;
            }

            // Password step of the AP chain. It writes into the ProgressMessage that case 4610
            // installs, so it relies on the SSID response arriving first.
            case 4609: {

                log("[Connection debug] AbilityCoreMsg.GET_WIFIAP_PASSWORD", 3);

                if (response.getResult() == 0) {
                    PasswordResponse wifiPasswordDone = (PasswordResponse) response;

                    String szPassword = wifiPasswordDone.getPassword();

                    // The password is kept as the connection message. Case 368 reads it back as
                    // the Wi-Fi key.
                    CameraSession.getInstance().getConnection().setMessage(szPassword);

                    log("[Connection debug] EventIdLoaderConnectionDef.WIFI_INIT", 3);

                    if (connectionCancelled) return;

                    // Sent only after the password is stored, so the init-done handler (368) can
                    // read both title and message.
                    WifiInitRequest wifiInitRequest = new WifiInitRequest();

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wifiInitRequest), 3);
                } else {
                    log("[Connection debug] AbilityCoreMsg.GET_WIFIAP_PASSWORD WTF!!!", 3);
                }

                break;
            }

            // SSID step of the AP chain. It creates the ProgressMessage that later steps fill in.
            case 4610: {
                log("[Connection debug] AbilityCoreMsg.GET_WIFIAP_SSID_NAME", 3);

                if (response.getResult() == 0) {
                    ProgressMessage message = new ProgressMessage();
                    // A fresh ProgressMessage replaces any earlier one, so title and password come
                    // from this attempt and not from a previous connection.
                    CameraSession.getInstance().setConnection(message);

                    SsidResponse wifiSSIDDone = (SsidResponse) response;

                    String szSsid = wifiSSIDDone.getSsid();

                    CameraSession.getInstance().getConnection().setTitle(szSsid);

                    log("[Connection debug] EventIdLoaderConnectionDef.BLE_GET_WIFI_PASSWORD", 3);

                    // The SSID is stored before the cancel check, so a cancelled attempt still
                    // leaves the SSID in the session.
                    if (connectionCancelled) return;

                    PasswordRequest passwordRequest = new PasswordRequest();

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(passwordRequest), 3);
                } else {
                    log("[Connection debug] AbilityBLEMsg.EVENT_EXCHANGE_INFORMATION_DONE WTF!!!", 3);
                }

                break;
            }

            // A successful wake-up turns on wake-up mode before posting 12818. handleRequest
            // answers that same code with a BLE scan start.
            case 297: {
                if (response.getResult() == 0) {
                    wakeupPending = true;

                    log("[Connection debug] AbilityCoreMsg.EVENT_BLE_WAKEUP_DEVICE_DONE", 3);
                    EventBusHelper.post(new EventMessage(12818));
                } else {
                    log("[Connection debug] AbilityCoreMsg.EVENT_BLE_WAKEUP_DEVICE_DONE WTF!!!", 3);
                }
                break;
            }

            // Always posts 12821. If a wake-up is pending, it also posts 12824 and clears the
            // flag, so 12824 goes out at most once per wake-up.
            case 293: {
                log("[Connection debug] AbilityCoreMsg.EVENT_BLE_SCAN_STOP_DONE", 3);

                EventBusHelper.post(new EventMessage(12821));

                if (wakeupPending) {
                    EventBusHelper.post(new EventMessage(12824));
                    wakeupPending = false;
                }

                break;
            }

            // In wake-up mode this expects CameraSession to hold the device being woken. Only a
            // scan hit with the same address is passed on. It then posts 12820, which
            // handleRequest treats as a scan stop. Hits with other addresses are dropped.
            case 292: {
                if (wakeupPending) {
                    log("[Connection debug] AbilityCoreMsg.EVENT_BLE_UPDATE_SCAN_LIST in wakeup case", 3);

                    BleDevice device = CameraSession.getInstance().getDevice();

                    BleScanUpdate update = (BleScanUpdate) response;

                    BleDevice resp = update.getDevice();

                    if (device.address.equals(resp.address)) {
                        // Replaces the stored device with the fresh scan copy, so later steps such
                        // as case 294 read its current info.
                        CameraSession.getInstance().setDevice(update.getDevice());
                        EventMessage msg = new EventMessage(12819);
                        msg.setPayload(response);
                        EventBusHelper.post(msg);

                        EventBusHelper.post(new EventMessage(12820));
                    }
                    // Leaves the case so the normal scan-list forwarding below does not post the
                    // same update a second time.
                    break;
                }
                log("[Connection debug] AbilityCoreMsg.EVENT_BLE_UPDATE_SCAN_LIST", 3);
                // Outside wake-up mode every scan update is forwarded, with no address filter.
                EventMessage msg = new EventMessage(12819);
                msg.setPayload(response);
                EventBusHelper.post(msg);
                break;
            }

            // BLE link result. Success starts the information exchange, which leads to case 4576.
            case 294: {

                log("[Connection debug] AbilityCoreMsg.EVENT_BLE_CONNECT_DONE", 3);

                if (response.getResult() == 0) {
                    EventMessage msg = new EventMessage(12823);
                    msg.setPayload(response);
                    EventBusHelper.post(msg);

                    log("[Connection debug] EventIdLoaderConnectionDef.EXCHANGE_INFORMATION", 3);

                    BleDevice device = CameraSession.getInstance().getDevice();

                    // Host and port come from the device stored in CameraSession. The version
                    // string "6.0" and the three zero flags are fixed values.
                    DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest("6.0", device.info.host, device.info.port)
                            .setFlagA((byte) 0x00)
                            .setFlagB((byte) 0x00)
                            .setFlagC((byte) 0x00);

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(deviceInfoRequest), 3);
                } else {
                    log("[Connection debug] AbilityCoreMsg.EVENT_BLE_CONNECT_DONE WTF!!!", 3);
                }
                break;
            }

            // Result of joining the camera Wi-Fi. A cancel at this point posts 12826, which
            // handleRequest turns into a BLE deinit, and 12825. Otherwise a session is opened.
            case 296: {
                if (response.getResult() == 0) {
                    if (connectionCancelled) {
                        EventBusHelper.post(new EventMessage(12826));
                        EventBusHelper.post(new EventMessage(12825));
                        return;
                    }

                    SessionOpenRequest sessionOpenRequest = new SessionOpenRequest();

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(sessionOpenRequest), 3);
                } else {
                    log("[Connection debug] AbilityCoreMsg.EVENT_WIFI_CONNECT_CAMERA_DONE WTF!!!", 3);
                }
                break;
            }

            // Wi-Fi init result on the AP chain. Success joins the network using the SSID as title
            // and the password as message, both stored by cases 4610 and 4609.
            case 368: {

                log("[Connection debug] AbilityCoreMsg.EVENT_WIFI_INIT_DONE", 3);

                if (response.getResult() == 0) {
                    log("[Connection debug] EventIdLoaderConnectionDef.WIFI_CONNECT", 3);

                    if (connectionCancelled) return;

                    // 30000 is passed as the timeout argument of the connect request.
                    WifiConnectWithTimeout connectWithTimeout =
                            new WifiConnectWithTimeout(CameraSession.getInstance().getConnection().getTitle(),
                                    CameraSession.getInstance().getConnection().getMessage(),
                                    30000);

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(connectWithTimeout), 3);
                } else {
                    log("[Connection debug] AbilityCoreMsg.EVENT_WIFI_INIT_DONE WTF!!!", 3);
                }
                break;
            }

            // 12837 is posted before the cancel check, so listeners hear of the Wi-Fi join even
            // when the chain then stops.
            case 370: {
                log("[Connection debug] AbilityCoreMsg.EVENT_WIFI_CONNECT_CAMERA_DONE", 3);

                if (response.getResult() == 0) {
                    EventBusHelper.post(new EventMessage(12837));

                    if (connectionCancelled) return;

                    WfdRequest wfdRequest = new WfdRequest();

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdRequest), 3);
                } else {
                    log("[Connection debug] AbilityCoreMsg.EVENT_WIFI_CONNECT_CAMERA_DONE WTF!!!", 3);
                }
                break;
            }
            // Only records the reason. Nothing is posted until a disconnect-done event (358 or
            // 371) forwards it.
            case 8450: {
                log("[Connection debug] AbilityCoreMsg.EVENT_DSC_DO_DISCONNECT", 3);

                DisconnectReason disconnectReason = (DisconnectReason) response;

                this.disconnectReason = disconnectReason.getReason();

                log("[Connection debug] lDisconnectReason: " + this.disconnectReason, 3);

                break;
            }

            // Both ids lead to the same two posts. 13066 goes out first, then 12838 carrying the
            // last stored disconnect reason as payload.
            case 358:
            case 371: {
                log("[Connection debug] AbilityCoreMsg.EVENT_WIFI_DISCONNECT_DONE", 3);

                EventBusHelper.post(new EventMessage(13066));
                EventMessage msg = new EventMessage(12838);
                msg.setPayload(this.disconnectReason);
                EventBusHelper.post(msg);

                break;
            }

            // Forwarded as 12835, with no logging or result check.
            case 366:
                EventBusHelper.post(new EventMessage(12835));
                break;

            // Posts 12832 first in every case. On cancel it switches WFD mode off and stops before
            // reading the MAC.
            case 4578: {

                log("[Connection debug] AbilityBLEMsg.EVENT_EXCHANGE_WFD_INFORMATION_DONE:" + connectionCancelled, 3);

                EventBusHelper.post(new EventMessage(12832));

                if (connectionCancelled) {
                    log("[Connection debug] Cancel connection after WFD has enabled", 0);

                    WfdModeRequest wfdModeRequest = new WfdModeRequest(false);

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdModeRequest), 3);

                    return;
                }

                MacResponse dscDeviceMacDone = (MacResponse) response;

                // The MAC is lower-cased before it is stored and sent. For example,
                // "AA:BB:CC:DD:EE:FF" becomes "aa:bb:cc:dd:ee:ff".
                dscMacAddress = dscDeviceMacDone.getMac().toLowerCase();

                log("dscMacAddress:" + dscMacAddress, 0);

                DscMacRequest dscMacRequest = new DscMacRequest(dscMacAddress);

                log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(dscMacRequest), 3);

                break;
            }

            // WFD mode result. Enabled posts 12833 and continues connecting. Disabled posts 12834
            // and stops.
            case 4591: {
                WfdStatusResponse statusRes = (WfdStatusResponse) response;
                log("[Connection debug] AbilityBLEMsg.EVENT_CONTROL_CAMERA_WFD_DONE " + statusRes.isWfdEnabled(), 3);
                if (statusRes.isWfdEnabled()) {
                    EventBusHelper.post(new EventMessage(12833));
                    // Once a WFD init has stored its address, enabling WFD again goes straight to
                    // a connect with the cached address. It does not send WfdRequestAlt again.
                    if (wfdInitDone) {
                        WfdConnectRequest wfdConnectRequest = new WfdConnectRequest(wfdAddress);

                        log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdConnectRequest), 3);

                    } else {
                        log("[Connection debug] AbilityBLEMsg.EVENT_CONTROL_CAMERA_WFD_DONE", 3);

                        WfdRequestAlt wfdRequestAlt = new WfdRequestAlt();

                        log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdRequestAlt), 3);
                    }
                } else {
                    EventBusHelper.post(new EventMessage(12834));
                    return;
                }
                break;
            }

            // Chooses the branch after the information exchange. With wifiDirectMode true, its
            // initial value, WFD mode is requested. Otherwise the AP branch starts and leads to
            // case 4577.
            case 4896: {
                if (wifiDirectMode) {
                    log("[Connection debug] EventIdLoaderConnectionDef.EXECUTE_DSC_WIFI_DIRECT_MODE", 3);
                    WfdModeRequest wfdModeRequest = new WfdModeRequest(true);
                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdModeRequest), 3);
                } else {
                    log("[Connection debug] EventIdLoaderConnectionDef.EXECUTE_DSC_WIFI_AP_MODE", 3);
                    ApModeRequest wifiAPModeRequest = new ApModeRequest(true);
                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wifiAPModeRequest), 3);
                }

                break;
            }

            // WFD connect result. Like case 370, it posts 12837 before the cancel check and then
            // sends WfdRequest.
            case 357: {
                log("[Connection debug] AbilityCoreMsg.EVENT_WFD_CONNECT_DONE", 3);

                if (response.getResult() == 0) {
                    EventBusHelper.post(new EventMessage(12837));
                    if (connectionCancelled) return;

                    WfdRequest wfdRequest = new WfdRequest();

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdRequest), 3);
                } else {
                    log("[Connection debug] AbilityCoreMsg.EVENT_WIFI_CONNECT_CAMERA_DONE WTF!!!", 3);
                }
                break;
            }

            // WFD init result. Cancellation is honoured only while BLE is still connected. If BLE
            // has dropped, a cancelled attempt still stores the address and sends the connect
            // request below.
            case 352: {
                log("[Connection debug] AbilityCoreMsg.EVENT_WFD_INIT_DONE", 3);

                if (connectionCancelled && AbilityInterface.getInstance().isBleConnected()) {
                    log("[Connection debug] Cancel connection after WFD has enabled", 0);

                    WfdModeRequest wfdModeRequest = new WfdModeRequest(false);

                    log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdModeRequest), 3);

                    return;
                }

                WfdInitEvent initEvent = (WfdInitEvent) response;
                // The flag is set only together with wfdAddress, so a cancelled init leaves the
                // next attempt to init again. Both fields are static and are never cleared in this
                // class, so they persist into later connection attempts.
                wfdAddress = initEvent.getAddress();
                wfdInitDone = true;

                // Uses the address from the event itself, which was also just cached in
                // wfdAddress.
                WfdConnectRequest wfdConnectRequest = new WfdConnectRequest(initEvent.getAddress());

                log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(wfdConnectRequest), 3);

                break;
            }

            // Posts 12867 whatever the result. The result code is only logged.
            case 8993: {
                log("[Connection debug] EVENT_WIFI_STATION_ENABLE_DONE_lResult: " + response.getResult(), 3);
                EventBusHelper.post(new EventMessage(12867));
                break;
            }

            // The result code is forwarded as the payload of 12854, boxed as Integer.
            case 8506: {
                int lResult = response.getResult();
                log("[Connection debug] EVENT_START_FW_UPDATE_DONE_lResult: " + lResult, 3);
                EventMessage msg = new EventMessage(12854);
                msg.setPayload(lResult);
                EventBusHelper.post(msg);
                break;
            }

            // Logged only. No event is posted and no request is sent.
            case 8549: {
                log("[Connection debug] EVENT_DOWNLOAD_DATABASE_DONE", 3);
                break;
            }

            // Forwards the firmware-update permission result as the payload of 12849.
            case 8679: {
                int lResult = response.getResult();
                log("[Connection debug] EVENT_DOES_ALLOW_FW_UPDATE_DONE_lResult: " + lResult, 3);
                EventMessage msg = new EventMessage(12849);
                msg.setPayload(lResult);
                EventBusHelper.post(msg);
                break;
            }

            // Forwards the file-send result as the payload of 12852.
            case 8545: {
                int lResult = response.getResult();
                log("[Connection debug] EVENT_SEND_FILE_DONE_lResult: " + lResult, 3);
                EventMessage msg = new EventMessage(12852);
                msg.setPayload(lResult);
                EventBusHelper.post(msg);
                break;
            }

            // The size is a long, so the payload of 12851 is boxed as Long, not Integer.
            case 8544: {
                long dlTotalSentSize = ((SentSize) response).getSentSize();
                log("[Connection debug] dlTotalSentSize: " + dlTotalSentSize, 3);
                EventMessage msg = new EventMessage(12851);
                msg.setPayload(dlTotalSentSize);
                EventBusHelper.post(msg);
                break;
            }

            // Posts the AP list object itself as the payload of 12881, with no copy made here.
            case 8616: {
                log("[Connection debug] EVENT_SCAN_WIFI_AP_DONE_lResult: " + response.getResult(), 3);
                ScanResults scanResults = (ScanResults) response;

                log("[Connection debug] scanedAP size: " + scanResults.aps.size(), 3);

                EventMessage msg = new EventMessage(12881);
                msg.setPayload(scanResults.aps);
                EventBusHelper.post(msg);
                break;
            }

            // The payload is connectDoneStatus from the result object, not the generic getResult
            // value.
            case 8612: {
                StationConnectResult connectResult = (StationConnectResult)response;
                int lResult = connectResult.getConnectDoneStatus();
                log("[Connection debug] EVENT_STATION_MODE_CONNECT_DONE_result_connectDoneStatus: " + lResult, 3);
                EventMessage msg = new EventMessage(12883);
                msg.setPayload(lResult);
                EventBusHelper.post(msg);
                break;
            }

            case 8621: {
                log("[Connection debug] EVENT_DISCONNECT_WIFI_AP_DONE", 3);
                EventBusHelper.post(new EventMessage(12885));
                break;
            }

            // The broadcast-start result goes out as the payload of 13841.
            case 8608: {
                int result = response.getResult();
                log("[Connection debug] EVENT_CAMERA_BROADCAST_START_DONE_result: " + result, 3);
                EventMessage msg = new EventMessage(13841);
                msg.setPayload(result);
                EventBusHelper.post(msg);
                break;
            }

            // The three ids are consecutive, so one case serves all three. The posted code is
            // worked out from the id offset.
            case 8609:
            case 8610:
            case 8611: {
                int result = response.getResult();
                log("[Connection debug] EVENT_CAMERA_BROADCAST_STOP_PAUSE_RESUME_DONE_result: " + result, 3);
                // Stopped 13843, paused 13845, resumed 13847.
                EventMessage msg = new EventMessage(13843 + 2 * (response.getEventId() - 8609));
                msg.setPayload(result);
                EventBusHelper.post(msg);
                break;
            }

            // The broadcast-setting result is forwarded as the payload of 12897.
            case 8994: {
                int result = response.getResult();
                log("[Connection debug] SET_CAMERA_BROADCAST_SETTING_result: " + result, 3);
                EventMessage msg = new EventMessage(12897);
                msg.setPayload(result);
                EventBusHelper.post(msg);
                break;
            }

            // The response is cast to InternetCapability, but only the generic getResult value is
            // read and forwarded as the payload of 12887.
            case 8794: {
                int lValue = ((InternetCapability) response).getResult();
                log("[Connection debug] GET_DSC_INTERNET_CAPABILITY_lResult: " + lValue, 3);
                EventMessage msg = new EventMessage(12887);
                msg.setPayload(lValue);
                EventBusHelper.post(msg);
                break;
            }

            // Whatever the result, this sends a BroadcastResolutionSet right away, so each set is
            // followed by that request.
            case 8995: {
                log("[Connection debug] SET_BROADCAST_RESOLUTION_result: " + response.getResult(), 3);
                BroadcastResolutionSet resolutionSetResult = new BroadcastResolutionSet();
                AbilityInterface.getInstance().sendMessage(resolutionSetResult);
                break;
            }

            // Both resolutions are only logged. The posted 12900 carries no payload.
            case 8802: {
                log("[Connection debug] GET_BROADCAST_RESOLUTION_result: " + response.getResult(), 3);
                BroadcastResolutionGet resolutiongetResult = (BroadcastResolutionGet) response;
                int lAppResolution = resolutiongetResult.getAppResolution();
                int lCameraResolution = resolutiongetResult.getCameraResolution();
                log("[Connection debug] getAppResolution: " + lAppResolution, 3);
                log("[Connection debug] getCameraResolution: " + lCameraResolution, 3);
                EventBusHelper.post(new EventMessage(12900));
                break;
            }

        }
    }

    /**
     * Turns app request codes into outbound messages. Codes with no case are ignored. Only the
     * BLE-related cases log the sendMessage return value, and the rest discard it.
     */
    @Override
    public void handleRequest(EventMessage event) {
        switch (event.getCode()) {
            // Starts BLE. Its result comes back as event 289, which posts 12817.
            case 12816: {
                log("[Connection debug] EventIdLoaderConnectionDef.BLE_INIT", 3);

                BleInitRequest initRequest = new BleInitRequest();

                log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(initRequest), 3);
                break;
            }

            case 12818: {
                log("[Connection debug] EventIdLoaderConnectionDef.BLE_SCAN_START", 3);

                // setActive(true) is set on every scan start sent from here.
                BleScanStartRequest startMessage = new BleScanStartRequest().setActive(true);

                log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(startMessage), 3);
                break;
            }

            // Reached directly or from the wake-up scan match in case 292. Its result is event
            // 293.
            case 12820: {
                log("[Connection debug] EventIdLoaderConnectionDef.BLE_SCAN_STOP", 3);

                BleScanStopRequest stopMessage = new BleScanStopRequest();

                log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(stopMessage), 3);
                break;
            }

            case 12822: {

                log("[Connection debug] EventIdLoaderConnectionDef.BLE_CONNECT", 3);

                // A missing targetBleAddr extra becomes an empty string, which is still sent as
                // the connect address.
                final String strPath = event.getExtras().getString("targetBleAddr", "");

                BleConnectRequest connectRequest = new BleConnectRequest(strPath);

                log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(connectRequest), 3);

                break;
            }

            // The WifiCapability request goes out from here. This handler logs nothing about the
            // sendMessage result.
            case 12886: {
                log("[Connection debug] EventIdLoaderConnectionDef.WIFI_GET_NETWORK_CAPABILITY", 3);
                WifiCapability wifiCapability = new WifiCapability();
                AbilityInterface.getInstance().sendMessage(wifiCapability);
                break;
            }

            // The same request sets or clears the flag. A true isCancel extra cancels, and
            // anything else re-arms the connection chain for a new attempt.
            case 12836: {
                log("[Connection debug] EventIdLoaderConnectionDef.CANCEL_CONNECTION", 3);

                if (event.getExtras().getBoolean("isCancel")) {
                    this.connectionCancelled = true;
                } else {
                    this.connectionCancelled = false;
                }

                break;
            }

            // Also reached from the cancel path of case 296, which posts 12826.
            case 12826: {
                log("[Connection debug] EventIdLoaderConnectionDef.BLE_DEINIT", 3);

                BleDeinitRequest deinitRequest = new BleDeinitRequest();

                log("[Connection debug] sendMessage: " + AbilityInterface.getInstance().sendMessage(deinitRequest), 3);

                break;
            }

            case 12848: {
                log("[Connection debug] EventIdLoaderConnectionDef.CAMERA_UPDATE_CHECK_UPDATE", 3);
                // The cast unboxes the payload, so it must be a Long. An Integer payload throws
                // ClassCastException, and a null payload throws NullPointerException.
                long lDeviceID = (long) event.getPayload();
                FwUpdateCheck fwUpdateCheck = new FwUpdateCheck(lDeviceID);
                AbilityInterface.getInstance().sendMessage(fwUpdateCheck);
                break;
            }

            case 12850: {
                // The payload must be a String path. It is passed unchanged to the file request,
                // whose progress and result arrive as 8544 and 8545.
                String szFullFilePath = (String) event.getPayload();
                log("[Connection debug] szFullFilePath: " + szFullFilePath, 3);
                FwFileRequest fwUpdateCheck = new FwFileRequest(szFullFilePath);
                AbilityInterface.getInstance().sendMessage(fwUpdateCheck);
                break;
            }

            case 12853: {
                log("[Connection debug] EventIdLoaderConnectionDef.CAMERA_UPDATAE_START_FW_UPDATE", 3);
                // Starts the update. Its result comes back as event 8506 and is posted as 12854.
                FwUpdateStart fwUpdateStart = new FwUpdateStart();
                AbilityInterface.getInstance().sendMessage(fwUpdateStart);
                break;
            }

            case 12880: {
                log("[Connection debug] EventIdLoaderConnectionDef.WIFI_SCAN_START", 3);
                // Starts a Wi-Fi scan. The found APs come back through event 8616 as 12881.
                WifiScanStart scanStart = new WifiScanStart();
                AbilityInterface.getInstance().sendMessage(scanStart);
                break;
            }

            case 12896: {
                log("[Connection debug] EventIdLoaderConnectionDef.WIFI_RTMP_TO_CAMERA", 3);
                // The payload must be a String URL. It is passed unchanged to the RTMP request.
                String url = (String) event.getPayload();
                RtmpRequest rtmpScan = new RtmpRequest(url);
                AbilityInterface.getInstance().sendMessage(rtmpScan);
                break;
            }

            case 12884: {
                log("[Connection debug] EventIdLoaderConnectionDef.WIFI_DISCONNECT_WIFI_AP", 3);
                // Requests the AP disconnect. Completion comes back as event 8621, posted as
                // 12885.
                WifiDisconnectAp wifiDisconnectAp = new WifiDisconnectAp();
                AbilityInterface.getInstance().sendMessage(wifiDisconnectAp);
                break;
            }

            case 12899: {
                log("[Connection debug] EventIdLoaderConnectionDef.SET_BROADCAST_RESOLUTION_720P", 3);
                // The only difference from case 12898 is the second argument: 1 here, 0 there.
                BroadcastResolutionSetValue resolutionSetProtocol = new BroadcastResolutionSetValue(1, 1);
                AbilityInterface.getInstance().sendMessage(resolutionSetProtocol);
                break;
            }

            case 12898: {
                log("[Connection debug] EventIdLoaderConnectionDef.SET_BROADCAST_RESOLUTION_4K", 3);
                // Same request as case 12899 except for the second argument, 0. Its result arrives
                // as event 8995.
                BroadcastResolutionSetValue resolutionSetProtocol = new BroadcastResolutionSetValue(1, 0);
                AbilityInterface.getInstance().sendMessage(resolutionSetProtocol);
                break;
            }

        }
    }


    /**
     * Like setStateListener, this creates the holder on first use.
     */
    public void setMessageListener(MessageListener messageListener) {
        getListeners().messageListener = messageListener;
    }


    /**
     * Like setStateListener, this creates the holder on first use.
     */
    public void setStatusListener(StatusListener statusListener) {
        getListeners().statusListener = statusListener;
    }


    /**
     * Creates the holder on the first call and returns the same instance after that, so the three
     * setters all write into one object.
     */
    private Listeners getListeners() {
        if (this.listeners != null) {
            return this.listeners;
        }

        this.listeners = new Listeners();

        return this.listeners;
    }

}
