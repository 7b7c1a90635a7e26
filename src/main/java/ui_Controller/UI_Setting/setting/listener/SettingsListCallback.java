/*
 * Callbacks through which the menu builder returns the root rows, or a sub list together with the
 * selected position.
 */
package ui_Controller.UI_Setting.setting.listener;

import java.util.ArrayList;

import ui_Controller.UI_Setting.setting.model.SettingItem;

public interface SettingsListCallback {
	void onItemsLoaded(ArrayList<SettingItem> lItems);

	void onItemsLoadedAt(ArrayList<SettingItem> lItems, int lSelectedPosition);
}
