/*
 * Callback contract for passing settings item lists to a view: update them, show a temporary list,
 * or refresh.
 */
package ui_Controller.UI_Setting.listener;

import java.util.ArrayList;

import ui_Controller.UI_Setting.setting.model.SettingItem;

public interface SettingsListener
{
    void updateItems(ArrayList<SettingItem> items);

    void showItems(ArrayList<SettingItem> tempItems);

    void refresh();
}
