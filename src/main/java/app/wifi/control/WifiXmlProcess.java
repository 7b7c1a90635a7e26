/*
 * Routes messages to the handler for their message group. The constructor builds one handler of
 * each kind, each given this instance, and dispatchMessage passes a Message to dispatchGroup,
 * which picks the handler from MessageGroups.getGroup(msg.what). An IOException thrown by any
 * handler becomes a DisconnectEvent posted to the EventSink supplied at construction. The class
 * also holds the frame listeners that other code registers and reads back.
 */
package app.wifi.control;

import android.os.Message;

import java.io.IOException;

import app.ability.Protocol.DisconnectEvent;
import app.ability.Protocol.FrameListener;
import app.ability.Protocol.OnlineVideoFrameListener;
import ability.events.EventSink;
import app.remote.message.MessageGroups;
import app.remote.wifi.control.settings.AePushHandler;
import app.remote.wifi.control.settings.AfDefocusHandler;
import app.remote.wifi.control.settings.ButtonEventHandler;
import app.camera.settings.GetAllSettingProcess;
import app.camera.settings.KeepAliveHandler;
import app.remote.wifi.control.settings.LatestContentHandler;
import app.remote.wifi.control.settings.PropertySetHandler;
import app.camera.settings.WifiConfigHandler;
import app.log.Logger;

/**
 * Camera WiFi事件处理器
 * 
 * @Module WifiXMLProcess
 * 
 */

public class WifiXmlProcess {

    /*--------------------------------------------------------------------------------
     * 
     *                                私有成员变量
     *
     *--------------------------------------------------------------------------------*/

    private EventSink eventSink = null;
    /**
     * These listeners are only stored and returned here; no method of this class invokes them.
     */
    private FrameListener videoListener = null;
    private OnlineVideoFrameListener onlineVideoListener = null;
    private GetAllSettingProcess allSettingHandler = null;
    private PropertySetHandler propertyHandler = null;
    private WifiConfigHandler wifiConfigHandler = null;
    private AePushHandler aePushHandler = null;
    private AfDefocusHandler afDefocusHandler = null;
    private LatestContentHandler latestContentHandler = null;
    private KeepAliveHandler keepAliveHandler = null;
    private ButtonEventHandler buttonEventHandler = null;

    /*--------------------------------------------------------------------------------
     * 
     *                                方法定义
     *
     *--------------------------------------------------------------------------------*/
    private void log(String msg, int level) {
        Logger.log(msg, level);
    }

    /**
     * Handlers are created eagerly and kept for the object's whole life. Each receives this
     * instance, which exposes the EventSink and the listeners through its getters.
     */
    public WifiXmlProcess(EventSink eventSink) {
        this.eventSink = eventSink;
        allSettingHandler = new GetAllSettingProcess(this);
        propertyHandler = new PropertySetHandler(this);
        wifiConfigHandler = new WifiConfigHandler(this);
        aePushHandler = new AePushHandler(this);
        afDefocusHandler = new AfDefocusHandler(this);
        latestContentHandler = new LatestContentHandler(this);
        keepAliveHandler = new KeepAliveHandler(this);
        buttonEventHandler = new ButtonEventHandler(this);
    }

    public EventSink getEventSink() {
        return eventSink;
    }

    public void setVideoListener(FrameListener videoListener) {
        this.videoListener = videoListener;
    }

    public FrameListener getVideoListener() {
        return videoListener;
    }

    /**
     * A null listener keeps the current one and returns 0, or returns -1 if none is registered
     * yet; a non-null listener replaces the current one and returns 0.
     */
    public int registerOnlineVideoListener(OnlineVideoFrameListener listener) {
        if (listener == null) {
            if (onlineVideoListener == null) {
                log("ERROR!! there is no registered listener for online playback", 0);
                return -1;
            }
            log("no input online video listener, use default hash:" + onlineVideoListener.hashCode(), 2);
            
        } else if (onlineVideoListener == null) {
            log("Register new online video listener with " + listener.hashCode(), 2);
            onlineVideoListener = listener;            
        } else {
            log("update onlineVideoFrameListener!! " + onlineVideoListener.hashCode() + " " + listener.hashCode(), 2);
            onlineVideoListener = listener;
        }
        return 0;
    }

    public OnlineVideoFrameListener getOnlineVideoListener() {
        return onlineVideoListener;
    }

    private void checkGroup(Message msg) {
        int group = MessageGroups.getGroup(msg.what);
        switch (group) {
            default:
                break;
        }
    }

    private boolean dispatchGroup(Message msg) throws IOException {
        boolean processState = true;
        // Each listed group maps to one handler. The handler's own result is ignored, so any
        // listed group reports true, and only an unlisted group returns false.
        switch (MessageGroups.getGroup(msg.what)) {

                /**
                 * 以下是set函数
                 */
            case 270592:
                propertyHandler.handleMessage(msg);
                break;

                //wi-fi 设置
            case 270848:

                wifiConfigHandler.processMessage(msg);
                break;

            case 271872:
                aePushHandler.handleMessage(msg);
                break;
            case 271360:
                afDefocusHandler.handleMessage(msg);
                break;

            case 272128:
                latestContentHandler.handleMessage(msg);
                break;

            case 274176:
                keepAliveHandler.handleMessage(msg);
                break;

            // The all-settings handler also requires msg.what itself to equal this value, so other
            // messages in the group are only logged there.
            case 271616:
                allSettingHandler.handleGetAllSetting(msg);
                break;

            case 271104:
                buttonEventHandler.handleMessage(msg);
                break;

            default:
                processState = false;
                log("WARNING! message 0x:" + Integer.toHexString(msg.what) + " group wrong", 1);
                break;
        }
        return processState;
    }

    /**
     * 把消息转化为摄像头命令
     * @return 是否消息被处理
     */
    public boolean dispatchMessage(Message msg) {
        checkGroup(msg);
        boolean processState = true;
        try {
            // If a handler throws IOException, processState keeps its initial true, so the message
            // counts as handled while the disconnect event is posted.
            processState = dispatchGroup(msg);
        } catch (IOException e) {

            log("-----------------------------------------------------------------------------------", 1);
            log("WARNING!! WiFiXmlProcess get IOException !!! send event to notify socket disconnect", 1);
            log("-----------------------------------------------------------------------------------", 1);

            // Posting a DisconnectEvent is the only reaction here to I/O or XML parse failures in
            // any handler; nothing is retried.
            DisconnectEvent event = new DisconnectEvent();
            eventSink.post(event);
        }
        return processState;
    }
}
