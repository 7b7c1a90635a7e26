/*
 * Runs the camera connection flow for UI_CameraConnectionController. It wakes or connects the BLE
 * device, follows Wi-Fi and WFD progress, checks for newer firmware and can push a firmware
 * update, by sending messages through AbilityInterface and reacting to the event codes the
 * controller forwards into onEvent. Flags shared across these handlers (cancelled, fwUpdating,
 * dbChecked, wfdEnabled and timeoutExpired) decide how a later event is treated, and progress
 * counts the steps shown. setExtras and setRequest must be called before start, and release ends
 * the presenter by clearing its view.
 */
package ui_Controller.UI_CameraConnection.presenter;

import GeneralFunction.Logger;
import GeneralFunction.checksum.ChecksumCalculator;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.update.FirmwareUpdate;

import app.ability.AbilityInterface;
import ability.WifiStatusListener;
import app.ble.device.model.BleDevice;
import ability.message.ble.WfdModeRequest;
import ability.message.NetworkStatusMessages;
import app.ability.Protocol;
import ability.message.RemoteMessages;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.medion.panorama360.R;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.UI_CameraConnection.UI_CameraConnectionController;
import ui_Controller.config.PathConfig;
import ui_Controller.settings.CameraSession;

public class ConnectionPresenter implements WifiStatusListener
{
    private static final String logTag = "ui_Controller.UI_CameraConnection.b.a";
    private BleDevice request;
    /**
     * Pre-incremented before each showStep call, so it holds the index of the step last shown,
     * starting from 1.
     */
    private int progress = 0;
    /**
     * finishActivity and showWakeupWrongStatus dereference it, so it must be non-null by then; it
     * is handed on to the next activity along with any keys added here.
     */
    private Bundle extras = null;

    private boolean wakeupSent = false;
    /**
     * Set by the first cancel, whether from the button, back or the timeout; later cancel requests
     * are ignored, and connection events re-run handleCancel while it is set.
     */
    private boolean cancelled = false;

    private UI_CameraConnectionController view = null;
    private Timer timer;
    private boolean fwUpdating = false;
    /**
     * True only when the database check finished without an update and finishActivity already ran,
     * so a later Wi-Fi drop does not finish a second time.
     */
    private boolean dbChecked = false;
    private final int dialogTimeoutMs = 30000;
    private final int wakeupTimeoutMs = 20000;

    /**
     * Written by the WFD enable and disable events; the cancel polling task reads it to know when
     * WFD may be switched off.
     */
    private boolean wfdEnabled = false;
    /**
     * Set when the 30 s connection timeout fires; a following disconnect event then shows the
     * timeout dialog instead of the other handling.
     */
    private boolean timeoutExpired = false;
    public ConnectionPresenter(UI_CameraConnectionController view)
    {
        this.view = view;
        progress = 0;
        // Shared timeout timer, cancelled in finishActivity, in release and when the database
        // read completes. A cancelled
        // java.util.Timer cannot schedule again.
        timer = new Timer();
    }

    private void log(String message, int priority){
        Logger.log(logTag, message, priority);
    }
    public void setExtras(Bundle extras){this.extras = extras;}

    public void onClick(int viewId)
    {
        // Acts only on the cancel button and only while no cancel has happened yet; the overlay
        // without percentage covers the screen while the cancel completes.
        if (viewId == R.id.B_CameraConnectCancal && !cancelled) {
            view.showProgressDialog(false);
            cancelled = true;
            // Event 12836 is posted with isCancel true here; release posts the same code with
            // isCancel false.
            EventMessage evtCancel = new EventMessage(12836);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCancel", true);
            evtCancel.setExtras(bundle);

            EventBusHelper.post(evtCancel);

            handleCancel();
        }
    }


