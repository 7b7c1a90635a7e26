/*
 * Shows the broadcast settings screen for either Facebook or YouTube and hands every decision to a
 * SettingPresenter picked from its arguments. Instances come from the four factory methods, which
 * store the platform name and a retry-button flag. onViewCreated reads them, wires the title bar
 * and log out button, builds the presenter and asks it to load, which calls back into the view
 * methods below. The host activity must implement SettingPageCallback for page switches and
 * BroadcastControllerListener for back presses, both checked in onAttach. The presenter fills the
 * list adapter's fields before setupList attaches the adapter to the RecyclerView.
 */
package ui_Controller.UI_Broadcast.settings;

import GeneralFunction.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.GeneralTitleBar;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.BroadcastControllerListener;
import ui_Controller.UI_Broadcast.UI_BroadcastController;
import ui_Controller.UI_Broadcast.settings.list.SettingsListAdapter;

public class SettingPageFragment extends Fragment implements UI_BroadcastController.BackPressHandler{
    private View rootView;
    private SettingPageCallback pageCallback;
    /**
     * Created with the fragment so the presenter can set row values on it before setupList
     * attaches it to the list.
     */
    private SettingsListAdapter itemAdapter = new SettingsListAdapter();

    // Presenter
    private SettingPresenter presenter;

