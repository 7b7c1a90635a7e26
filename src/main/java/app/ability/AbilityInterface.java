/*
 * Singleton front end that sends outgoing commands to four state machines and turns incoming
 * channel events into connection bookkeeping and client callbacks. Outgoing CommandMessages become
 * android Messages. They are sorted by RemoteMessages.getMessageGroup and go either to the system
 * machine after a connection check, to the Wi-Fi, WFD or BLE connection machine by protocol group,
 * or through the multi-connection split. Incoming Responses reach eventListener, go through the
 * same routing, and then update ConnectionStatus flags, reset system state and start or stop the
 * battery keep-alive. Client callbacks pass through a wrapped listener chain that lets the system
 * machine intercept them first and enforces a 100 ms limit. initialize must succeed once before
 * getInstance returns non-null.
 */
package app.ability;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import ability.events.EventSink;
import ability.events.ResponseCallbacks;
import ability.events.wifi.control.ConnectionStatus;
import app.wifi.control.WifiXmlKeepAlive;
import app.log.Logger;
import ability.message.BatteryMessages.BatteryStatusEvent;
import ability.message.BatteryMessages.BatteryStatusRequest;
import ability.message.BatteryMessages.BatteryStatusResponse;
import ability.message.NetworkStatusMessages;
import ability.message.NetworkStatusMessages.NetworkStateEvent;
import ability.message.NetworkStatusMessages.NetworkStatusDisconnect;
import ability.message.NetworkStatusMessages.NetworkStatusRequest;
import ability.message.RemoteMessages;
import ability.message.RemoteMessages.CommandMessage;
import ability.message.RemoteMessages.MultiConnectionRequest;
import ability.message.RemoteMessages.Response;
import ability.state.BleStateMachine;
import ability.state.SystemStateMachine;
import ability.state.WfdStateMachine;
import app.wifi.WifiStateMachine;
import ability.state.device.info.BleFeatureRegistry;
import ability.state.device.info.DeviceInfo;
import ability.state.device.info.WifiFeatureRegistry;

import java.util.List;

public class AbilityInterface {
    /**
     * Volatile so that the double-checked locking in initialize publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AbilityInterface instance;
    private SystemStateMachine systemStateMachine = null;
    private WifiStateMachine wifiStateMachine = null;
    private WfdStateMachine wfdStateMachine = null;
    private BleStateMachine bleStateMachine = null;
    /**
     * Carries outgoing requests; its EventSink is eventListener, so events from the other side
     * come back through onEvent.
     */
    private ResponseCallbacks abilityChannel = null;
    /**
     * Starts false; sendMessage, routeMultiConnection and the multi-connection listener all read
     * it.
     */
    private boolean multiConnectionEnabled = false;

    /**
     * Holds the wrapped chain built by createDispatchListener, not the caller's raw callback; the
     * battery keep-alive and the state machines report through it.
     */
    AbilityListener listener = null;

    private static void log(String msg, int type) {
        Logger.log(msg, type);
    }
    private void logWithFlags(String msg, int preLine, int times) {
        Logger.logAt(msg, preLine, times);
    }
    private static void logDebug(String msg) {
        Logger.logVerbose(msg);
    }

