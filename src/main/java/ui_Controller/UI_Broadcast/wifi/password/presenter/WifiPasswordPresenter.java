/*
 * Holds the typed password and the save choice, and on confirm writes the password into the shared
 * camera session before sending the fragment to its next page. When saving is on, it copies the
 * session's network record into default shared preferences. It registers on the event bus when
 * built and must be released to unregister.
 */
package ui_Controller.UI_Broadcast.wifi.password.presenter;

import android.content.SharedPreferences;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.prefs.PrefsUtil;

import app.ability.network.wifi.model.ApInfo;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.wifi.WifiPasswordFragment;
import ui_Controller.settings.CameraSession;

public class WifiPasswordPresenter {
    private WifiPasswordFragment fragment;
    /**
     * The broadcast service handed in by the fragment, used only when event 12838 arrives.
     */
    private BroadcastService scanFragment;
    private boolean shouldSave = false;
    private String password;

    public WifiPasswordPresenter(WifiPasswordFragment fragment, BroadcastService broadcastService) {
        this.fragment = fragment;
        this.scanFragment = broadcastService;
        EventBusHelper.register(this);
    }

    public void onConfirm() {
        // Written before saveApInfo so that the stored record includes this password.
        CameraSession.getInstance().getSettings().password = password;
        if(shouldSave)
            saveApInfo();

        fragment.goToNextPage();
    }

    private void saveApInfo() {
        ApInfo apInfo = new ApInfo();
        // The session's ApInfo was set when a network was picked on the scan page and now holds
        // the password too.
        apInfo = CameraSession.getInstance().getSettings();

        SharedPreferences.Editor editor = PrefsUtil.getDefaultPrefsEditor(fragment.getActivity());
        // Each key is committed right after its put.
        editor.putString("AP_INFO_SSID", apInfo.ssid).commit();
        editor.putString("AP_INFO_PASSWORD", apInfo.password).commit();
        editor.putString("AP_INFO_MACADDRESS", apInfo.macAddress).commit();
        editor.putInt("AP_INFO_ENCRYPTION_TYPE", apInfo.encryptionType).commit();
        editor.putInt("AP_INFO_SIGNAL_STRNGTH", apInfo.signalStrength).commit();
    }

    public void setShouldSave(boolean shouldSave) {
        this.shouldSave = shouldSave;
    }

    public void setPassword(String p) {
        password = p;
        // An empty password disables the confirm key; any other text enables it.
        if(p.equals(""))
            fragment.disableNextButton();
        else
            fragment.enableNextButton();
    }

    public void release() {
        fragment = null;
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage ev) {
        switch (ev.getCode()) {
            case 12838: {
                scanFragment.finishWithLiveview(fragment.getActivity(), true);
            }

        }
    }
}
