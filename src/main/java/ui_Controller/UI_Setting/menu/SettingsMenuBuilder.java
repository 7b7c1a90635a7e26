/*
 * Turns the SettingsMenuItems tree into SettingItem rows for the settings lists. The root's
 * children become main-menu rows, each carrying its children's values. The children of a single
 * group become sub-menu rows, with the chosen index marked. Results go out through
 * SettingsListCallback: onItemsLoaded for the root, and onItemsLoadedAt with the group's title
 * value for a sub menu. The tree is built once per builder and bindSubMenu writes the selection
 * back into it, so later root rows report that index.
 */
package ui_Controller.UI_Setting.menu;

import java.util.ArrayList;

import ui_Controller.UI_Setting.setting.listener.SettingsListCallback;
import ui_Controller.UI_Setting.setting.model.ExtendedSettingItem;
import ui_Controller.UI_Setting.setting.model.ListSettingItem;
import ui_Controller.UI_Setting.setting.model.OrderedSettingItem;
import ui_Controller.UI_Setting.setting.model.SettingItem;
import ui_Controller.UI_Setting.setting.model.SimpleSettingItem;
import ui_Controller.UI_Setting.setting.model.ToggleSettingItem;
import ui_Controller.settings.ScreenSettings;

public class SettingsMenuBuilder {
    private SettingsMenuItems.MenuItem root;

    public SettingsMenuBuilder(boolean WifiorWFDconnection) {
        // Without a Wi-Fi/WFD link the screen settings are reset first, so the factories that read
        // ScreenSettings while the tree is built see the reset values.
        if (!WifiorWFDconnection) {
            ScreenSettings.getInstance().reset();
        }
        root = new SettingsMenuItems().getRootItem();
    }

    public void bindRootMenu(SettingsListCallback manager) {
        manager.onItemsLoaded(buildRootItems());
    }

    public void bindSubMenu(SettingsListCallback manager, int groupIndex, int selectedIndex) {
        ArrayList<SettingItem> subItems = buildSubItems(groupIndex, selectedIndex);
        // groupIndex is a position in root.children, which can skip filtered-out groups; an
        // out-of-range index throws IndexOutOfBoundsException.
        manager.onItemsLoadedAt(subItems, root.children.get(groupIndex).value);
    }

    private ArrayList<SettingItem> buildRootItems() {
        ArrayList<SettingItem> items = new ArrayList<>();

        for (int i = 0; i < root.children.size(); i++) {
            SettingsMenuItems.MenuItem group = root.children.get(i);
            ArrayList<Integer> values = buildValueList(i);
            // Root rows keep their icon and current selection and are never checked; for example,
            // a type-0 group with three children becomes a ListSettingItem with three values.
            SettingItem item = createItem(i, group.id, group.type, group.iconRes, group.value, group.selectedIndex, values, false, group.alwaysVisible);
            items.add(item);
        }
        return items;
    }

    private ArrayList<SettingItem> buildSubItems(int groupIndex, int selectedIndex) {
        ArrayList<SettingItem> items = new ArrayList<>();
        SettingsMenuItems.MenuItem group = root.children.get(groupIndex);
        // Stored in the shared tree, so the next root build also reports this selection.
        group.selectedIndex = selectedIndex;
        for (int i = 0; i < group.children.size(); i++) {
            SettingsMenuItems.MenuItem child = group.children.get(i);
            // Exactly one row is checked when selectedIndex is in range and none otherwise; for
            // example, 2 checks the third child.
            boolean selected = (i == group.selectedIndex);
            // Sub rows get no icon, a zero selection and no value list.
            SettingItem item = createItem(i, child.id, child.type, 0, child.value, 0, null, selected, child.alwaysVisible);
            items.add(item);
        }
        return items;
    }

    /**
     * Collects the children's value fields in order; a group without children gives an empty list.
     */
    private ArrayList<Integer> buildValueList(int index) {
        ArrayList<Integer> list = new ArrayList<>();
        SettingsMenuItems.MenuItem group = root.children.get(index);
        for (int i = 0; i < group.children.size(); i++) {
            SettingsMenuItems.MenuItem child = group.children.get(i);
            list.add(child.value);
        }
        return list;
    }

    /**
     * Picks the row class by type 0 to 4; any other type gives null, which buildRootItems and
     * buildSubItems still add to their lists.
     */
    private SettingItem createItem(int pos, int id, int type, int icon, int value, int selected, ArrayList<Integer> values, boolean check, boolean isSwitch) {
        if (type == 0) {
            return new ListSettingItem(type, id, icon, value, selected, values, isSwitch);
        } else if (type == 1) {
            return new ExtendedSettingItem(pos, id, type, icon, value, selected, isSwitch);
        } else if (type == 2) {
            return new SimpleSettingItem(type, id, icon, value, isSwitch);
        } else if (type == 3) {
            return new OrderedSettingItem(type, id, icon, value, isSwitch);
        } else if (type == 4) {
            return new ToggleSettingItem(type, id, value, check, isSwitch);
        } else {
            return null;
        }
    }
}