    private void handleCancel()
    {
        // The reaction depends on the current WFD state: 2 sends a network status request, 3 sends
        // a WFD disable request, 5 only logs, 6 to 9 wait for WFD to be enabled first, and
        // unlisted states do nothing.
        switch (AbilityInterface.getInstance().getWfdState()) {
            case 2:
                log("[Connection debug] handleCancel 3", Log.DEBUG);
                NetworkStatusMessages.NetworkStatusRequest networkStatusRequest = new NetworkStatusMessages.NetworkStatusRequest();
                AbilityInterface.getInstance().sendMessage(networkStatusRequest);
                break;
            case 3:
                log("[Connection debug] handleCancel 2", Log.DEBUG);
                NetworkStatusMessages.WfdDisableRequest wfdDisable = new NetworkStatusMessages.WfdDisableRequest();
                AbilityInterface.getInstance().sendMessage(wfdDisable);
                break;
            case 5:
                log("[Connection debug] handleCancel 4", Log.DEBUG);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                log("[Connection debug] handleCancel 1", Log.DEBUG);
                // poll until WFD is enabled, then disable it
                Timer timer=new Timer();
                // This local Timer shadows the field, so the task's cancel stops only this 500 ms
                // poll; the poll starts at once and keeps running until an enable event sets
                // wfdEnabled.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        log("[Connection debug] Timer: "+wfdEnabled, Log.DEBUG);
                        if (wfdEnabled) {
                            log("[Connection debug] Disable WFD...", Log.DEBUG);
                            WfdModeRequest wfdLock = new WfdModeRequest(false);
                            AbilityInterface.getInstance().sendMessage(wfdLock);

                            timer.cancel();
                        }
                    }
                },0,500);
                break;
        }
    }

    private void handleBleCancel()
    {
        // Runs after WFD is disabled by event 12834: BLE state 2 asks for a disconnect, 3 and 5
        // only log, 7 to 10 leave the screen, and other states do nothing.
        switch (AbilityInterface.getInstance().getBleState()) {
            case 2:
                log("[Connection debug] handleBleCancel 3", Log.DEBUG);
                NetworkStatusMessages.BleDisconnectRequest disconnectRequest = new NetworkStatusMessages.BleDisconnectRequest();
                AbilityInterface.getInstance().sendMessage(disconnectRequest);
                break;
            case 3:
                log("[Connection debug] handleBleCancel 2", Log.DEBUG);
                break;
            case 5:
                log("[Connection debug] handleBleCancel 4", Log.DEBUG);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                log("[Connection debug] handleBleCancel 1", Log.DEBUG);
                finishActivity();
                break;
        }
    }

    public void onBackPressed() {
        // Back is ignored while firmware is being sent, so the update cannot be interrupted from
        // here.
        if (fwUpdating) {
            return;
        }
        // Same cancel sequence as the cancel button; the 30 s timeout task also arrives here.
        if (!cancelled) {
            view.showProgressDialog(false);
            cancelled = true;
            EventMessage evtCancel = new EventMessage(12836);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCancel", true);
            evtCancel.setExtras(bundle);
            EventBusHelper.post(evtCancel);

            handleCancel();
        }
    }


    public void start(){
        startBleWakeup();
    }
    private void startBleWakeup()
    {
        // Status 0 sends a wake request with a 20 s limit; 16 or 21 advance the step and connect
        // directly; any other value is recorded in the extras and the screen closes. For example,
        // status 16 shows step 1 and sends BleConnectRequest for the device address.
        if (request.status.operationStatus != 0)
        {
            if (request.status.operationStatus != 16
                    && request.status.operationStatus != 21)
            {
                log("[CP] Warning the operation status is !!" + request.status.operationStatus, 1);
                // Must run before finishActivity so the warning keys travel in the extras it
                // posts.
                showWakeupWrongStatus();
                finishActivity();
            }
            else
            {
                view.showStep(++progress);
                log("[CP] in startBle wake up , but the reequest is connect!!", 1);
                NetworkStatusMessages.BleConnectRequest bleRequestConnect = new NetworkStatusMessages.BleConnectRequest(request.address);
                AbilityInterface.getInstance().sendMessage(bleRequestConnect);
            }
        }
        else
        {
            wakeupSent = true;
            log("[CP] in startBle wake up , the request is wake up!!", 1);
            NetworkStatusMessages.WakeCameraRequest wakeCameraCmd = new NetworkStatusMessages.WakeCameraRequest(request.address, wakeupTimeoutMs);
            AbilityInterface.getInstance().sendMessage(wakeCameraCmd);
        }
    }


    public void setRequest(BleDevice request){
        this.request = request;
    }

    public void onEvent(EventMessage evt){
        switch (evt.getCode()){
            case 12819:
                log("[Connection debug] EventIdLoaderConnectionDef.BLE_UPDATE_SCAN_DEVICE in wakeup", Log.DEBUG);
                // The local named request shadows the field; setRequest replaces the stored
                // device, so a following startBleWakeup from event 12824 sees the updated
                // operation status.
                NetworkStatusMessages.ScanDeviceUpdate request = (NetworkStatusMessages.ScanDeviceUpdate)evt.getPayload();
                setRequest(request.getDevice());

                break;
            case 12824:
            {
                log("[Connection debug] EventIdLoaderConnectionDef.BLE_CONNECT_AFTER_WAKEUP", Log.DEBUG);
                startBleWakeup();
                break;
            }
            case 12823:
            {
                log("[Connection debug] EventIdLoaderConnectionDef.BLE_CONNECT_DONE", Log.DEBUG);
                // A cancel made while connecting is retried now, because the WFD state may have
                // moved since handleCancel first ran.
                if (cancelled)
                    handleCancel();
                break;
            }
            case 12837:
                log("[Connection debug] EventIdLoaderConnectionDef.WIFI_CONNECT_DONE", Log.DEBUG);
                view.showStep(++progress);
                if (cancelled)
                    handleCancel();
                break;
            // Wi-Fi disconnect notification
            case 12825:
            case 12838:
            {
                // Handled in this order: the timeout dialog first, then a cancel (finishing unless
                // the database path already finished), then an error dialog if a firmware update
                // was running; otherwise the event is ignored.
                if (timeoutExpired)
                {
                    new GeneralDialog.Builder(view)
                            .setTitle(R.string.dialog_43_00)
                            .setMessage(R.string.dialog_43_01)
                            .setPositiveButton(R.string.dialog_43_03,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finishActivity();
                                        }
                                    })
                            .setCancelable(true)
                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finishActivity();
                                }
                            })
                            .create()
                            .show(view.getSupportFragmentManager(), null);
                    break;
                }
                if (cancelled)
                {
                    if (!dbChecked)
                        finishActivity();
                    break;
                }
                if (fwUpdating)
                {

                    log("[Connection debug] bFwUpdateProcess and NOTIFY_WIFI_DISCONNECT", Log.DEBUG);
                    view.hideProgressDialog();
                    view.showErrorDialog();
                }
                break;
            }
            case 12832:
            {
                // Advances the step and arms a 30 s one-shot timeout on the shared timer; when it
                // fires it runs onBackPressed on the UI thread, which acts like a user cancel
                // unless an update is running or a cancel already happened.
                view.showStep(++progress);
                timeoutExpired = false;
                // cancel the connection if it is not done within the timeout
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timeoutExpired = true;
                        view.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                    }
                }, dialogTimeoutMs);
                break;
            }
            case 12833:
            {
                log("[Connection debug] EventIdLoaderConnectionDef.WFD_ENABLE_DONE", Log.DEBUG);
                wfdEnabled = true;
                break;
            }
            case 12834:
            {
                log("[Connection debug] EventIdLoaderConnectionDef.WFD_DISABLE_DONE", Log.DEBUG);
                wfdEnabled = false;
                handleBleCancel();
                break;
            }
            case 12835:
                log("[Connection debug] EventIdLoaderConnectionDef.WFD_CANCEL_CONNECT_DONE", Log.DEBUG);
                WfdModeRequest msg = new WfdModeRequest(false);
                AbilityInterface.getInstance().sendMessage(msg);
                break;
            case 13159:
            case 13187:
                log("[Connection debug] EventIdLoaderConnectionDef.WIFI_DATABASE_GET_DONE", Log.DEBUG);
                // Stops the pending 30 s timeout; a fresh Timer replaces it so finishActivity and
                // release still have a timer to cancel.
                timer.cancel();
                timer = new Timer();
                // An update is offered only when Wi-Fi or WFD is connected and newer firmware is
                // available; otherwise the flow ends here.
                if (isUpdateConditionsMet())
                  view.showCancelConfirmDialog();
                else
                {
                    dbChecked = true;
                    finishActivity();
                }
                break;

            case 12849:
            {
                // The payload is an int result code; 0 means the camera allows the update, and the
                // bundled firmware is then unpacked.
                int lResult = (int)(evt.getPayload());
                log("[Connection debug] EventIdLoaderConnectionDef.CAMERA_UPDATE_ALLOW_FW_UPDATE_DONE"+"_result: "+lResult, Log.DEBUG);

                if (lResult == 0)
                {
                    unzipFirmware(FirmwareUpdate.openFirmwareStream(view));
                }
                else
                {
                    fwUpdating = false;
                    abortFwUpdate();
                    view.showFailureDialog();
                }
                break;
            }

            case 12851:
            {
                // Percentage of bytes sent: the payload times 100, divided by the firmware size
                // that onUnzipResult stored in CameraSession. For example, 512000 of 2048000 gives
                // 25. Multiplying first keeps precision in long arithmetic, and a stored size of 0
                // would throw ArithmeticException.
                long dlProgress = ((long)(evt.getPayload())*100)/CameraSession.getInstance().getTimestamp();
                log("[Connection debug] dlProgress: "+dlProgress, Log.DEBUG);
                view.updateProgress(dlProgress);
                break;
            }

            case 12852:
            {
                log("[Connection debug] EventIdLoaderConnectionDef.CAMERA_UPDATAE_SEND_FW_DATA_DONE", Log.DEBUG);
                int lResult = (int)(evt.getPayload());
                // Result 0 posts event 12853 to continue; any other result aborts the update on
                // the camera and shows the failure dialog.
                if (lResult == 0)
                {
                    EventBusHelper.post(new EventMessage(12853));
                }
                else
                {
                    fwUpdating = false;
                    abortFwUpdate();
                    view.hideProgressDialog();
                    view.showFailureDialog();
                }

                break;
            }
            case 12854:
            {
                // The overlay is hidden for either result before a dialog takes its place.
                view.hideProgressDialog();

                int lResult = (int)(evt.getPayload());
                log("[Connection debug] EventIdLoaderConnectionDef.CAMERA_UPDATE_START_FW_UPDATE_DONE"+"_lResult: "+lResult, Log.DEBUG);
                if (lResult == 0)
                {
                    fwUpdating = false;
                    view.showRetryDialog();
                }
                else
                {
                    fwUpdating = false;
                    abortFwUpdate();
                    view.showFailureDialog();
                }

                break;
            }
            case 12866:
            {
                log("[Connection debug] EventIdLoaderConnectionDef.WIFI_GET_ALL_SETTING_DONE", Log.DEBUG);
                EventBusHelper.post(new EventMessage(13065));
                break;
            }
            default:
                break;
        }
    }

    private boolean isUpdateConditionsMet()
    {
        // camVersion comes from CameraSession.getAddress and is passed with the firmware resource
        // name to FirmwareUpdate for the comparison.
        String camVersion=CameraSession.getInstance().getAddress();

        String resourceName = FirmwareUpdate.getResourceName(view);

        boolean isConnected = AbilityInterface.getInstance().isWifiOrWfdConnected();

        boolean isFirmwareUpdatable = FirmwareUpdate.isFirmwareUpgradable(camVersion, resourceName);

        log("[Connection debug] isUpdateConditions_bIsConnected: " + isConnected + ", bIsHasNewerFw: " + isFirmwareUpdatable, Log.DEBUG);

        if(isConnected && isFirmwareUpdatable)
        {
            return true;
        }
        return false;
    }

    public void startFwUpdate()
    {
        // Set first, so back presses are ignored from the moment the download event is posted.
        fwUpdating = true;
        EventMessage evtFwDownload = new EventMessage(12848);
        // The value from computeChecksum is logged as the file size and sent as the payload of
        // event 12848.
        long firmwareFileSize = FirmwareUpdate.computeChecksum(view);
        log("[Connection debug] dlFileSize：: " + firmwareFileSize, Log.DEBUG);
        evtFwDownload.setPayload(firmwareFileSize);
        EventBusHelper.post(evtFwDownload);
    }

    @SuppressLint("StaticFieldLeak")
    private class FirmwareUnzipTask extends AsyncTask<InputStream, Void, Boolean> {

        @Override
        protected Boolean doInBackground(InputStream... params) {
            String path = PathConfig.firmwareDir;
            ChecksumCalculator checksumCalculator = new ChecksumCalculator();
            boolean extracted = checksumCalculator.extract(params[0], path);

            // Success means the package unpacked whole and FPUPDATE.DAT exists afterwards.
            // firmwareDir must end with a separator for this concatenation.
            return extracted && new File(path + "FPUPDATE.DAT").exists();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the result handler may touch the view.
            onUnzipResult(result);
        }

        protected void onUnzipResult(Boolean result)
        {
            log("[Connection debug] unZipCameraFw result: " + result, Log.DEBUG);
            if (result)
            {
                String firmwarePath = PathConfig.firmwareDir + "FPUPDATE.DAT";
                long firmwareSize=FileUtils.getFileSize(PathConfig.firmwareDir + "FPUPDATE.DAT");
                // Stores the extracted file size in CameraSession; the 12851 handler divides by it
                // to compute percent progress.
                CameraSession.getInstance().setTimestamp(firmwareSize);
                log("[Connection debug] dlFirmwareDataSize: " + firmwareSize, Log.DEBUG);

                // Event 12850 carries the full path of the extracted file.
                EventMessage evtFwStart = new EventMessage(12850);
                evtFwStart.setPayload(firmwarePath);
                EventBusHelper.post(evtFwStart);
            }
            else
            {
                fwUpdating = false;
                view.hideProgressDialog();
                view.showErrorDialog();
            }
        }
    }


    private void unzipFirmware(InputStream firmwareStream){
        // The percentage overlay starts at 0% before extraction begins and stays up until a later
        // result hides it.
        view.showProgressDialog(true);
        view.updateProgress(0);
        FirmwareUnzipTask unzipTask =new FirmwareUnzipTask();
        unzipTask.execute(firmwareStream);
    }

    private void abortFwUpdate()
    {
        // Sent after a firmware stage reports a non-zero result, before the failure dialog is
        // shown.
        Protocol.AbortFirmwareUpdate cmd = new Protocol.AbortFirmwareUpdate();
        AbilityInterface.getInstance().sendMessage(cmd);
    }

    public void finishActivity(){
        // Bundle.getInt returns 0 when previousActivity is absent. An ActivityMessage is posted
        // with the view, that id and the extras, and the timer is cancelled so a pending 30 s
        // timeout cannot fire after leaving.
        int previousActivity = extras.getInt("previousActivity");
        EventBusHelper.post(new ActivityMessage(view, previousActivity, extras));
        view.hideProgressDialog();
        timer.cancel();
    }
    private void showWakeupWrongStatus(){
        log("[CP] add message inf bundle to notify show warning message", 1);
        extras.putBoolean("isShowWakeupWrongStatus", true);
        extras.putInt("wakeupStatus", request.status.operationStatus);
    }

    @Override
    public void onWifiStatus(RemoteMessages.Response response)
    {
        // Only Wi-Fi status responses of type 297 advance the step; all others are ignored.
        if (response.getType() == 297) {
            view.showStep(++progress);
        }
    }

    public void release(){
        // Posts event 12836 with isCancel false, unlike the true sent on a user cancel, then stops
        // the timeout and drops the view reference, so events that touch the view must not arrive
        // after this call.
        EventMessage stopActivityMessage = new EventMessage(12836);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCancel", false);
        stopActivityMessage.setExtras(bundle);
        EventBusHelper.post(stopActivityMessage);
        timer.cancel();
        view = null;
    }
}
