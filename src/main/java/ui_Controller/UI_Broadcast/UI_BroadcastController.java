/*
 * Hosts the broadcast setup flow as a single activity that swaps one page fragment at a time into
 * ui_broadcast_container. The pages call back into it through several callback interfaces, each
 * passing an int code that a switch maps to the next page; a code no case matches does nothing.
 * Navigation uses replace with commitAllowingStateLoss, so a page switch is not refused after the
 * activity's state has been saved. A page may register a BackPressHandler to take back presses
 * once the fragment back stack is empty.
 */
package ui_Controller.UI_Broadcast;

import GeneralFunction.BaseActivity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.medion.panorama360.R;

import ui_Controller.UI_Broadcast.pages.BroadcastFlowFragment;
import ui_Controller.UI_Broadcast.firststep.FirstStepCallback;
import ui_Controller.UI_Broadcast.fourthstep.FourthStepCallback;
import ui_Controller.UI_Broadcast.pages.secondstep.SecondStepCallback;
import ui_Controller.UI_Broadcast.pages.thirdstep.ThirdStepCallback;
import ui_Controller.UI_Broadcast.pages.thirdstep.ThirdStepFragment;
import ui_Controller.UI_Broadcast.settings.SettingPageCallback;
import ui_Controller.UI_Broadcast.settings.SettingPageFragment;
import ui_Controller.UI_Broadcast.wifi.PageCallback;
import ui_Controller.UI_Broadcast.wifi.WifiPasswordFragment;
import ui_Controller.UI_Broadcast.wifi.WifiScanFragment;

public class UI_BroadcastController extends BaseActivity implements PageCallback,
        SettingPageCallback,BroadcastControllerListener, FirstStepCallback,FourthStepCallback,SecondStepCallback,ThirdStepCallback {

    /**
     * Created with the activity instance; it is only added on a fresh start, since after a restore
     * the fragment manager rebuilds the fragments it held.
     */
    private Fragment initialFragment = BroadcastFlowFragment.newFirstStepFragment();

    /**
     * Set by the page on screen through setBackPressHandler; only one is held, so each call
     * replaces the previous handler.
     */
    private BackPressHandler backPressHandler;
    /**
     * Lets the page on screen take a back press once the fragment back stack is empty. A false
     * return passes the press on to the activity.
     */
    public interface BackPressHandler {
        boolean handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_broadcast);
        // Adding again on recreation would put a second page in the container on top of the
        // restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ui_broadcast_container,initialFragment).commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    /**
     * Back stack entries are popped first, and only an empty stack passes the press to the
     * handler. With no handler set, the press is dropped. When the handler returns false,
     * super.onBackPressed runs.
     */
    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }else{
            if (backPressHandler != null) {
                if (!backPressHandler.handleBackPress()) {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * 32 opens the Wi-Fi password page, 16 the Wi-Fi scan page and 17 the third step page, each
     * with the open transition.
     */
    @Override
    public void advance2(int i) {
        switch (i){
            case 32:
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.ui_broadcast_container,new WifiPasswordFragment()).commitAllowingStateLoss();
                break;
            case 16:
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.ui_broadcast_container,new WifiScanFragment()).commitAllowingStateLoss();
                break;
            case 17:
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.ui_broadcast_container,new ThirdStepFragment()).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * 16 opens the YouTube settings page and 17 the Facebook one, with the open transition.
     */
    @Override
    public void goToStep(int i) {
        switch (i){
            case 16:
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.ui_broadcast_container, SettingPageFragment.newYouTubeSettingPage()).commitAllowingStateLoss();
                break;
            case 17:
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.ui_broadcast_container, SettingPageFragment.newFacebookSettingPage()).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * The codes map the other way round from goToStep: 16 opens the Facebook page and 17 the
     * YouTube page, both from the WithFlag factories and without a transition.
     */
    @Override
    public void advance(int i) {
        switch (i){
            case 16:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ui_broadcast_container, SettingPageFragment.newFacebookSettingPageWithFlag()).commitAllowingStateLoss();
                break;
            case 17:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ui_broadcast_container, SettingPageFragment.newYouTubeSettingPageWithFlag()).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * 0 replaces the page with the third step; 1 first pops the back stack and then shows the
     * fourth step.
     */
    @Override
    public void selectPage(int i) {
        switch (i) {
            case 0:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ui_broadcast_container, BroadcastFlowFragment.newThirdStepFragment()).commitAllowingStateLoss();
                break;
            case 1:
                // popBackStack is asynchronous, so the pop is queued and runs before the replace
                // that follows is executed.
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ui_broadcast_container, BroadcastFlowFragment.newFourthStepFragment()).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * 0 goes back to the first step and 1 to the second, both as fresh fragments without a
     * transition.
     */
    @Override
    public void goToPage(int i) {
        switch (i) {
            case 0:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ui_broadcast_container, BroadcastFlowFragment.newFirstStepFragment()).commitAllowingStateLoss();
                break;
            case 1:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ui_broadcast_container, BroadcastFlowFragment.newSecondStepFragment()).commitAllowingStateLoss();
                break;
        }

    }

    @Override
    public void goToStep2(int i) {
    }


    /**
     * Logs each permission result, then hands it to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("AAAAA","Ac onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
