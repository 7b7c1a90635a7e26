/*
 * Defines the objects the app sends to and gets from the camera. Setting commands carry one int,
 * string or boolean under a 0x23xx app id, and their responses carry that id with a result. There
 * are also mode switch and live view commands, recording, photo, reset and video-cut requests, and
 * the frame types for live and played-back video. Each command passes its id to CommandMessage and
 * each response passes its id, and usually a result, to Response. MessageConverter then puts that
 * id in Message.what. For the single requests here, the done id is the command id | 0x100, so
 * 0x2033 is done as 0x2133.
 */
package app.ability;

import ability.message.RemoteMessages.CommandMessage;
import ability.message.RemoteMessages.ModeSwitchCommand;
import ability.message.RemoteMessages.Response;
import ability.message.protocol.BroadcastResolutionGet;
import app.ability.network.wifi.model.ApInfo;

/**
 * The camera protocol's commands, responses and data: the Wi-Fi settings carried over the XML
 * channel (each command and its response share the app id; MessageConverter names the XML id),
 * the mode switch with its live view, recording, and the frame listeners.
 */
public class Protocol {

    /**
     * Base for settings that send one int; the id goes to CommandMessage and the value is final,
     * so a built command can't be changed.
     */
    public static class IntCommand extends CommandMessage {
        private final int value;

        public IntCommand(int what, int value) {
            super(what);
            this.value = value;
        }

        public int getValue() { return value; }
    }

    /**
     * Base for settings that send one string, such as the SSID, password, device name, volume and
     * broadcast URL.
     */
    public static class TextCommand extends CommandMessage {
        private final String value;

        public TextCommand(int what, String value) {
            super(what);
            this.value = value;
        }

        public String getValue() { return value; }
    }

    /**
     * Base for on/off settings; WdrCommand and ShutterSoundCommand pass their flag here.
     */
    public static class SwitchCommand extends CommandMessage {
        private final boolean value;

        public SwitchCommand(int what, boolean value) {
            super(what);
            this.value = value;
        }

        public boolean getValue() { return value; }
    }

    /** Posted when the camera socket is lost (0x2189). */
    public static class DisconnectEvent extends Response {
        /**
         * Built with an id only, so unlike the setting responses it has no result.
         */
        public DisconnectEvent() { super(0x2189); }
    }

