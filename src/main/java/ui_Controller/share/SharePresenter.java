/*
 * Drives the share panel by turning the current mode, kept in an ObservableInt, and the tapped
 * button into a ShareInfo request handed to SnsManager. ShareView sets the mode and then calls
 * checkSnsPermission. That runs the permission, connectivity and mobile-data dialogs, each
 * skippable through a saved preference, and ends by telling the view to show. In most modes a tap
 * builds and sends the request at once. In mode 4 a tap records the button, shows a waiting
 * overlay and posts an event, and the share goes on only when ShareView later supplies photo paths
 * and calls onShareClicked. Tapping a target whose app is not installed opens its store listing
 * instead.
 */
package ui_Controller.share;

import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.BaseActivity;
import GeneralFunction.DialogHelper;
import GeneralFunction.file.FileUtils;
import GeneralFunction.media.MediaGroup;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.prefs.PrefsUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.base.common.network.util.MarketAvailability;
import com.cytaren.abilitysnsmanager.share.ShareInfo;
import com.cytaren.abilitysnsmanager.share.SnsManager;
import com.medion.panorama360.R;
import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.observable.ObservableInt;
import ui_Controller.shareview.ShareView;

import java.util.ArrayList;

public class SharePresenter {

    /**
     * Used as context, intent launcher and, in the dialog methods, cast to BaseActivity, so it
     * must be a BaseActivity for those dialogs to show.
     */
    private Activity activity;

    /**
     * 管理與分享動作的主控。
     */
    private SnsManager shareHelper;

    /**
     * The constructor registers shareClickListener on this view, so the view's buttons must
     * already exist when the presenter is built.
     */
    private ShareView view;

    /*
     * 傳給sns的路徑，為實作影片下載與傳遞
     */
    private ArrayList<String> photoPaths;

