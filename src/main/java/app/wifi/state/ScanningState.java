/*
 * Processes no messages. checkMessage accepts only disconnect-done, and processMessage has no
 * cases. Every message, disconnect-done included, is logged as unhandled, passed to
 * handleUnhandled and answered false.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.log.Logger;
import app.wifi.WifiStateMachine;

public class ScanningState extends BaseState {

        public ScanningState(@NonNull  WifiStateMachine sm) {
            super(sm);
        }

        @Override
        public void onEnter() {
            log("enter WiFiConnectionScanningState *****************************************************", Logger.INFO);
        }

        @Override
        public String getName() {
            return this.getClass().getSimpleName();
        }

        @Override
        public boolean checkMessage(Message msg) {
            if(super.isDisconnectDone(msg)) return true;

            // The switch has only a default branch, so every message other than 371 is logged and
            // rejected.
            switch (msg.what) {
                default:
                    log("[Warning] Message 0x" + Integer.toHexString(msg.what) + " does not be handled (false", Logger.WARN);
                    return false;
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                default:
                    log(" [WARNING] " + "Message 0x" + Integer.toHexString(msg.what) + ") does not be handled", Logger.WARN);
                    handleUnhandled(msg.what);
                    return false;
            }
        }
}
