/*
 * Settings screen activity that shows a main list of setting groups and a radio-style sub list,
 * acting as the view for SettingsPresenter. User input goes to the presenter: back keys, row
 * clicks, toggles, radio picks and dialog confirms. The presenter calls back into showItems,
 * updateItems, the show/hide menu methods, the loading overlay and the dialogs. It is created in
 * onCreate with a SettingsMenuBuilder seeded with the current Wi-Fi/WFD connection state. Settings
 * are reloaded on every onResume. Events delivered to onEventMainThread reach the presenter after
 * the base activity has handled them.
 */
package ui_Controller.UI_Setting;

import GeneralFunction.BaseActivity;
import GeneralFunction.DialogHelper;
import GeneralFunction.Logger;
import GeneralFunction.events.EventMessage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ability.AbilityInterface;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.GeneralWidget.GeneralTitleBar;
import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.UI_Setting.listener.SettingsListener;
import ui_Controller.UI_Setting.presenter.SettingsPresenter;
import ui_Controller.UI_Setting.adapter.RadioAdapter;
import ui_Controller.UI_Setting.adapter.SettingsAdapter;
import ui_Controller.UI_Setting.menu.SettingsMenuBuilder;
import ui_Controller.UI_Setting.setting.model.SettingItem;

public class UI_SettingsController extends BaseActivity implements AdapterView.OnItemClickListener, SettingsListener {
    /**
     * Logger tag holding the class's full name, assigned in the static block.
     */
    private static final String TAG;
    ListView mainMenuList;
    ListView subMenuList;
    GeneralTitleBar subTitleBar;
    SettingsPresenter presenter;
    SettingsAdapter mainAdapter;
    RadioAdapter subAdapter;
    /**
     * Holds an overlay only between showLoading and hideLoading; null otherwise.
     */
    private LoadingOverlay loadingOverlay = null;

    private void log(String msg, int level) {
        Logger.log(TAG, msg, level);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate", 3);
        // The activity fills all three remaining constructor slots; the builder resets the screen
        // settings when there is no Wi-Fi/WFD link.
        this.presenter = new SettingsPresenter(new SettingsMenuBuilder(AbilityInterface.getInstance().isWifiOrWfdConnected()), this, this, this);
        this.presenter.onCloseSettings();
    }

