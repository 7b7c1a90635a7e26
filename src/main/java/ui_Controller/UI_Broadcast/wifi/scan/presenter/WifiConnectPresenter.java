/*
 * Drives the network list page: onConnectStarted shows the fragment's busy animation and posts
 * event code 12880, and event 12881 later delivers an ApInfo list that goes to the fragment's
 * showApList. connect stores the picked network as the camera session settings, then chooses the
 * next screen by encryption type. It subscribes to the event bus on construction, so release must
 * be called to unregister and drop the fragment.
 */
package ui_Controller.UI_Broadcast.wifi.scan.presenter;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import com.medion.panorama360.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ability.network.wifi.model.ApInfo;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.wifi.WifiScanFragment;
import ui_Controller.UI_CameraPair.ui.HeaderDecoration;
import ui_Controller.settings.CameraSession;

public class WifiConnectPresenter {
    private WifiScanFragment scanFragment;
    private BroadcastService host;


    public WifiConnectPresenter(WifiScanFragment scanFragment, BroadcastService broadcastService ) {
        this.scanFragment = scanFragment;
        this.host = broadcastService;
        EventBusHelper.register(this);
    }

    public void onConnectStarted() {
        scanFragment.showBusyIndicator();
        EventBusHelper.post(new EventMessage(12880));
    }

    public void connect(ApInfo apInfo) {
        Logger.log(getClass().getSimpleName(), "Connect to device: " + apInfo.ssid, 3);
        // Stored first so the page shown next can read this network's SSID from the session.
        CameraSession.getInstance().setSettings(apInfo);
        // Example: encryption type 1 leads to goToNextPage, type 3 to goToZeroStep.
        if(apInfo.encryptionType == 0 || apInfo.encryptionType == 1)
            scanFragment.goToNextPage();
        else
            scanFragment.goToZeroStep();
    }

    public void release() {
        scanFragment = null;
        EventBusHelper.unregister(this);
    }


    public HeaderDecoration.HeaderProvider createPageDecorator(final ArrayList<ApInfo> apInfoList) {
        return new HeaderDecoration.HeaderProvider() {


            // Fixed at 0, so isHeaderStart is true only for the first row.
            public int getHeaderIndex() {
                return 0;
            }

            @Override
            public boolean isHeaderStart(int position) {
                return (position == 0 || position == getHeaderIndex());
            }

            @Override
            public CharSequence getHeaderTitle(int position) {
                // Reads resources through the fragment, so it needs the fragment still attached.
                return scanFragment.getResources().getString(R.string.broadcast_11_01);
           }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage ev) {
        switch (ev.getCode()) {
            case 12838: {
                host.finishWithLiveview(scanFragment.getActivity(), true);
                break;
            }

            case 12881: {
                // The payload must be an ArrayList of ApInfo; a null payload is ignored by
                // showApList.
                ArrayList<ApInfo> apList = (ArrayList<ApInfo>) ev.getPayload();
                scanFragment.showApList(apList);
            }

        }
    }


}