    /**
     * One listener serves all four share buttons, and the tapped view's id selects the target in
     * shareTo.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShareButton(activity, v.getId());
        }
    };

    /**
     * Action of the mode-4 waiting overlay: finishShare closes it and sets sharing, so a later
     * onShareClicked returns early until shareViaSns clears the flag.
     */
    private View.OnClickListener waitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishShare();
        }
    };

    /**
     * Time of the last mode-4 tap, which remainingWaitMillis measures from; it stays 0 until the
     * first such tap.
     */
    private long startTime = 0;
    /**
     * Button id remembered on a mode-4 tap for onShareClicked; nothing clears it after use.
     */
    private int pendingButtonId;

    /**
     * Current share flow from 0 to 4; any other value builds no content in shareTo.
     */
    private ObservableInt modeState;
    /**
     * Fires on every setValue, so setting the same mode again still reapplies the YouTube button
     * visibility.
     */
    private ObservableInt.ChangeListener modeListener = new ObservableInt.ChangeListener() {
        @Override
        public void onChanged() {
            onModeChanged();
        }
    };

    // 避免重複點擊分享按鈕
    private boolean sharing = false;

    /**
     * Wiring order: the click listener goes on the view's buttons, the mode observer is attached
     * before any setMode call, and SnsManager is initialised with the activity before share or
     * isAppInstalled is used. photoPaths starts as an empty list, so a mode-4 share without paths
     * gets an empty URI list.
     */
    public SharePresenter(ShareView view, Activity activity) {
        this.view = view;
        this.view.setClickListeners(shareClickListener);
        modeState = new ObservableInt();
        modeState.setListener(modeListener);
        this.activity = activity;
        photoPaths = new ArrayList<>();

        this.shareHelper = new SnsManager();
        this.shareHelper.init(this.activity);
    }

    /**
     *  設置目前進入的是哪個分享流程
     *  mode = 0 : 初始坦途，不需處理。
     *  mode = 1 : 照片
     *  mode = 2 : 影片
     *  mode = 3 : 合成影片
     *  mode = 4 : VR360
     * @param mode
     */
    public void setMode(int mode) {
        // Always triggers onModeChanged through the observer.
        modeState.setValue(mode);
    }

    /**
     * Keeps the caller's list itself, so shareTo sees whatever it holds at share time.
     */
    public void setPhotoPaths(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    /**
     * Only mode 2 shows the YouTube button; modes 1, 3 and 4 hide it, and 0 or any other value
     * leaves it as it was.
     */
    private void onModeChanged() {
        switch (modeState.getValue()) {
            case 0:
                break;
            case 1:
                this.view.setYoutubeVisible(false);
                break;
            case 2:
                this.view.setYoutubeVisible(true);
                break;
            case 3:
                this.view.setYoutubeVisible(false);
                break;
            case 4:
                this.view.setYoutubeVisible(false);
                break;
        }
    }

    /**
     * 若要分享照片或影片，流程會從此開始走。
     * @param context
     * @param sns
     */
    private void shareTo(Context context, int sns) {

        // The final check compares the platform with 0, so any branch below that sets no platform
        // ends the method without sharing.
        ShareInfo info = new ShareInfo();
        info.setContentType(12288);

        // Content source depends on the mode: modes 1 and 2 flatten the view's media groups, mode
        // 3 takes the view's single path, mode 4 uses photoPaths from showPaths, and mode 0 adds
        // nothing.
        switch (modeState.getValue()) {
            case 0:
                break;
            case 1:
                ArrayList<Uri> imageUris = toUris(view.getMediaList());
                info.setImageUris(imageUris);
                // This counts files across all groups, so one group holding three files gets the
                // multi-item share type.
                if (imageUris.size() > 1) {
                    info.setShareType(4101);
                } else {
                    info.setShareType(4097);
                }
                break;
            case 2:
                info.setVideoUris(toUris(view.getMediaList()));
                info.setShareType(4098);
                break;
            case 3:
                info.setFilePath(view.getSinglePath());
                info.setShareType(4096);
                break;
            case 4:
                // Same one-versus-many choice as mode 1, but counted over the path list: two paths
                // give 4101, while one or zero give 4097.
                ArrayList<Uri> photoUris = pathsToUris(photoPaths);
                info.setImageUris(photoUris);
                if (photoUris.size() > 1) {
                    info.setShareType(4101);
                } else {
                    info.setShareType(4097);
                }
                break;
        }

        // When the target app is missing, the store opens, the platform is left unset and nothing
        // is shared.
        switch (sns) {
            // openStoreIfMissing returns true only when the app is installed; on false it has
            // already launched the store.
            case R.id.IB_Share_Youtube:
                if (openStoreIfMissing(8193)) {
                    info.setPlatform(8193);
                }
                break;
            case R.id.IB_Share_FB:
                if (openStoreIfMissing(8192)) {
                    info.setPlatform(8192);
                }
                break;
            case R.id.IB_Share_Line:
                if (openStoreIfMissing(8194)) {
                    // Line gets a share request only in mode 3; other modes post an event, open
                    // the Line app directly and return, which skips the share call at the end.
                    if (modeState.getValue() == 3) {
                        info.setPlatform(8194);
                    } else {
                        EventMessage message = new EventMessage(13165);
                        EventBusHelper.post(message);
                        openLine(context);
                        return;
                    }
                }
                break;
            // The more-options target needs no installed-app check, so it always reaches the share
            // call.
            case R.id.IB_Share_ETC:
                info.setPlatform(8204);
                break;
        }
        if (info.getPlatform() == 0) return;
        shareHelper.share(info, this.activity, activity);
    }

    /**
     * 若沒安裝分享工具，應導到google play
     * @param snsMode
     * @return true：有安裝該應用 false：尚未安裝，已導到google play
     */
    private boolean openStoreIfMissing(int snsMode) {
        if (shareHelper.isAppInstalled(snsMode)) {
            return true;
        } else {
            // Tries the market scheme first; if no app handles it, the web listing opens instead.
            // An ActivityNotFoundException from that second launch is not caught here.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + shareHelper.getPackageName(snsMode))));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + shareHelper.getPackageName(snsMode))));
            }
            return false;
        }
    }

    /**
     * 開啟Line
     *
     * @param context
     */
    private void openLine(Context context) {
        // Opens Line's launch activity, not a share target, so no file is attached to it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
        activity.startActivity(intent);
    }

    /**
     * Flattens every group's files, in order, into one URI list, converting each path with
     * FileUtils.getUri; an empty list or empty groups give an empty result.
     */
    private ArrayList<Uri> toUris(ArrayList<MediaGroup> albumFiles) {
        ArrayList<Uri> filesPath = new ArrayList<>();
        for (MediaGroup group : albumFiles) {
            for (MediaFile mediaFile : group.getFiles()) {
                filesPath.add(FileUtils.getUri(activity, mediaFile.getPath()));
            }
        }
        return filesPath;
    }

    /**
     * Same conversion for plain paths, keeping their order.
     */
    private ArrayList<Uri> pathsToUris(ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileUtils.getUri(activity, path));
        }
        return uris;
    }

    /**
     * 分享至sns並讓sns接收檔案
     */
    private void shareViaSns() {
        // Clears sharing and posts the current media list with imageType 0; the mode-4 share
        // continues only after ShareView.showPaths supplies photoPaths and calls onShareClicked.
        sharing = false;
        EventMessage message = new EventMessage(13058);
        message.setPayload(view.getMediaList());
        message.getExtras().putInt("imageType", 0);
        EventBusHelper.post(message);
    }

    /**
     * 讓UI顯示目前進度
     */
    private void showProgress() {
        // Sets sharing, which makes onShareClicked return early until shareViaSns clears it again.
        sharing = true;
        EventMessage message = new EventMessage(13060);
        EventBusHelper.post(message);
    }

    /**
     * 使用者點擊對話框的蝦咪後分享
     */
    public void onShareClicked() {
        // Ignored while sharing is set by showProgress.
        if (sharing) return;
        // Closes the mode-4 waiting overlay before any dialog or share starts.
        view.dismissDialog();
        // Line gets an extra confirmation: negative hides the panel and notifies dismissal,
        // positive goes on to shareTo with the remembered button.
        if (pendingButtonId == R.id.IB_Share_Line) {
            DialogHelper.showDialog(activity, new DialogHelper.Callback() {
                @Override
                public void onNegative() {
                    view.hide();
                    view.notifyDismiss();
                }

                @Override
                public void onPositive() {
                    shareTo(activity, pendingButtonId);
                }
            }, true, 0,
                    true,
                    activity.getResources().getString(R.string.dialog_32_00),
                    activity.getResources().getString(R.string.dialog_32_01),
                    new String[]{
                            activity.getResources().getString(R.string.dialog_32_02),
                            activity.getResources().getString(R.string.dialog_32_03)
                    }
            );
        } else {
            shareTo(activity, pendingButtonId);
        }

    }

    /**
     * 將SharedPreferences存起來
     *
     * @param flag
     * @param orientation
     */
    void savePreference(String flag, boolean orientation) {
        // commit writes synchronously to the dialog preferences that checkSnsPermission and
        // checkMobileNetwork read back.
        PrefsUtil.getDialogPrefsEditor(activity.getApplication()).putBoolean(flag, orientation).commit();
    }


    /**
     * 查詢目前是否有網路
     */
    public void checkSnsPermission() {
        // A saved shareUseSnsDontAsk skips the dialog. Only the positive button saves it; the
        // negative button continues once without saving, and neutral or cancel dismiss the panel.
        if (PrefsUtil.getDialogPrefs(activity.getApplication()).getBoolean("shareUseSnsDontAsk", false)) {
            checkMobileNetwork();
            return;
        }
        // 顯示對話框
        GeneralDialog onlyNetworks = new GeneralDialog.Builder(activity)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_40_04, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePreference("shareUseSnsDontAsk",true);
                        checkMobileNetwork();
                    }
                })
                .setNeutralButton(R.string.dialog_40_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.notifyDismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_40_03, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkMobileNetwork();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        view.notifyDismiss();
                    }
                })
                .setTitle(R.string.dialog_40_00)
                .setMessage(R.string.dialog_40_01)
                .create();

        // The cast to BaseActivity is needed to reach its support fragment manager.
        onlyNetworks.show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * 查詢目前使用的網路為何
     */
    public void checkMobileNetwork() {
        // Three outcomes: without a connection a notice appears that can only dismiss; a saved
        // shareMobileDontAsk or a network type other than 2 shows the panel; type 2 asks first.
        if (MarketAvailability.hasConnection(this.activity)) { // We have an Internet connection to Google Play Store
            if (PrefsUtil.getDialogPrefs(activity.getApplication()).getBoolean("shareMobileDontAsk", false)) {
                view.show();
                return;
            }
            if (MarketAvailability.getNetworkType(this.activity) != 2) {
                view.show();
            } else { //目前是使用行動網路
                // 對話框問是否確認使用此網路
                // 若不再詢問則紀錄於SharedPreferences
                GeneralDialog mobileNetworks = new GeneralDialog.Builder(activity)
                        .setCancelable(true)
                        .setPositiveButton(R.string.message_03_03, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive shows the panel and remembers the choice; negative
                                // shows it this time only.
                                view.show();
                                savePreference("shareMobileDontAsk", true);
                            }
                        })
                        .setNeutralButton(R.string.dialog_17_02, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                view.notifyDismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_17_03, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                view.show();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                view.notifyDismiss();
                            }
                        })
                        .setTitle(R.string.dialog_17_00)
                        .setMessage(R.string.dialog_17_01)
                        .create();

                mobileNetworks.show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        } else {
            // 告知使用者無網路
            GeneralDialog noNetworks = new GeneralDialog.Builder(activity)
                    .setCancelable(true)
                    .setPositiveButton(R.string.dialog_21_02, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.notifyDismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            view.notifyDismiss();
                        }
                    })
                    .setTitle(R.string.dialog_21_00)
                    .setMessage(R.string.dialog_21_01)
                    .create();

            noNetworks.show(((BaseActivity) activity).getSupportFragmentManager(), null);
        }
    }

    /**
     * Mode 4 defers the share: it stamps the tap time, shows a waiting overlay that can end the
     * wait, remembers the button and requests the files by event. Every other mode shares at once.
     */
    private void onShareButton(Context context, int buttonId) {
        if (modeState.getValue() == 4) {
            startTime = System.currentTimeMillis();
            view.showErrorDialog(waitListener);
            // 先記住點過什麼按鈕，點選按鈕後到接收路徑完成前完全不可點選其他選項
            pendingButtonId = buttonId;
            shareViaSns();
        } else {
            shareTo(context, buttonId);
        }
    }

    /**
     * 進度框是否該結束
     * @param done
     */
    public void finishOnFlag(boolean done) {
        // A false flag leaves the overlay as it is.
        if (done) finishShare();
    }

    /**
     * 結束進度框。但若要分享，分享的程序還不該在此結束。
     */
    private void finishShare() {
        // sharing is set before the overlay closes, so an onShareClicked that arrives afterwards
        // is ignored.
        showProgress();
        view.dismissDialog();
    }

    /**
     * 判斷經過的時間，不足1秒應等待1秒。
     * @return
     */
    public long remainingWaitMillis() {
        // Keeps the mode-4 wait at one second or more: 300 ms after the tap returns 700, and 1500
        // ms returns 0. With startTime still 0 the elapsed time is very large, so the result is 0.
        long timePassed = System.currentTimeMillis() - startTime;
        return timePassed < 1000 ? 1000 - timePassed: 0;
    }
}