    public static class SsidCommand extends TextCommand {
        /**
         * The id 0x2301 is what toXmlId turns into 0x42223; the camera's answer is SsidSetResponse
         * under the same id.
         */
        public SsidCommand(String ssid) { super(0x2301, ssid); }
    }
    public static class SsidResponse extends Response {
        /**
         * The constructor leaves this null; whoever builds the response assigns it afterwards.
         */
        public String ssidValue;
        /**
         * This answers a read of the SSID, so it uses 0x2202 (XML 0x42222) and not the set id
         * 0x2301.
         */
        public SsidResponse(int rst) { super(0x2202, rst); }
    }
    public static class SsidSetResponse extends Response {
        public SsidSetResponse(int rst) { super(0x2301, rst); }
    }
    public static class PasswordCommand extends TextCommand {
        /**
         * Sent as 0x2302, which maps to XML 0x42225; PasswordSetResponse answers under the same
         * id.
         */
        public PasswordCommand(String password) { super(0x2302, password); }
    }
    public static class PasswordResponse extends Response {
        public String pswdValue;
        /**
         * The read answer uses 0x2201 (XML 0x42224); pswdValue stays null until the builder fills
         * it.
         */
        public PasswordResponse(int rst) { super(0x2201, rst); }
    }
    public static class PasswordSetResponse extends Response {
        public PasswordSetResponse(int rst) { super(0x2302, rst); }
    }
    /** Self-timer seconds, 0 is off. */
    public static class SelfTimerCommand extends IntCommand {
        /**
         * toXmlId walks XML_IDS in pairs and finds 0x231F at an even index, so this is carried as
         * 0x4222E.
         */
        public SelfTimerCommand(int seconds) { super(0x231F, seconds); }
    }
    public static class SelfTimerResponse extends Response {
        public SelfTimerResponse(int rst) { super(0x231F, rst); }
    }
    /** White balance 1..6. */
    public static class SharpnessCommand extends IntCommand {
        /**
         * Carried as 0x2313, which maps to XML 0x42236; the response below shares the id.
         */
        public SharpnessCommand(int value) { super(0x2313, value); }
    }
    public static class SharpnessResponse extends Response {
        public SharpnessResponse(int rst) { super(0x2313, rst); }
    }
    /** ISO, 1 is auto. */
    public static class IsoCommand extends IntCommand {
        /**
         * Carried as 0x2316, which maps to XML 0x42238.
         */
        public IsoCommand(int iso) { super(0x2316, iso); }
    }
    public static class IsoResponse extends Response {
        public IsoResponse(int rst) { super(0x2316, rst); }
    }
    /** Exposure value. */
    public static class ContrastCommand extends IntCommand {
        /**
         * Carried as 0x2314, which maps to XML 0x42203.
         */
        public ContrastCommand(int value) { super(0x2314, value); }
    }
    public static class ContrastResponse extends Response {
        public ContrastResponse(int rst) { super(0x2314, rst); }
    }
    /** Effect filter. */
    public static class SaturationCommand extends IntCommand {
        /**
         * Carried as 0x2318, which maps to XML 0x42256.
         */
        public SaturationCommand(int value) { super(0x2318, value); }
    }
    public static class SaturationResponse extends Response {
        public SaturationResponse(int rst) { super(0x2318, rst); }
    }
    public static class EffectFilterResponse extends Response {
        private final int filter;
        public EffectFilterResponse(int rst, int filter) {
            // Uses 0x2265, not the set id 0x2318, and keeps the reported filter beside the result.
            super(0x2265, rst);
            this.filter = filter;
        }
    }
    public static class WdrCommand extends SwitchCommand {
        /**
         * Carried as 0x231B, which maps to XML 0x42254; true turns the setting on.
         */
        public WdrCommand(boolean on) { super(0x231B, on); }
    }
    public static class WdrResponse extends Response {
        public WdrResponse(int rst) { super(0x231B, rst); }
    }
    public static class CameraDeviceNameCommand extends TextCommand {
        /**
         * Carried as 0x2310, which maps to XML 0x4224A.
         */
        public CameraDeviceNameCommand(String name) { super(0x2310, name); }
    }
    public static class CameraDeviceNameResponse extends Response {
        public CameraDeviceNameResponse(int rst) { super(0x2310, rst); }
    }
    /** Video code: format 0xF000 | ratio 0x0F00 | resolution 0x00F0 | frame rate 0x000F. */
    public static class VideoResolutionCommand extends IntCommand {
        /**
         * The whole code is sent as one int under 0x2312, which maps to XML 0x42207.
         */
        public VideoResolutionCommand(int code) { super(0x2312, code); }
        /**
         * The getters mask but don't shift, so for code 0x1234 they give format 0x1000, ratio
         * 0x0200, resolution 0x0030 and fps 0x4; compare against values in the same positions.
         */
        public int getFormat() { return getValue() & 0xF000; }
        public int getRatio() { return getValue() & 0x0F00; }
        public int getResolution() { return getValue() & 0x00F0; }
        public int getFps() { return getValue() & 0x000F; }
    }
    public static class VideoResolutionResponse extends Response {
        public VideoResolutionResponse(int rst) { super(0x2312, rst); }
    }
    public static class PhotoResolutionCommand extends IntCommand {
        /**
         * Carried as 0x2311, which maps to XML 0x42205.
         */
        public PhotoResolutionCommand(int value) { super(0x2311, value); }
    }
    public static class PhotoResolutionResponse extends Response {
        public PhotoResolutionResponse(int rst) { super(0x2311, rst); }
    }
    /** Broadcast resolutions of the app and the camera, 0 is 3840X1920 and 1 is 1440X720. */
    public static class BroadcastResolutionCommand extends CommandMessage {
        private final int appResolution;
        private final int cameraResolution;
        /**
         * Sends two ints, so it extends CommandMessage directly instead of IntCommand; 0x2323 maps
         * to XML 0x42267.
         */
        public BroadcastResolutionCommand(int appResolution, int cameraResolution) {
            super(0x2323);
            this.appResolution = appResolution;
            this.cameraResolution = cameraResolution;
        }
        public int getAppResolution() { return appResolution; }
        public int getCameraResolution() { return cameraResolution; }
    }
    public static class BroadcastResolutionResponse extends Response {
        public BroadcastResolutionResponse(int rst) { super(0x2323, rst); }
    }
    /**
     * Passes the result and both resolutions to BroadcastResolutionGet, which sets the message id
     * itself.
     */
    public static class BroadcastResolutionGetResponse extends BroadcastResolutionGet {
        public BroadcastResolutionGetResponse(int rst, int appResolution, int cameraResolution) {
            super(rst, appResolution, cameraResolution);
        }
    }
    public static class TimelapseIntervalCommand extends IntCommand {
        /**
         * Carried as 0x231A, which maps to XML 0x4220B.
         */
        public TimelapseIntervalCommand(int seconds) { super(0x231A, seconds); }
    }
    public static class TimelapseIntervalResponse extends Response {
        public TimelapseIntervalResponse(int rst) { super(0x231A, rst); }
    }
    public static class SoundVolumeCommand extends TextCommand {
        /**
         * The volume goes as text, not as an int, under 0x2319, which maps to XML 0x42211.
         */
        public SoundVolumeCommand(String volume) { super(0x2319, volume); }
    }
    public static class SoundVolumeResponse extends Response {
        public SoundVolumeResponse(int rst) { super(0x2319, rst); }
    }
    public static class ShutterSoundCommand extends SwitchCommand {
        /**
         * Carried as 0x231C, which maps to XML 0x4225C.
         */
        public ShutterSoundCommand(boolean on) { super(0x231C, on); }
    }
    public static class ShutterSoundResponse extends Response {
        public ShutterSoundResponse(int rst) { super(0x231C, rst); }
    }
    public static class MainScreenCommand extends IntCommand {
        /**
         * Carried as 0x231E, which maps to XML 0x42260.
         */
        public MainScreenCommand(int facing) { super(0x231E, facing); }
    }
    public static class MainScreenResponse extends Response {
        public MainScreenResponse(int rst) { super(0x231E, rst); }
    }
    public static class PipModeCommand extends IntCommand {
        /**
         * Carried as 0x231D, which maps to XML 0x4225E.
         */
        public PipModeCommand(int position) { super(0x231D, position); }
    }
    public static class PipModeResponse extends Response {
        public PipModeResponse(int rst) { super(0x231D, rst); }
    }
    /** The camera's own broadcast (RTMP) URL. */
    public static class BroadcastSettingCommand extends TextCommand {
        /**
         * Carried as 0x2322, which maps to XML 0x42265.
         */
        public BroadcastSettingCommand(String url) { super(0x2322, url); }
    }
    public static class BroadcastSettingResponse extends Response {
        public BroadcastSettingResponse(int rst) { super(0x2322, rst); }
    }
    public static class BroadcastSettingGetResponse extends Response {
        private final String url;
        public BroadcastSettingGetResponse(int rst, String url) {
            // The read answer uses 0x2264, apart from the set id 0x2322, and carries the URL the
            // camera holds.
            super(0x2264, rst);
            this.url = url;
        }
        public String getUrl() { return url; }
    }
    /** Camera network type, ethernet or Wi-Fi. */
    public static class ConnectionTypeCommand extends IntCommand {
        /**
         * Carried as 0x2321, which maps to XML 0x42263.
         */
        public ConnectionTypeCommand(int type) { super(0x2321, type); }
    }
    public static class ConnectionTypeResponse extends Response {
        public ConnectionTypeResponse(int rst) { super(0x2321, rst); }
    }
    public static class ConnectionTypeGetResponse extends Response {
        private final int type;
        public ConnectionTypeGetResponse(int rst, int type) {
            // The read answer uses 0x2263 and keeps the reported type with the result.
            super(0x2263, rst);
            this.type = type;
        }
    }

