/*
 * Runs the YouTube variant of the broadcast settings page with the same flow as the Facebook
 * presenter but different BroadcastService methods. loadSettings shows the service's title and
 * stream key as the account, its poster URL as the picture, and its tagline, synopsis, privacy
 * level and resolution in the four rows. Row taps open the service's alternate setting screens.
 * Results with codes 4096, 4097 and 4100 are stored through setTagA, setTagB and notifyEvent
 * before the matching row is refreshed. Cancel, back and a completed logout disable the shared
 * BroadcastState and select page 0; save clears its failed state and selects page 1.
 */
package ui_Controller.UI_Broadcast.settings;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;

import com.medion.panorama360.R;

import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.state.BroadcastState;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;

public class YouTubeSettingPresenter implements SettingPresenter {
    private SettingPageFragment fragment;
    private BroadcastService dataSource;
    private BroadcastState sessionManager;
    private SparseIntArray titleIds = new SparseIntArray();

    YouTubeSettingPresenter(SettingPageFragment fragment, BroadcastService dataSource){
        sessionManager = BroadcastState.getInstance();
        titleIds.put(0, R.string.broadcast_07_01);
        titleIds.put(0, R.string.broadcast_07_02);
        titleIds.put(0, R.string.broadcast_07_03);

        this.fragment = fragment;
        this.dataSource = dataSource;
    }

    @Override
    public void loadSettings() {
        fragment.showAccount(dataSource.getTitle(), dataSource.getStreamKey());
        fragment.showPicture(dataSource.getPosterUrl());
        fragment.setFirstItem(dataSource.getTagline());
        fragment.setSecondItem(dataSource.getSynopsis());
        fragment.setThirdItem(dataSource.getPrivacyLevel());
        fragment.setFourthItem(dataSource.getResolution());
        fragment.setupList();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void cancel() {
        sessionManager.setEnabled(false);
        fragment.onFacebookSelected();
    }

    @Override
    public void save() {
        sessionManager.clearFailed();
        fragment.onYouTubeSelected();
    }

    @Override
    public boolean onBackPressed() {
        cancel();
        return true;
    }

    @Override
    public void openAccountPicker() {
        dataSource.openTitleSettingAlt(fragment);
    }

    @Override
    public void openPageSelector() {
        dataSource.openTitleSettingAlt2(fragment);
    }

    @Override
    public void openTitlePicker() {
        dataSource.openPrivacySettingAlt(fragment);
    }

    @Override
    public void logout(){
        // Logout passes the hosting activity to attachCallback; only onResult leaves the page, and
        // onError does nothing.
        dataSource.attachCallback(fragment.getActivity(), new LiveViewCallback() {
            @Override
            public void onResult(Object o) {
                cancel();
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK || data == null){
            return;
        }
        // Each row is refreshed from the service's getter after the setter runs, not from the
        // Intent directly; unknown request codes change nothing.
        switch (requestCode){
            case 4096:
                dataSource.setTagA(data.getStringExtra("result"));
                fragment.setFirstItem(dataSource.getTagline());
                break;
            case 4097:
                dataSource.setTagB(data.getStringExtra("result"));
                fragment.setSecondItem(dataSource.getSynopsis());
                break;
            case 4100:
                // A result without an int extra reaches notifyEvent as -1.
                dataSource.notifyEvent(data.getIntExtra("result", -1));
                fragment.setThirdItem(dataSource.getPrivacyLevel());
                break;
        }
    }
}