    /**
     * A field initializer, so it is already set when the constructor passes it to
     * ResponseCallbacks. Every Response is routed first, with id 382 handled by
     * handleConnectionEvent, and then its id may change connection flags or system state. Ids
     * missing from the switch are only routed.
     */
    private EventSink eventListener = new EventSink() {
        @Override
        public void onEvent(Response message) {
            // Routing happens before the switch, so the state machines see a disconnect event
            // before the system state is reset below.
            if (handleConnectionEvent(message)) {
                log("WFD Connected? " + ConnectionStatus.getInstance().isWfdConnected()
                        + "WiFi Connected? " + ConnectionStatus.getInstance().isWifiConnected(), 2);
            } else {
                dispatchResponse(message);
            }

            switch (message.getMessageId()) {
                // BLE disconnect done
                case 296:
                    // The system machine goes to state 2 and is reset only when neither the Wi-Fi
                    // nor the WFD machine reports connected; otherwise its state is left alone.
                    if(!isWifiOrWfdConnected()) {
                        log("WARNING! EVENT_BLE_DISCONNECT_DONE systemStateMachine gointo IDLE 2", 2);
                        systemStateMachine.transitionTo(2);
                        // This runs after transitionTo(2), so the setState(0) inside it is the
                        // last state write in this case.
                        resetSystemState();
                    } else {
                        log("for BLE still connected, keep state of systemStateMachine", 2);
                    }
                    break;
                // WFD disconnect done
                case 358:
                    // The WFD flag is cleared before BLE is checked, and the battery keep-alive
                    // stops whether or not the system state is reset.
                    ConnectionStatus.getInstance().setWfdConnected(false);
                    if(!isBleConnected()) {
                        log("WARNING! EVENT_WFD_DISCONNECT_DONE systemStateMachine gointo  IDLE 2", 2);
                        systemStateMachine.transitionTo(2);
                        resetSystemState();
                    } else {
                        log("for BLE still connected, keep state of systemStateMachine", 2);
                    }
                    stopBatteryMonitor();
                    break;
                // WiFi disconnect done
                case 371:
                    // Unlike the 296 and 358 cases, a Wi-Fi disconnect resets the system state
                    // without checking any other transport.
                    ConnectionStatus.getInstance().setWifiConnected(false);
                    log("WARNING! EVENT_WIFI_DISCONNECT_DONE systemStateMachine gointo 2", 2);
                    systemStateMachine.transitionTo(2);
                    resetSystemState();
                    stopBatteryMonitor();
                    break;

                case 8480:
                    // 8480 sets system state 1, while 8481 and 8499 set state 0 without the queue,
                    // timer and monitor resets that resetSystemState performs.
                    systemStateMachine.setState(1);
                    break;
                case 8481:
                    systemStateMachine.setState(0);
                    break;
                case 8499:
                    systemStateMachine.setState(0);
                    break;
                // WFD connect done
                case 357:
                    // Only result code 0 marks WFD connected and sets up the battery keep-alive;
                    // any other code leaves the flags unchanged.
                    if(message.getResultCode() == 0) {
                        ConnectionStatus.getInstance().setWfdConnected(true);
                        registerEventHandlers();
                    }
                    break;
                // WiFi connect done
                case 370:
                    // Same rule as the WFD case: only result code 0 sets the Wi-Fi flag and the
                    // keep-alive.
                    if(message.getResultCode() == 0) {
                        ConnectionStatus.getInstance().setWifiConnected(true);
                        registerEventHandlers();
                    }
                    break;
                // socket disconnected
                case 8585:
                    // On socket loss a request goes out for each transport still flagged
                    // connected, and the state is then reset. In this class the flags themselves
                    // are cleared only by the 358 and 371 cases.
                    if(ConnectionStatus.getInstance().isWfdConnected()) {
                        log("WARNING! For socket disconnected -> send Remote to disconnect WFD", 1);
                        NetworkStatusRequest request = new NetworkStatusRequest();
                        abilityChannel.send(request);
                    }
                    if(ConnectionStatus.getInstance().isWifiConnected()) {
                        log("WARNING! For socket disconnected -> send !Remote! to disconnect wifi", 1);
                        NetworkStatusDisconnect disconnect = new NetworkStatusDisconnect();
                        abilityChannel.send(disconnect);
                    }
                    resetSystemState();
                    break;
            }
        }
    };

