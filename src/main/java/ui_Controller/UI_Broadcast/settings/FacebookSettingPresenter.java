/*
 * Runs the Facebook variant of the broadcast settings page: it reads current values from a
 * BroadcastService, pushes them into the fragment's four list rows, and routes row taps to the
 * service's setting screens. Results coming back through the fragment are written to the service
 * and then read back from it to refresh the matching row. Cancel, back and a completed logout all
 * disable the shared BroadcastState session and send the host to page 0, while save clears its
 * failed state and sends it to page 1.
 */
package ui_Controller.UI_Broadcast.settings;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;

import com.medion.panorama360.R;

import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.state.BroadcastState;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;

public class FacebookSettingPresenter implements SettingPresenter {
    private SettingPageFragment fragment;
    private BroadcastService dataSource;
    private BroadcastState sessionManager;
    private SparseIntArray titleIds = new SparseIntArray();

    FacebookSettingPresenter(SettingPageFragment fragment, BroadcastService dataSource){
        sessionManager = BroadcastState.getInstance();
        titleIds.put(0, R.string.broadcast_07_01);
        titleIds.put(1, R.string.broadcast_07_06);
        titleIds.put(2, R.string.broadcast_07_04);
        titleIds.put(3, R.string.broadcast_07_05);

        this.fragment = fragment;
        this.dataSource = dataSource;
    }

    @Override
    public void loadSettings() {
        fragment.showAccount(dataSource.getUserName(), dataSource.getUserEmail());
        fragment.showPicture(dataSource.getCoverUrl());
        fragment.setFirstItem(dataSource.getDefaultMessage());
        fragment.setSecondItem(dataSource.getDescription());
        fragment.setThirdItem(dataSource.getPrivacy());
        fragment.setFourthItem(dataSource.getQuality());
        // setupList runs last, after all four rows already hold their values.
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
        // Returning true reports the back press as consumed after cancel has already switched the
        // page.
        return true;
    }

    @Override
    public void openAccountPicker() {
        dataSource.openTitleSetting(fragment);
    }

    @Override
    public void openPageSelector() {
        dataSource.openDescriptionSetting(fragment);
    }

    @Override
    public void openTitlePicker() {
        dataSource.openPrivacySetting(fragment);
    }

    @Override
    public void logout(){
        // Only a successful result leaves the page; onError does nothing, so a failed logout keeps
        // the user on this screen.
        dataSource.delayedCancel(new LiveViewCallback() {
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
        // Each request code updates one row: 4098 the first, 4099 the second and 4101 the third,
        // with a missing int extra passed on as -1; other codes change nothing. The row is
        // refreshed from the service's getter, not from the Intent.
        switch (requestCode){
            case 4098: {
                dataSource.setDefaultMessage(data.getStringExtra("result"));
                fragment.setFirstItem(dataSource.getDefaultMessage());
                break;
            }
            case 4099: {
                dataSource.setDescription(data.getStringExtra("result"));
                fragment.setSecondItem(dataSource.getDescription());
                break;
            }
            case 4101:{
                dataSource.notifyStatus(data.getIntExtra("result", -1));
                fragment.setThirdItem(dataSource.getPrivacy());
                break;
            }
        }
    }
}