    /** Every camera setting, as all-settings reports them (0x2200). */
    public static class AllSettings extends Response {
        /**
         * Every field starts at 0, false or null and is filled after construction by whoever
         * parses the camera's answer; 0x2200 maps to XML 0x42500.
         */
        public int autoPowerOff;
        public int photoResolution;
        public int videoRatio;
        public int videoQuality;
        public int videoFormat;
        public int videoFps;
        public int videoResolution;
        public int evb;
        public int sound;
        public int recIntervalTime;
        public int appMode;
        public int photoType;
        public int videoType;
        public boolean liveviewEnable;
        public String apSsid;
        public String customizedString;
        public boolean enableWdr;
        public int effectFilter;
        public int pipType;
        public int mainScreen;
        public boolean enableShutterSound;
        public int isoType;
        public int selfTimerTotal;
        public int selfTimerType;
        public int whiteBalance;
        public String deviceName;
        public boolean wdrEnabled;
        public int soundType;
        public boolean soundEnabled;
        public int liveViewMode;
        public int liveViewDelay;
        public int liveViewCount;
        public int liveModeFlag1;
        public int liveModeFlag2;

        /**
         * This constructor passes no result, so the result is set afterwards through setResult.
         */
        public AllSettings() { super(0x2200); }

        /**
         * Writes the result field it inherits from Response, because this class has no constructor
         * that takes one.
         */
        public void setResult(int result) { this.result = result; }
    }