    /**
     * Configures WifiXmlKeepAlive to send BatteryStatusRequests over abilityChannel and to report
     * level changes to listener. It runs on every successful Wi-Fi or WFD connect, so init is
     * called again each time.
     */
    private void registerEventHandlers() {
        WifiXmlKeepAlive.init();
        WifiXmlKeepAlive.getInstance().setMessageSender(new WifiXmlKeepAlive.MessageSender() {
            @Override
            public void send(Message message) {
                abilityChannel.send(message);
            }
        });
        WifiXmlKeepAlive.getInstance().setCommandSource(new WifiXmlKeepAlive.KeepAliveMessageSource() {
            @Override
            public CommandMessage createMessage() {
                return new BatteryStatusRequest();
            }

            @Override
            public void onResponse(Response msg) {
                // A response of any other type throws ClassCastException here.
                BatteryStatusResponse rsp = (BatteryStatusResponse)msg;
                // Only a change produces an event. For example, stored 80 with reported 80 is
                // ignored, while reported 75 stores 75 and notifies listener once.
                if(DeviceInfo.getInstance().getBatteryLevel() != rsp.getLevel()){
                    log("INFO! Battery state has been changed " + rsp.getLevel(),
                            2);
                    BatteryStatusEvent event = new BatteryStatusEvent(rsp.getResultCode(),rsp.getLevel());
                    // Stored before notifying, so a listener that calls getBatteryInfo sees the
                    // new level.
                    DeviceInfo.getInstance().setBatteryLevel(rsp.getLevel());
                    listener.onResponse(event);
                }
            }
        });
    }

    /**
     * When getInstance returns null, nothing is destroyed and the call does nothing.
     */
    private void stopBatteryMonitor() {
        if(WifiXmlKeepAlive.getInstance() != null)
            WifiXmlKeepAlive.getInstance().destroy();
    }
    /**
     * Starts a dedicated HandlerThread whose Looper is handed to all four state machines, opens
     * the channel, and wraps cb before giving it to the machines.
     */
    private AbilityInterface(Context context, AbilityListener cb) {
        HandlerThread handlerThread = new HandlerThread("AbilityInterface");
        handlerThread.start();
        abilityChannel = new ResponseCallbacks(context, eventListener);
        abilityChannel.initialize();

        // The wrapped chain, not cb, is what the state machines and the battery keep-alive call.
        listener = createDispatchListener(cb);
        initialize(handlerThread.getLooper(), abilityChannel, listener);
    }
    /**
     * Each machine is created on the same looper and initialized with the same response channel
     * and wrapped listener.
     */
    private void initialize(Looper looper, ResponseCallbacks responseCallback, AbilityListener cb) {
        systemStateMachine = SystemStateMachine.create(looper);
        systemStateMachine.initialize(responseCallback, cb);

        wifiStateMachine = WifiStateMachine.create(looper);
        wifiStateMachine.initialize(responseCallback, cb);

        wfdStateMachine = WfdStateMachine.create(looper);
        wfdStateMachine.initialize(responseCallback, cb);

        bleStateMachine = BleStateMachine.create(looper);
        bleStateMachine.initialize(responseCallback, cb);
    }

    /**
     * The first call builds the singleton under a class lock. Later calls log a warning and return
     * the existing instance, ignoring their context and cb. cb must be non-null on the first call,
     * because its hashCode is logged.
     */
    public static AbilityInterface initialize(Context context, AbilityListener cb) {
        if(instance == null) {
            synchronized (AbilityInterface.class) {
                if(instance == null) {
                    log("AbilityInterface is setup AbilityInterfaceListener as " + cb.hashCode(), 2);
                    instance = new AbilityInterface(context, cb);
                }
            }
        } else {
            log("WANRING!!! the abilityInterface was initialized ", 1);
        }
        return instance;
    }

    /**
     * Logs a warning and returns null until initialize has run.
     */
    public static AbilityInterface getInstance() {
        if(instance == null) {
            log("WANRING!!! the abilityInterface is null", 1);
        }
        return instance;
    }

    public DeviceInfo getBatteryInfo() {
        return DeviceInfo.getInstance();
    }
    /**
     * Returns 1 or 2 for the two recognised DSC guids; a null guid or any other guid gives 0 and
     * logs a warning.
     */
    public int getDscType() {

        int type = 0;
        String guid = DeviceInfo.getInstance().getDscGuid();

        if(guid == null) {
            log("WARNING!! get the DSC guid is null please check", 1);
        } else if(guid.equals("AB20161020030010")) {
           type = 1;
        }else if(guid.equals("AB20181020030003")) {
           type = 2;
        } else {
            log("WARNING!! can't analyze dsc guid successful, please check " + guid, 1);
        }

        return type;
    }
    public boolean isMultiConnectionEnabled() {
        return multiConnectionEnabled;
    }