    /**
     * ARGUMENT_KEY_1 names the platform and ARGUMENT_KEY_2 controls the retry button; this variant
     * leaves the button hidden.
     */
    public static SettingPageFragment newFacebookSettingPage(){
        Bundle arguments = new Bundle();
        arguments.putString("ARGUMENT_KEY_1", "FACEBOOK_SETTING");
        arguments.putBoolean("ARGUMENT_KEY_2", false);
        SettingPageFragment fragment = new SettingPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static SettingPageFragment newYouTubeSettingPage(){
        Bundle arguments = new Bundle();
        arguments.putString("ARGUMENT_KEY_1", "YOUTUBE_SETTING");
        arguments.putBoolean("ARGUMENT_KEY_2", false);
        SettingPageFragment fragment = new SettingPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     *  Return a Facebook setting page that also shows the retry button
     */
    public static SettingPageFragment newFacebookSettingPageWithFlag(){
        // Same as newFacebookSettingPage except ARGUMENT_KEY_2 is true, so onViewCreated calls
        // showRetryButton.
        Bundle arguments = new Bundle();
        arguments.putString("ARGUMENT_KEY_1", "FACEBOOK_SETTING");
        arguments.putBoolean("ARGUMENT_KEY_2", true);
        SettingPageFragment fragment = new SettingPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static SettingPageFragment newYouTubeSettingPageWithFlag(){
        Bundle arguments = new Bundle();
        arguments.putString("ARGUMENT_KEY_1", "YOUTUBE_SETTING");
        arguments.putBoolean("ARGUMENT_KEY_2", true);
        SettingPageFragment fragment = new SettingPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_broadcast_setting_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        GeneralTitleBar titleBar = (GeneralTitleBar) rootView.findViewById(R.id.GT_Broadcast_Setting_titleBar);
        // Resources are read through the activity, so a detached fragment fails fast here instead
        // of later.
        if(getActivity() == null){
            throw new RuntimeException("getActivity() == null");
        }
        titleBar.setTitleText(getActivity().getResources().getString(R.string.broadcast_04_00));
        titleBar.showBackButton();
        titleBar.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                presenter.cancel();
            }
        });

        //region Setup presenter
        if(getArguments() == null){
            // Both this and the null type check below reject a fragment that was not built by one
            // of the factory methods.
            throw new RuntimeException("Please use newFacebookSettingPage or newYouTubeSettingPage to get fragment instance");
        }
        String settingType = getArguments().getString("ARGUMENT_KEY_1");
        if(settingType == null){
            throw new RuntimeException("Please use newFacebookSettingPage or newYouTubeSettingPage to get fragment instance");
        }
        rootView.findViewById(R.id.B_Broadcast_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.logout();
            }
        });
        // Only the exact string YOUTUBE_SETTING selects the YouTube presenter; any other type
        // falls back to Facebook. loadSettings runs right after construction because it fills the
        // account, picture and list views that rootView already points to.
        if(settingType.equals("YOUTUBE_SETTING")){
            presenter = new YouTubeSettingPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));
            presenter.loadSettings();
        }else{
            presenter = new FacebookSettingPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));
            presenter.loadSettings();
        }
        //endregion

        if(getArguments().getBoolean("ARGUMENT_KEY_2")){
            showRetryButton();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("aaaa", "requestCode:"+requestCode+" resultCode:"+resultCode);
        // Forwards every result unfiltered; each presenter decides which request codes it handles.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with a ClassCastException naming the context when the host lacks either required
        // interface.
        try {
            pageCallback = (SettingPageCallback) context;
        }catch (ClassCastException exception){
            throw new ClassCastException(context.toString() + " must implement SettingPageCallback");
        }
        // Registers this fragment with the host so back presses reach handleBackPress.
        try{
            ((BroadcastControllerListener) context).setBackPressHandler(this);
        }catch (ClassCastException exception){
            throw new ClassCastException(context.toString() + " must implement SetOnBackPressedListener");
        }
    }
    //region BackPressHandler
    @Override
    public boolean handleBackPress() {
        // Both presenters cancel and return true, which switches to page 0.
        return presenter.onBackPressed();
    }

    //endregion

    //region 視圖控制功能

    /**
     * Show account name and e-mail on screen
     */
    void showAccount(String accountName, String accountId){
        // The presenters pass different pairs here: Facebook sends user name and email, YouTube
        // sends title and stream key. The second value always lands in the email text view.
        TextView accountText = (TextView) rootView.findViewById(R.id.TV_Broadcast_Setting_account);
        accountText.setText(accountName);
        // setSelected(true) with MARQUEE ellipsizing lets long text scroll, and a repeat limit of
        // -1 keeps it scrolling without end.
        accountText.setSelected(true);
        accountText.setFocusable(true);
        accountText.setFocusableInTouchMode(true);
        accountText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        accountText.setHorizontallyScrolling(true);
        accountText.setMarqueeRepeatLimit(-1);

        TextView accountId_T = (TextView) rootView.findViewById(R.id.TV_Broadcast_Setting_account_email);
        accountId_T.setText(accountId);
        accountId_T.setSelected(true);
        accountId_T.setFocusable(true);
        accountId_T.setFocusableInTouchMode(true);
        accountId_T.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        accountId_T.setHorizontallyScrolling(true);
        accountId_T.setMarqueeRepeatLimit(-1);
    }

    /**
     * Show any picture on screen, or the default avatar when there is none.
     * @param pictureUrl    Can be real URL/ resource URL
     */
    void showPicture(String pictureUrl){
        // A null URL falls back to the bundled default_avatar drawable; any non-null string, empty
        // included, goes to ImageLoader.loadUrl.
        if(pictureUrl != null){
            ImageLoader.loadUrl(getActivity(), pictureUrl, (ImageView) rootView.findViewById(R.id.IV_Broadcast_Setting_picture));
        }else{
            ImageLoader.loadResource(getActivity(), R.drawable.default_avatar, (ImageView) rootView.findViewById(R.id.IV_Broadcast_Setting_picture));
        }
    }

    /**
     * Trigger callback with page 0
     */
    void onFacebookSelected(){
        pageCallback.selectPage(0);
    }

    /**
     * Trigger callback with page 1
     */
    void onYouTubeSelected(){
        pageCallback.selectPage(1);
    }

    /**
     * Wires the retry button to presenter.save, which clears the failed session state and switches
     * to page 1, then makes the button visible.
     */
    void showRetryButton(){
        rootView.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.save();
            }
        });
        rootView.findViewById(R.id.retry_btn).setVisibility(View.VISIBLE);
    }

    /**
     * These four setters only update the adapter; as called from loadSettings they run before
     * setupList attaches it.
     */
    void setFirstItem(String title){
        itemAdapter.setTitle(title);
    }

    void setSecondItem(String title){
        itemAdapter.setDescription(title);
    }

    void setThirdItem(String title){
        itemAdapter.setPrivacy(title);
    }

    void setFourthItem(String title){
        itemAdapter.setResolution(title);
    }

    void setupList(){
        // Row taps are forwarded to the presenter by position, 0 to 3; positions outside that
        // range are ignored.
        itemAdapter.setItemClickListener(new SettingsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position){
                    case 0:
                        presenter.openAccountPicker();
                        break;
                    case 1:
                        presenter.openPageSelector();
                        break;
                    case 2:
                        presenter.openTitlePicker();
                        break;
                    case 3:
                        presenter.onPause();
                        break;
                }
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.LV_broadcast_setting_list);

        // Each call adds another divider decoration, so calling setupList twice on one view would
        // draw doubled dividers.
        lv.addItemDecoration(new DividerItemDecoration(lv.getContext(), LinearLayoutManager.VERTICAL));

        lv.setLayoutManager(lm);
        lv.setAdapter(itemAdapter);
    }
    //endregion
}
