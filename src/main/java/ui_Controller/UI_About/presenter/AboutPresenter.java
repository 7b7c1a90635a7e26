/*
 * Drives the about screen: it builds the menu through MenuLoader, reacts to list clicks by
 * position and tells UI_AboutController what to show. As a MenuListener it receives the loaded
 * items in onMenuLoaded, keeps them for title lookups and passes them to the view. Click positions
 * follow the order of MenuData's entries, so reordering those entries changes which action runs.
 */
package ui_Controller.UI_About.presenter;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.prefs.PrefsUtil;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.UI_About.UI_AboutController;
import ui_Controller.UI_About.menu.build.MenuLoader;
import ui_Controller.UI_About.menu.item.MenuItem;
import ui_Controller.UI_About.menu.listener.MenuListener;

import GeneralFunction.e.bundle.ActivityMessage;
import app.base.common.network.util.MarketAvailability;

public class AboutPresenter implements MenuListener {
    private UI_AboutController view;
    private MenuLoader loader;
    /**
     * Null until loadMenu() has run. The web-page cases of onMenuItemClick read titles from this
     * list, since each item's id holds its title string resource.
     */
    private ArrayList<MenuItem> items;

    public AboutPresenter(UI_AboutController view){
        this.view = view;
        loader = new MenuLoader();
    }

    public void attach() {
        view.initViews();
    }

    public void onMenuItemClick(int position) {
        Intent intent;
        switch(position){
            case 0:
                // Market available
                if (MarketAvailability.isAvailable(view)) {

                    String packageName = view.getPackageName();
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    view.startActivity(intent);


                } else {
                    view.showClearDataDialog();
                }
                break;
            case 1: // if click the item Terms
            case 2: // if click the item Privacy
            case 3: // if click the item OSS
                view.showWebPage(
                        view.getResources().getString(items.get(position).getId()),
                        urlFor(position));
                view.hideMenu();
                break;
            case 4: // if click the item exit
                view.showExitDialog();
                break;
        }
    }

    /**
     * Position 1 reads the terms URL from a string resource, and positions 2 and 3 point at HTML
     * files bundled in the app's assets. Any other position yields null.
     */
    private String urlFor(int position){
        String url;
        switch (position){
            case 1:
                url = view.getResources().getString(R.string.standard_terms_url);
                break;
            case 2:
                url = "file:///android_asset/PrivacyPolicy.htm";
                break;
            case 3:
                url = "file:///android_asset/OpenSourceSoftwareNotice.htm";
                break;

            default:
                url = null;
        }
        return url;
    }

    public String getVersionLabel() {
        StringBuilder builder=new StringBuilder();
        // If the version name is 1.2.0, the label reads v1.2.0 Beta.
        builder.append("v")
                .append(Logger.getVersionName(view))
                .append(" ")
                .append("Beta");
        return builder.toString();
    }




    public void openSystemSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        view.startActivity(intent);
    }


    public void onBack() {
        postEvent();

    }

    public void closeWebPage() {
        // The menu is made visible before the web page is hidden and blanked.
        view.showMenu();
        view.hideWebPage();
    }

    public void clearPreferences() {
        // Called from the exit dialog right before the process is killed.
        PrefsUtil.getReminderPrefsEditor(view).clear().commit();
    }

    public void loadMenu() {
        // The loader calls back into onMenuLoaded during this same call, so items is set by the
        // time this returns.
        loader.loadInto(this);
    }

    @Override
    public void onMenuLoaded(ArrayList<MenuItem> items) {
        this.items = items;
        view.setMenuItems(items);
    }

    private void postEvent() {
        // Back is handled only by posting an ActivityMessage, carrying the view and the code
        // 16384, through EventBusHelper; nothing here finishes the activity.
        ActivityMessage event = new ActivityMessage(view, 16384, null);
        EventBusHelper.post(event);
    }

}