    /**
     * Returns 9 when the BLE machine has not been created; getWfdState below uses the same
     * fallback.
     */
    public int getBleState() {
        if (bleStateMachine != null)
            return bleStateMachine.getState();

        log("WARNING!! bleConnectionStateMachine does not be created", 1);
        return 9;
    }
    public int getWfdState() {
        if (wfdStateMachine != null)
            return wfdStateMachine.getState();

        log("WARNING!! wfdConnectionStateMachine does not be created", 1);
        return 9;
    }
    /**
     * Unlike the getters above, this and isWifiOrWfdConnected do no null check, so initialize must
     * have completed first.
     */
    public boolean isBleConnected() {
        return bleStateMachine.isConnected();
    }
    public boolean isWifiOrWfdConnected() {
        return wifiStateMachine.isConnected() || wfdStateMachine.isConnected();
    }

    /**
     * Touches only the system machine: state 0, response queue, timeout timer and connection
     * monitor. The per-transport machines keep their states.
     */
    private void resetSystemState(){
        systemStateMachine.setState(0);
        systemStateMachine.responseQueue.reset();
        systemStateMachine.timeoutTimer.reset();
        systemStateMachine.connectionMonitor.stop();

    }

    /**
     * Handles only id 382. If WFD is flagged connected, the event is rewrapped as a
     * NetworkStateEvent that keeps only its result code; otherwise it is routed unchanged.
     * Returning true makes onEvent skip its own dispatch.
     */
    private boolean handleConnectionEvent(Response event) {
        if (event.getMessageId() != 382) {
            return false;
        }

        if(ConnectionStatus.getInstance().isWfdConnected()) {
            dispatchResponse(new NetworkStateEvent(event.getResultCode()));
        } else {
            dispatchResponse(event);
        }

        return true;
    }

    /**
     * Converts the Response to an android Message keyed by its id and sends it through the same
     * routing as outgoing commands; the boolean result is discarded.
     */
    private void dispatchResponse(Response event) {
        MessageConverter converter = new MessageConverter(event.getMessageId());
        converter.setPayload(event);
        Message message = converter.toMessage();
        routeMessage(message);
    }

    /**
     * While multi-connection is enabled, a message flagged multi-connection must be in group
     * 28672. For example, such a message in group 8192 returns false without being routed.
     * Otherwise the message is converted and the result of routing is returned.
     */
    public boolean sendMessage(CommandMessage message) {
        if(isMultiConnectionEnabled() && message.isMultiConnection()
                && (RemoteMessages.getMessageGroup(message.getMessageType()) != 28672)) {
            log("ERROR!!! For Multi Connection function does be enabled , message 0x"
                            + Integer.toHexString(message.getMessageType()) + " is not handled, please use definition in AbilityMultiConnectionMsg.java "
                            + " or disable multi connection function",
                    0);
            return false;
        }

        MessageConverter converter = new MessageConverter(message.getMessageType());
        converter.setPayload(message);
        Message msg = converter.toMessage();

        return routeMessage(msg);
    }