    /** Receives live view frames. */
    public interface FrameListener {
        void onFrame(FrameData frame);
    }

    /**
     * Receives the frames of a camera video played back remotely. Its users take them under either
     * name; the camera link calls onFrame, which hands the frame on to update.
     */
    public interface OnlineVideoFrameListener {
        /**
         * Does nothing by default, so a listener that overrides neither method drops every frame.
         */
        default void update(FrameData frame) {
        }

        default void onFrame(Frame frame) {
            // Copies type, data and pts into a FrameData with index 0, because Frame has no index;
            // an implementation that overrides onFrame bypasses update.
            update(new FrameData(frame.type, frame.data, 0, frame.pts));
        }
    }

    /** A live view frame: type 1 video (H.264), 2 audio. */
    public static class FrameData {
        /**
         * type 1 carries video and 2 audio; the buffer is kept as given, not copied.
         */
        public int type;
        public byte[] buffer;
        public int index;
        public long pts;

        public FrameData(int type, byte[] buffer, int index, long pts) {
            this.type = type;
            this.buffer = buffer;
            this.index = index;
            this.pts = pts;
        }
    }

    /**
     * The form in which the camera link hands over a played-back frame, without an index.
     */
    public static class Frame {
        public int type;
        public byte[] data;
        public long pts;

        public Frame(int type, byte[] data, long pts) {
            this.type = type;
            this.data = data;
            this.pts = pts;
        }
    }

    /** A mode switch that turns live view on names where the frames go. */
    public static class LiveViewCommand extends ModeSwitchCommand {
        private final String url;
        /**
         * transient leaves the listener out of Java serialization of the command, so a
         * deserialized copy has a null listener; the same instance must be used to reach it.
         */
        private final transient FrameListener listener;

        public LiveViewCommand(int mode, int photoType, int videoType, String url, FrameListener listener) {
            // The fourth argument is true here and false in CameraModeMessage, so it separates
            // live view switches from plain ones.
            super(mode, photoType, videoType, true);
            this.url = url;
            this.listener = listener;
        }

        public String getUrl() { return url; }

        public FrameListener getListener() { return listener; }
    }

    /** The camera reports its mode changed. */
    public static class ModeEvent extends Response {
        private final int mode;
        public ModeEvent(int mode) {
            // 0x2111 is the mode switch id 0x2011 | 0x100, the camera-sent counterpart of
            // ModeResponse.
            super(0x2111);
            this.mode = mode;
        }
        public int getMode() { return mode; }
    }

    /** Answer to a mode switch. */
    public static class ModeResponse extends Response {
        private final int mode;
        public ModeResponse(int rst, int mode) {
            // Shares the command's id 0x2011, which maps to XML 0x42201, and carries the mode the
            // camera reports.
            super(0x2011, rst);
            this.mode = mode;
        }
        public int getMode() { return mode; }
    }

    /** Connects the camera to an access point, for the camera-side broadcast (done: 0x21A4). */
    public static class WifiConnectRequest extends CommandMessage {
        public final ApInfo ap;
        public WifiConnectRequest(ApInfo ap) {
            // The access point travels in the public final ap field; completion comes as 0x21A4,
            // that is 0x20A4 | 0x100.
            super(0x20A4);
            this.ap = ap;
        }
    }

    public static class StartRecordingRequest extends CommandMessage {
        /**
         * Takes no arguments; starting is 0x2031 and stopping, below, 0x2032.
         */
        public StartRecordingRequest() { super(0x2031); }
    }

    public static class StopRecordingRequest extends CommandMessage {
        public StopRecordingRequest() { super(0x2032); }
    }

    /** Stops a firmware update the camera has allowed (done: 0x213B). */
    public static class AbortFirmwareUpdate extends CommandMessage {
        public AbortFirmwareUpdate() { super(0x203B); }
    }

