/*
 * Builds the share panel from share_layout, sizes it from the screen dimensions and creates its
 * own SharePresenter, to which it forwards taps and data. Callers pass either a media list to
 * showMedia or a single path to showPath, together with a mode. Both set the mode and then start
 * the presenter's permission and network checks, which end in show() adding the root layout to the
 * activity's content. hide() removes the layout, resets the mode to 0 and notifies the
 * DismissListener. A LoadingOverlay serves as the mode-4 waiting dialog, ended through refreshMode
 * or showPaths.
 */
package ui_Controller.shareview;

import GeneralFunction.BaseActivity;
import GeneralFunction.display.ScreenAdapter;
import GeneralFunction.media.MediaGroup;
import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.share.SharePresenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;

public class ShareView {

    /**
     * show() casts this to BaseActivity when system UI flags are set.
     */
    private Activity activity;

    private LinearLayout rootLayout;
    private LinearLayout bottomBar;

    // 分享類型的描述
    private TextView titleView;

    // 分享至Youtube
    private ImageButton youtubeButton;
    // 分享至FB
    private ImageButton facebookButton;
    // 分享至Line
    private ImageButton lineButton;
    // 分享其他選項
    private ImageButton moreButton;

    /**
     * Waiting overlay for the presenter's mode-4 flow; its isShowing state is what refreshMode
     * reports.
     */
    private LoadingOverlay dialogHelper;

    /**
     * notifyDismiss calls this without a null check, so the constructor argument must not be null.
     */
    private DismissListener dismissListener;
    /**
     * Set only by showMedia; the presenter reads it for modes 1 and 2 and posts it in shareViaSns.
     */
    private ArrayList<MediaGroup> mediaList;
    /**
     * Set only by showPath and read for mode 3.
     */
    private String singlePath;

    //記錄目前螢幕之寬高
    private int screenWidth = 0, screenHeight = 0;

    private SharePresenter presenter;

    /**
     *
     * @param activity
     * @param dismissListener Activity完全不知道ShareView中每個事件何時結束，
     *                        但知道何時應該要完成畫面而不觸發此事件。
     */
    public ShareView(Activity activity, DismissListener dismissListener) {
        // Order matters: views are found and sized before the presenter is built, because
        // SharePresenter's constructor attaches listeners to these buttons. dialogHelper is
        // created last, so the presenter's constructor must not use it.
        this.activity = activity;
        findViews();
        layoutViews();
        setIcons();

        this.presenter = new SharePresenter(this, this.activity);
        setDismissListener(dismissListener);
        this.dialogHelper = new LoadingOverlay(activity);
    }

    private  void findViews(){

        // Inflated without a parent; the root joins the window only in show().
        View view = (View.inflate(this.activity, R.layout.share_layout, null));


        this.rootLayout = view.findViewById(R.id.LL_Share_Layout);
        this.bottomBar = view.findViewById(R.id.LL_Share_BottomBar);

        this.titleView = view.findViewById(R.id.TV_Share_Title);
        this.youtubeButton = view.findViewById(R.id.IB_Share_Youtube);
        this.facebookButton = view.findViewById(R.id.IB_Share_FB);
        this.lineButton = view.findViewById(R.id.IB_Share_Line);
        this.moreButton = view.findViewById(R.id.IB_Share_ETC);
    }

    /**
     * GONE rather than INVISIBLE, so the weighted buttons that remain share the freed space.
     */
    public void setYoutubeVisible(boolean visible) {
        if (visible) {
            youtubeButton.setVisibility(View.VISIBLE);
        } else {
            youtubeButton.setVisibility(View.GONE);
        }
    }