    /**
     * Must run before showItems, updateItems or setSubMenuTitle, because they use the list views
     * and sub title bar looked up here, which stay null until then.
     */
    public void initViews() {
        this.setContentView(R.layout.ui_settings);
        GeneralTitleBar titleBar = (GeneralTitleBar) this.findViewById(R.id.GT_setting_mainMenu_titleBar);
        titleBar.showBackButton();
        // Both title-bar back keys lead to the same presenter back handling as the system back
        // key.
        titleBar.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                UI_SettingsController.this.presenter.onBackPressed();
            }
        });
        titleBar.setTitleText(this.getResources().getString(R.string.setup_00_00));
        this.subTitleBar = (GeneralTitleBar) this.findViewById(R.id.GT_setting_subMenu_titleBar);
        this.subTitleBar.showBackButton();
        this.subTitleBar.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                UI_SettingsController.this.presenter.onBackPressed();
            }
        });
        this.mainMenuList = (ListView) this.findViewById(R.id.LV_setting_mainMenu);
        this.subMenuList = (ListView) this.findViewById(R.id.LV_setting_subMenu);
        this.mainMenuList.setOnItemClickListener(this);
        // Sub-list clicks go to the radio adapter, which reports the pick through onRadioSelected;
        // subAdapter is set by then, since the list only has rows once updateItems has given it an
        // adapter.
        this.subMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UI_SettingsController.this.subAdapter.selectItem(position, view, parent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        this.presenter.onBackPressed();
    }

    @Override
    public void showItems(ArrayList<SettingItem> items) {
        // A new adapter is built on each call; toggle changes report the item id and its new state
        // to the presenter.
        this.mainAdapter = new SettingsAdapter(this, items);
        this.mainAdapter.setValueChangedListener(new SettingsAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(int id, boolean value) {
                UI_SettingsController.this.presenter.onItemToggled(id, value);
            }
        });
        this.mainMenuList.setAdapter(this.mainAdapter);
    }

    @Override
    public void updateItems(ArrayList<SettingItem> items) {
        // Replaces the sub-list adapter on each call; applyValue receives the chosen row's
        // position.
        this.subAdapter = new RadioAdapter(this, items);
        this.subAdapter.setListener(new RadioAdapter.OnRadioSelectedListener() {
            @Override
            public void onRadioSelected(int position) {
                UI_SettingsController.this.presenter.applyValue(position);
            }
        });
        this.subMenuList.setAdapter(this.subAdapter);
    }

    public void setSubMenuTitle(int resId) {
        this.subTitleBar.setTitleText(this.getResources().getString(resId));
    }

    public void refreshMainMenu() {
        // Both refresh methods need showItems to have created mainAdapter first.
        this.mainAdapter.refresh();
    }

    @Override
    public void refresh() {
        this.mainAdapter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads settings on every resume, including the first one after onCreate.
        this.presenter.loadSettings();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // The base class handles the event before the presenter sees it.
        super.onEventMainThread(event);
        this.presenter.onEvent(event);
    }

    /**
     * 4 is View.INVISIBLE, so the panel keeps its layout space while hidden; showMainMenu and
     * showSubMenu pass 0, View.VISIBLE.
     */
    public void hideMainMenu() {
        ((LinearLayout) this.findViewById(R.id.LL_setting_mainMenu)).setVisibility(4);
    }

    public void showMainMenu() {
        ((LinearLayout) this.findViewById(R.id.LL_setting_mainMenu)).setVisibility(0);
    }

    public void hideSubMenu() {
        ((LinearLayout) this.findViewById(R.id.LL_setting_subMenu)).setVisibility(4);
    }

    public void showSubMenu() {
        ((LinearLayout) this.findViewById(R.id.LL_setting_subMenu)).setVisibility(0);
    }

    public void hideLoading() {
        // Needs an earlier showLoading, otherwise loadingOverlay is null; clearing it lets the
        // next showLoading start fresh.
        this.loadingOverlay.hide();
        this.loadingOverlay = null;
    }

    public void showLoading() {
        this.loadingOverlay = new LoadingOverlay(this);
        // Shows the overlay with an empty message.
        this.loadingOverlay.show("");
    }

    public void showLoading(int resId) {
        this.loadingOverlay = new LoadingOverlay(this);
        this.loadingOverlay.show(this.getResources().getString(resId));
    }

    /**
     * Confirm moves on to presenter.showFirstWarning; cancel does nothing.
     */
    public void showFirstDialog() {
        DialogHelper.showDialog(this, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                UI_SettingsController.this.presenter.showFirstWarning();
            }

            @Override
            public void onCancel() {
            }
        }, true, 0, true, this.getResources().getString(R.string.dialog_36_00), this.getResources().getString(R.string.dialog_36_01), new String[]{this.getResources().getString(R.string.dialog_36_02), this.getResources().getString(R.string.dialog_36_03)});
    }

    /**
     * Confirm moves on to presenter.showSecondWarning; cancel does nothing.
     */
    public void showSecondDialog() {
        DialogHelper.showDialog(this, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                UI_SettingsController.this.presenter.showSecondWarning();
            }

            @Override
            public void onCancel() {
            }
        }, true, 0, true, this.getResources().getString(R.string.dialog_37_00), this.getResources().getString(R.string.dialog_37_01), new String[]{this.getResources().getString(R.string.dialog_37_02), this.getResources().getString(R.string.dialog_37_03)});
    }

    /**
     * Confirm calls presenter.resetWarningPrefs; cancel does nothing.
     */
    public void showThirdDialog() {
        DialogHelper.showDialog(this, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                UI_SettingsController.this.presenter.resetWarningPrefs();
            }

            @Override
            public void onCancel() {
            }
        }, true, 0, true, this.getResources().getString(R.string.dialog_38_00), this.getResources().getString(R.string.dialog_38_01), new String[]{this.getResources().getString(R.string.dialog_38_02), this.getResources().getString(R.string.dialog_38_03)});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Main-list clicks hand the row position to the presenter, not the item id.
        this.presenter.selectItem(position);
    }

    public void resetMenu() {
        // Locks the main adapter, lets the presenter refresh everything, redraws the list so it
        // reflects both changes, and calls returnToLive last; the redraw has to follow refreshAll
        // to pick up its updates.
        this.mainAdapter.setUnlocked(false);
        this.presenter.refreshAll();
        this.mainAdapter.refresh();
        this.presenter.returnToLive();
    }

    static {
        // Runs once when the class loads, before any instance logs.
        TAG = UI_SettingsController.class.getName();
    }
}