    /** Puts the camera in an app mode without live view (the mode switch, 0x2011). */
    public static class CameraModeMessage extends ModeSwitchCommand {
        /**
         * Photo and video types go as 0 and the live view flag as false.
         */
        public CameraModeMessage(int mode) { super(mode, 0, 0, false); }
    }
    /**
     * This and the four classes after it differ only in name, each passing the mode straight to
     * CameraModeMessage; Protocol.Message shadows android.os.Message, so code using both must
     * qualify one.
     */
    public static class Command extends CameraModeMessage {
        public Command(int mode) { super(mode); }
    }
    public static class Message extends CameraModeMessage {
        public Message(int mode) { super(mode); }
    }
    public static class RefreshCommand extends CameraModeMessage {
        public RefreshCommand(int mode) { super(mode); }
    }
    public static class UI_PROTOCOL_3_1_MODULE_REG extends CameraModeMessage {
        public UI_PROTOCOL_3_1_MODULE_REG(int mode) { super(mode); }
    }
    public static class UI_PROTOCOL_MODULE_COMMAND extends CameraModeMessage {
        public UI_PROTOCOL_MODULE_COMMAND(int mode) { super(mode); }
    }

    /** Live view for the app's own broadcast (mode 6, app_broadcast). */
    public static class EnableSpecificLiveView extends LiveViewCommand {
        /**
         * Passes mode 6 with live view on but with a null URL and a null listener.
         */
        public EnableSpecificLiveView() { super(6, 0, 0, null, null); }
    }

    /** Back to remote mode without live view. */
    public static class DisableSpecificLiveView extends CameraModeMessage {
        /**
         * Switches to mode 1 with live view off.
         */
        public DisableSpecificLiveView() { super(1); }
    }

    /** Takes a photo (0x2033, done 0x2133) and saves its quick view in folder/name. */
    public static class QuickPhotoRequest extends CommandMessage {
        public final boolean quickView;
        public final int mode;
        public final String folder;
        public final String name;

        public QuickPhotoRequest(boolean quickView, int mode, String folder, String name) {
            // Fixes the id at 0x2033 for a photo; the other constructor lets a subclass pick its
            // own.
            this(0x2033, quickView, mode, folder, name);
        }

        /**
         * Package-private, so only classes in this package, like QuickViewRequest, can send these
         * fields under another id.
         */
        QuickPhotoRequest(int what, boolean quickView, int mode, String folder, String name) {
            super(what);
            this.quickView = quickView;
            this.mode = mode;
            this.folder = folder;
            this.name = name;
        }
    }

    /** Fetches the quick view of the latest photo (0x2034, done 0x2134) into folder/name. */
    public static class QuickViewRequest extends QuickPhotoRequest {
        public QuickViewRequest(boolean quickView, int mode, String folder, String name) {
            // Reuses the photo request's fields but sends 0x2034.
            super(0x2034, quickView, mode, folder, name);
        }
    }

    /** Restores the camera's settings (0x20F0, done 0x21F0). */
    public static class ResetRequest extends CommandMessage {
        /**
         * Carries no data; completion comes as 0x21F0, that is 0x20F0 | 0x100.
         */
        public ResetRequest() { super(0x20F0); }
    }

    /** Asks the camera for its cut-video folder (0x2044, done 0x2144). */
    public static class UI_PROTOCOL_1_2_OUTPATED_EDIT_DIR_QUERY extends CommandMessage {
        /**
         * Carries no data; the folder comes back with the done id 0x2144.
         */
        public UI_PROTOCOL_1_2_OUTPATED_EDIT_DIR_QUERY() { super(0x2044); }
    }

    /**
     * Cuts a camera video from start to end (ms) and sends it (0x2043): header 0x2143, data
     * chunks 0x2142, end of file 0x2141, cut done 0x2140.
     */
    public static class UI_PROTOCOL_4_1_OUTPATED_EDIT_DOWNLOAD extends CommandMessage {
        public final String path;
        public final long start;
        public final long end;

        /**
         * start and end are taken in ms and sent as given, and path names the camera video to cut.
         */
        public UI_PROTOCOL_4_1_OUTPATED_EDIT_DOWNLOAD(String path, long start, long end) {
            super(0x2043);
            this.path = path;
            this.start = start;
            this.end = end;
        }
    }
}