    /**
     * Groups 8192 and 4096 go to the system machine only if their transport is connected. Group 0
     * goes to a connection machine chosen by protocol group, and group 28672 goes to the
     * multi-connection split. Any other group returns false.
     */
    private boolean routeMessage(Message message) {
        switch (RemoteMessages.getMessageGroup(message.what)){
            case 8192:
                return routeWifiGroup(message);
            case 0:
                return routeCoreGroup(message);
            case 28672:
                return routeMultiConnection(message);
            case 4096:
                return routeBleGroup(message);

            default:
                Logger.log("ERROR!!! msg:0x" + Integer.toHexString(message.what) + " not be handled ", Logger.ERROR);
                break;
        }

        return false;
    }
    /**
     * Refused with false unless multi-connection is enabled.
     */
    private boolean routeMultiConnection(Message message) {
        if(!isMultiConnectionEnabled()) {
            log("Error!! not handle 0x" + Integer.toHexString(message.what) + " please enableMultiConnectionMsg first ", 0);
            return false;
        }
        logDebug("in multiconnection, send to selection 0x" + Integer.toHexString(message.what));
        return handleMultiConnectionRequest(message);
    }
    /**
     * A connection on either Wi-Fi or WFD is enough for Wi-Fi group messages.
     */
    private boolean routeWifiGroup(Message message) {
        if(!isWifiOrWfdConnected()) {
            log("ERROR!! wifi current state: " + wifiStateMachine.getStateName()
                            + " AND wfd state " + wfdStateMachine.getStateName()
                            + " not connected 0x" + Integer.toHexString(message.what),
                    0);
            return false;
        }

        logDebug("in group_wifi, send to system state machine 0x" +Integer.toHexString(message.what));
        return systemStateMachine.handleMessage(message);
    }
    private boolean routeBleGroup(Message message) {
        if(!isBleConnected()) {
            log("ERROR!! BLE current state: " + bleStateMachine.getStateName()
                            + " not connected 0x" + Integer.toHexString(message.what),
                    0);

            return false;
        }

        logDebug("in group BLE, send to system state machine 0x" +Integer.toHexString(message.what));
        return systemStateMachine.handleMessage(message);
    }

    private boolean routeCoreGroup(Message message) {
        logDebug("in group core , send to connection state machine according protocol 0x" + Integer.toHexString(message.what));
        return routeToConnectionState(message);
    }
    /**
     * Protocol group 112 goes to Wi-Fi, 96 to WFD and 32 to BLE; anything else is logged and
     * refused.
     */
    private boolean routeToConnectionState(Message message) {
        switch (NetworkStatusMessages.getProtocolGroup(message.what)){
            case 112:
                log("WiFi Connection State is " + wifiStateMachine.getStateName(), 4);
                return wifiStateMachine.handleMessage(message);
            case 96:
                log("WFD Connection State is " + wfdStateMachine.getStateName(), 4);
                return wfdStateMachine.handleMessage(message);
            case 32:
                log("BLE Connection State is " + bleStateMachine.getStateName(), 4);
                return bleStateMachine.handleMessage(message);
            default:
                logWithFlags("[WARNING] Event 0x" + Integer.toHexString(message.what)
                        + " not be handled", 1, 4);
                break;
        }
        return false;
    }
    /**
     * The payload must be a MultiConnectionRequest. Wi-Fi is tried first and BLE only if Wi-Fi did
     * not take it, so a request with both parts reaches at most one transport.
     */
    private boolean handleMultiConnectionRequest(Message message) {
        Object request = MessageConverter.parse(message);
        if(!(request instanceof MultiConnectionRequest)) {
            log("Warning! can't get multiconnct request 0x" + Integer.toHexString(message.what),
                    1);
            return false;
        }

        if(!tryWifiGeneral(message) && !tryBleGeneral((message))) {
            log("Warning! general message for multi connection but not be handled 0x"
                            +  Integer.toHexString(message.what), 1);
            return false;
        }

        return true;
    }
    private boolean tryWifiGeneral(Message message) {
        MessageConverter mc = new MessageConverter(message);
        // The cast holds because handleMultiConnectionRequest checked the payload type before
        // calling.
        MultiConnectionRequest request = (MultiConnectionRequest) mc.getPayload();

        if(request.getWifiMessage() == null){
            log("general message 0x" + Integer.toHexString(message.what)
                    + " no wifi message, test with next protocol", 2);
            return false;
        }

        boolean res = false;
        if(isWifiOrWfdConnected()) {
            // The message is rewritten in place to the Wi-Fi sub-message's type and payload. If
            // the system machine refuses it, both are restored so that tryBleGeneral reads the
            // original MultiConnectionRequest.
            int originalWhat = message.what;
            message.what = request.getWifiMessage().getMessageType();
            mc.setPayload(request.getWifiMessage());
            res = systemStateMachine.handleMessage(message);
            if(!res) {
                message.what = originalWhat;
                mc.setPayload(request);
            }
        }

        if(res) {
            log("general message 0x" + Integer.toHexString(message.what) + " Handled by WiFI", 3);
            return true;
        }

        return false;
    }
    private boolean tryBleGeneral(Message message) {
        MessageConverter mc = new MessageConverter(message);
        MultiConnectionRequest request = (MultiConnectionRequest) mc.getPayload();

        if(request.getBleMessage() == null){
            log("general message 0x" + Integer.toHexString(message.what)
                    + " no Ble message, test with next protocol", 2);
            return false;
        }

        boolean res = false;
        // The message is rewritten in place and stays rewritten whether or not the system machine
        // accepts it. handleMultiConnectionRequest makes no further attempt after this one.
        if(isBleConnected()) {
            message.what = request.getBleMessage().getMessageType();
            mc.setPayload(request.getBleMessage());
            res = systemStateMachine.handleMessage(message);
        }

        if(res) {
            log("general message 0x" + Integer.toHexString(message.what) + " Handled by Ble", 3);
            return true;
        }

        return false;
    }

