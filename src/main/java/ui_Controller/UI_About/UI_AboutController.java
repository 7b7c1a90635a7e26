/*
 * Hosts the about screen: a header with the launcher icon, app name and version label, a list of
 * menu entries, and a web layout that overlays pages. The activity holds no decisions of its own.
 * It creates an AboutPresenter, which calls initViews() and later feeds in the menu items. Every
 * click or back press goes to the presenter, which calls back into the show, hide and dialog
 * methods here. The menu is rebuilt on every resume.
 */
package ui_Controller.UI_About;

import GeneralFunction.BaseActivity;
import GeneralFunction.events.EventMessage;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.GeneralWidget.GeneralTitleBar;
import ui_Controller.GeneralWidget.GeneralWebLayout;
import ui_Controller.UI_About.menu.item.MenuItem;
import ui_Controller.UI_About.presenter.AboutPresenter;
import ui_Controller.UI_About.settings.SettingsAdapter;

public class UI_AboutController<UI_ModeMain> extends BaseActivity {

    private static final String TAG = UI_AboutController.class.getName();
    ui_Controller.UI_About.presenter.AboutPresenter presenter;
    ListView menuList;
    SettingsAdapter adapter;
    GeneralWebLayout webLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ui_Controller.UI_About.presenter.AboutPresenter(this);
        // attach() makes the presenter call initViews(), which sets the content view, so it must
        // run before the findViewById below or the list lookup finds nothing.
        presenter.attach();
        menuList = (ListView) findViewById(R.id.LV_about_mainMenu);
        // 設定 Item 在 ListView 被點擊時所要呼叫的 Listener。
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 覆寫 onItemClick () 事件處理函式。
            @Override
            public void onItemClick(AdapterView<?> av, View view, int row, long rowId) {
                // The row position is passed on unchanged, and the presenter maps each position to
                // a fixed menu action.
                presenter.onMenuItemClick(row);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the menu loads here, each resume builds a fresh item list and a new adapter.
        presenter.loadMenu();
    }

    public void initViews() {
        // The layout is set first so the init methods that follow can find their views.
        setContentView(R.layout.ui_about);

        initTitleBar();
        initAppInfo();
        initWebLayout();
    }

    private void initTitleBar() {
        GeneralTitleBar titleBar = (GeneralTitleBar) findViewById(R.id.GT_setting_about_titleBar);
        titleBar.showBackButton();
        titleBar.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                presenter.onBack();
            }
        });
        titleBar.setTitleText(getResources().getString(R.string.setup_11_00));
    }

    private void initAppInfo() {
        // Sizes scale with screen width: on a 1080-pixel-wide screen the icon is 180 by 180 pixels
        // and each text row is 90 pixels high.
        int width = getResources().getDisplayMetrics().widthPixels;

        LinearLayout appInfoLayout = (LinearLayout) findViewById(R.id.LL_setting_about_app);
        // new image view
        ImageView appIcon = new ImageView(this);
        appIcon.setImageResource(R.mipmap.ic_launcher);
        appIcon.setLayoutParams(new ViewGroup.LayoutParams(width / 6, width / 6));
        appInfoLayout.addView(appIcon);
        //App name text view
        TextView appName = new TextView(this);
        appName.setGravity(Gravity.CENTER);
        appName.setText(getResources().getString(R.string.app_name));
        appName.setTextSize(15);
        appName.setTypeface(null, Typeface.BOLD);
        // These params are shared by the name and version rows, so both rows get the same height.
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, width / 12);
        appName.setLayoutParams(textParams);
        appInfoLayout.addView(appName);

        // app version
        TextView appVersion = new TextView(this);
        appVersion.setText(presenter.getVersionLabel());
        appVersion.setTextColor(Color.GRAY);
        appVersion.setTextSize(10);
        appVersion.setLayoutParams(textParams);
        appInfoLayout.addView(appVersion);
    }

    private void initWebLayout() {
        webLayout = (GeneralWebLayout) findViewById(R.id.GW_setting_infoLayout);
        // The web layout's own back key closes the page and returns to the menu rather than
        // leaving the screen.
        webLayout.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                presenter.closeWebPage();
            }
        });
    }

    public void hideMenu() {
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.LL_setting_about);
        // INVISIBLE rather than GONE keeps the menu's space in the layout.
        menuLayout.setVisibility(View.INVISIBLE);
    }

    public void showMenu() {
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.LL_setting_about);
        menuLayout.setVisibility(View.VISIBLE);
    }

    public void hideWebPage() {
        webLayout.setVisibility(View.INVISIBLE);
        // Loading about:blank drops the previous page's content while the layout is hidden.
        webLayout.setWebviewContent("about:blank");
    }

    public void showWebPage(String title, String url) {
        webLayout.setTitle(title);
        // The content is loaded before the layout becomes visible.
        webLayout.setWebviewContent(url);
        webLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Shown when no app market is available. The positive button only closes the dialog, while the
     * negative one opens the system settings through the presenter.
     */
    public void showClearDataDialog(){
        AlertDialog.Builder alertDialogBuilder_gps = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        alertDialogBuilder_gps
                .setMessage(R.string.dialog_39_01)
                .setTitle(R.string.dialog_39_00)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_39_03, null)
                .setNegativeButton(R.string.dialog_39_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.openSystemSettings();
                    }
                });

        AlertDialog alert = alertDialogBuilder_gps.create();
        alert.show();
    }

    public void showExitDialog(){
        AlertDialog.Builder alertDialogBuilder_gps = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        alertDialogBuilder_gps
                .setMessage(R.string.dialog_47_01)
                .setTitle(R.string.dialog_47_00)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_47_03, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the reminder preferences, then ends the app by killing its own
                        // process.
                        presenter.clearPreferences();
                        // exit app
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_47_02, null);
        AlertDialog alert = alertDialogBuilder_gps.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // While a web page is showing, back closes it and returns to the menu; otherwise the
        // presenter handles leaving. super is not called, so back never finishes the activity
        // here.
        if(webLayout.isShown()){
            presenter.closeWebPage();
        }else {
            presenter.onBack();
        }
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
    }

    public void setMenuItems(ArrayList<MenuItem> items) {
        // A new adapter is made on each load and replaces the previous one.
        adapter = new SettingsAdapter(this, items);
        menuList.setAdapter(adapter);
    }
}