    private void layoutViews()
    {
        //取得目前裝置的寬高
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        // Max and min make the sizes the same in either orientation: a 1080x1920 screen gives
        // longSize 1920 and shortSize 1080.
        int longSize = Math.max(screenWidth, screenHeight);
        int shortSize = Math.min(screenWidth, screenHeight);
        int frameOffsetRate;

        //有別於他View，此處用LinearLayout.LayoutParams
        LinearLayout.LayoutParams layoutParams;


        //----------Title bar----------
        //直接調整長度與相對位置
        layoutParams = new LinearLayout.LayoutParams(this.titleView.getLayoutParams());
        // At 1920 by 1080 the title is 57 px high (1920 * 1.5 / 50 = 57.6, truncated) with a 27 px
        // left margin (1080 / 40).
        layoutParams.height = (int)((longSize * 1.5) / 50);
        layoutParams.gravity = Gravity.START;
        frameOffsetRate = shortSize / 40;
        layoutParams.setMargins(frameOffsetRate, 0, 0, 0);
        this.titleView.setLayoutParams(layoutParams);


        //取得文字大小
        float textSize;

        //  設定文字長度，並靠左顯示文字
        frameOffsetRate = longSize / 40;
        // Text size is longSize / 40 pixels converted to sp, 48 px at 1920.
        textSize = ScreenAdapter.pxToSp(this.activity, frameOffsetRate);
        this.titleView.setGravity(Gravity.START);
        this.titleView.setTextColor(activity.getColor(R.color.white));
        this.titleView.setTextSize(textSize);



        //----------Youtube, FB, Line, Other Options----------
        layoutParams = new LinearLayout.LayoutParams(this.facebookButton.getLayoutParams());
        // All four buttons share this one LayoutParams object. At 1920 by 1080 each button is 153
        // px square (1920 * 4 / 50 = 153.6, truncated) with 54 px side margins, and equal weights
        // split any spare width evenly.
        layoutParams.width = layoutParams.height = longSize * 4 / 50;
        layoutParams.weight = 100f;
        layoutParams.gravity = Gravity.CENTER;

        frameOffsetRate = shortSize / 40;
        layoutParams.setMargins(frameOffsetRate * 2, 0, frameOffsetRate * 2, 0);
        this.youtubeButton.setLayoutParams(layoutParams);
        this.youtubeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // FB
        this.facebookButton.setLayoutParams(layoutParams);
        this.facebookButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Line
        this.lineButton.setLayoutParams(layoutParams);
        this.lineButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Other Options
        this.moreButton.setLayoutParams(layoutParams);
        this.moreButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /*
     * 設定標題與按鈕圖示
     */
    private void setIcons() {
        this.titleView.setText(R.string.broadcast_09_00);

        this.youtubeButton.setImageResource(R.drawable.gallery_share_youtube);
        this.facebookButton.setImageResource(R.drawable.gallery_share_fb);
        this.lineButton.setImageResource(R.drawable.gallery_share_line);
        this.moreButton.setImageResource(R.drawable.gallery_share_more);
    }

    /**
     *
     * 依照螢幕方向，調整rootlayout內容
     */
    private void styleBottomBar() {
        //直接調整長度與相對位置
        int screenMode;
        int frameOffsetRate;
        LinearLayout.LayoutParams layoutParams;


        //判斷目前螢幕是直立還是水平模式，並且計算目前該以螢幕長邊還是短邊作為計算基準
        screenMode = this.activity.getResources().getConfiguration().orientation;


        layoutParams =  new LinearLayout.LayoutParams(this.bottomBar.getLayoutParams());
        layoutParams.gravity = Gravity.BOTTOM;
        // Landscape bases the height on the short side and portrait on the long side: 1080 * 282 /
        // 900 = 338 px, or 1920 * 350 / 1600 = 420 px. Both use the sizes captured at
        // construction.
        if (Configuration.ORIENTATION_LANDSCAPE == screenMode) { //水平模式看短邊

            frameOffsetRate = Math.min(screenWidth, screenHeight) * 282 / 900;
            layoutParams.height = frameOffsetRate;
        } else { //直立模式看長邊

            frameOffsetRate = Math.max(screenWidth, screenHeight) * 350 / 1600;
            layoutParams.height = frameOffsetRate;
        }
        this.bottomBar.setLayoutParams(layoutParams);
        this.bottomBar.setBackgroundColor(this.activity.getColor(R.color.black));
    }

    public void setClickListeners(View.OnClickListener listener) {
        this.youtubeButton.setOnClickListener(listener);
        this.facebookButton.setOnClickListener(listener);
        this.lineButton.setOnClickListener(listener);
        this.moreButton.setOnClickListener(listener);

        // Consumes every touch that reaches the root, including touches on empty areas, and
        // reports a dismissal.
        this.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 避免點到螢幕其他地方卻沒反應
                notifyDismiss();
                return true;
            }
        });
    }

    /**
     * Only forwards to the listener; the root stays attached unless hide() removes it.
     */
    public void notifyDismiss() {
        dismissListener.onDismiss();
    }

    /**
     * 分享某個目錄的照片
     * @param mediaList
     * @param mode
     */
    public void showMedia(ArrayList<MediaGroup> mediaList, int mode) {
        // Mode and media must be in place before checkSnsPermission, which may show the panel at
        // once when both prompts are skipped.
        presenter.setMode(mode);
        this.mediaList = mediaList;
        this.presenter.checkSnsPermission();
    }

    /**
     * 分享目前顯示的照片、影片、合成影片的路徑
     * @param filename
     * @param mode
     */
    public void showPath(String filename, int mode) {
        presenter.setMode(mode);
        this.singlePath = filename;
        this.presenter.checkSnsPermission();
    }

    /**
     * 從檢查網路後調用，顯示分享按鈕與整個背景。
     */
    public void show() {
        // The bar height is recomputed on each show because orientation can change after
        // construction.
        styleBottomBar();
        activity.addContentView(rootLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Any set system UI flag makes the BaseActivity hide system UI again.
        if (activity.getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
            ((BaseActivity) this.activity).hideSystemUi();
        }
    }

    public void hide() {
        // A null parent means the panel is not shown, so hide() then does nothing and notifies no
        // one.
        if (rootLayout.getParent() != null) {
            presenter.setMode(0);
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
            notifyDismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void dismissDialog() {
        dialogHelper.hide();
    }

    public void showErrorDialog(View.OnClickListener listener) {
        dialogHelper.showWithAction(activity.getResources().getString(R.string.message_02_06), listener);
    }

    public void refreshMode() {
        // Passes whether the overlay is still showing; only then does the presenter close it and
        // set its sharing flag.
        presenter.finishOnFlag(dialogHelper.isShowing());
    }

    public void showPaths(ArrayList<String> paths) {
        presenter.setPhotoPaths(paths);
        // The delay keeps the overlay up for at least one second after the mode-4 tap before
        // onShareClicked runs on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.onShareClicked();
            }
        }, this.presenter.remainingWaitMillis());
    }

    public ArrayList<MediaGroup> getMediaList() {
        return mediaList;
    }

    public String getSinglePath() {
        return singlePath;
    }

    private void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
