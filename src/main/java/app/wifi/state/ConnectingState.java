/*
 * Drives a two-step connect. A 370 result with code 0 sends a ServerConnectRequest through the
 * handler, and the following 382 result decides the outcome. Success on 382 sets state 2 and
 * responds with ResultEvent(0). Failure code 224 is retried up to maxRetries times, and any other
 * failure, or running out of retries, sets state 7 and responds with ResultEvent(255). A non-zero
 * 370 result sets state 7 and hands that result itself to the responder.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.ability.MessageConverter;
import app.log.Logger;
import ability.message.NetworkStatusMessages.ConnectResult;
import ability.message.NetworkStatusMessages.ResultEvent;
import app.remote.message.MessageGroups.ServerConnectRequest;
import app.wifi.WifiStateMachine;

public class ConnectingState extends BaseState {
        public ConnectingState(@NonNull  WifiStateMachine sm) {
            super(sm);
        }

    /**
     * for connect remote wifi retry time
     */
    private int retryCount = 0;
    /**
     * Because the test is strict, retries happen while retryCount is 0 to 4, so five retries can
     * follow the first failure. onEnter resets the count on every entry.
     */
    private final int maxRetries = 5;

        @Override
        public void onEnter() {
            log("enter WiFiConnectionConnectingState *****************************************************", Logger.INFO);
            retryCount = 0;
        }

        @Override
        public String getName() {
            return this.getClass().getSimpleName();
        }

        @Override
        public boolean checkMessage(Message msg) {
            if(super.isDisconnectDone(msg)) return true;

            switch (msg.what) {
                case 370: // EVENT_WIFI_CONNECT_CAMERA_DONE
                case 382: // EVENT_WIFI_CONNECT_SERVER_DONE
                    return true;
                default:
                    log("[Warning] Message 0x" + Integer.toHexString(msg.what) + " does not be handled (false", Logger.WARN);
                    return false;
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // Both result cases read the payload from this converter but cast it to different
            // types, so a payload of another type throws ClassCastException.
            MessageConverter converter = new MessageConverter(msg);

            switch (msg.what) {
                case 370: { // EVENT_WIFI_CONNECT_CAMERA_DONE
                    ResultEvent result = (ResultEvent) converter.getPayload();
                    logVerbose(" ++ EVENT_WIFI_CONNECT_CAMERA_DONE ++ " + result.getCode());

                    // Only a later 382 result moves the machine to state 2; code 0 here just
                    // starts the server step.
                    if (result.getCode() == 0) {

                        log("send message to remote to connect event server", Logger.INFO);
                        // ask the remote side to connect to the event server
                        ServerConnectRequest severReq = new ServerConnectRequest();
                        stateMachine.handler.send(severReq);
                    } else {
                        log("WANRING!!! Connected failed ", Logger.WARN);
                        stateMachine.setState(7);
                        stateMachine.responder.respond(result);
                    }
                    return true;
                }
                case 382: { // EVENT_WIFI_CONNECT_SERVER_DONE
                    logVerbose(" ++ EVENT_WIFI_CONNECT_SERVER_DONE ++ ");
                    ConnectResult result = (ConnectResult) converter.getPayload();

                    if (result.getCode() == 0) {
                        // move to connected state
                        stateMachine.setState(2);
                        //if connect success, notify UI
                        ResultEvent event = new ResultEvent(0);
                        stateMachine.responder.respond(event);
                    } else {
                        // retry while the event server socket could not be connected
                        if(result.getCode() == 224 && retryCount < maxRetries) { // SOCKET_CONNECT_FAILED
                            retryCount++;
                            logVerbose(" ---------------------------------------------------------------------");
                            log("ERROR!! SOCKET_CONNECT_FAILED retry time " + retryCount
                                    + " sleep 200ms", Logger.ERROR);
                            logVerbose(" ---------------------------------------------------------------------");
                            sleep (200);
                            ServerConnectRequest severReq = new ServerConnectRequest();
                            stateMachine.handler.send(severReq);
                        } else {
                            stateMachine.setState(7);
                            // Every failure other than a retried 224 is reported as code 255, not
                            // the original result code.
                            stateMachine.responder.respond(new ResultEvent(255));
                        }
                    }
                    return true;
                }
                default:
                    log(" [WARNING] " + "Message 0x" + Integer.toHexString(msg.what) + ") does not be handled", Logger.WARN);
                    handleUnhandled(msg.what);
                    return false;
            }
        }

}