    /**
     * These feature queries go to the BLE and Wi-Fi feature registry singletons and do not depend
     * on connection state.
     */
    public boolean isBleFeatureEnabled(int feature) {
        return BleFeatureRegistry.getInstance().isEnabled(feature);
    }

    public List<Integer> getBleFeatures() {
        return BleFeatureRegistry.getInstance().getFeatures();
    }

    public boolean isWifiFeatureEnabled(int feature) {
        return WifiFeatureRegistry.getInstance().isEnabled(feature);
    }

    public List<Integer> getWifiFeatures(){
        return WifiFeatureRegistry.getInstance().getFeatures();
    }

    /**
     * The system listener ends up outermost, so a response is first offered to
     * systemStateMachine.intercept, then has its relay mark cleared, and finally reaches cb.
     */
    private AbilityListener createDispatchListener(AbilityListener cb) {
        AbilityListener result = cb;
        result = createMultiConnectionListener(result);
        result = createSystemListener(result);

        return result;
    }
    /**
     * Drops null responses with an error log, and clears the relay mark only while
     * multi-connection is enabled.
     */
    private AbilityListener createMultiConnectionListener(AbilityListener cb) {
        final AbilityListener listener = cb;
        return new AbilityListener() {
            @Override
            public void onResponse(Response message) {
                if(message == null) {
                    log("ERROR! input for response is null ", 0);
                    return;
                }
                if(isMultiConnectionEnabled()) {
                    if(message.isRelay()) {
                        message.clearRelay();
                    }
                }
                listener.onResponse(message);
            }
        };
    }
    private AbilityListener createSystemListener(AbilityListener cb) {
        final AbilityListener listener = cb;
        return new AbilityListener() {
            @Override
            public void onResponse(Response message) {
                // Timing starts before intercept, but an intercepted response returns early, so
                // only delivered responses are checked against the limit.
                long tm = System.currentTimeMillis();

                // intercept receives the inner listener; when it returns true, nothing is
                // delivered from here.
                if(systemStateMachine.intercept(message, listener)) {
                    log("msg 0x" + Integer.toHexString(message.getMessageId())
                            + " intercept by systemStateMachin, response will be later", 2);
                    return;
                }

                listener.onResponse(message);
                // The check runs after delivery, so a callback that takes 120 ms has already
                // completed when the RuntimeException is thrown to whichever thread called this
                // listener.
                if((System.currentTimeMillis() - tm) >= 100) {
                    throw new RuntimeException(
                            "ERROR!! assert for Call back spend more than 100 ms, please do not block SKD thread 0x"
                                    + Integer.toHexString(message.getMessageId()));
                }
            }
        };
    }
}
