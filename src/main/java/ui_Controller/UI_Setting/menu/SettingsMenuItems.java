/*
 * Builds the settings menu tree: a root whose children are the top-level setting groups and
 * actions, each with an icon, a title string and the current value read from ScreenSettings. The
 * groups with ids 0 to 4 also get fixed option rows. A factory map, kept in insertion order 0 to
 * 11, creates each group. When the ability layer reports both Wi-Fi and BLE feature lists, groups
 * are filtered by the feature id each factory carries; otherwise all are added. Children are
 * attached by group id after filtering, so positions in root.children need not match ids.
 */
package ui_Controller.UI_Setting.menu;

import app.ability.AbilityInterface;
import app.ability.SettingIdResolver;
import app.log.Logger;

import com.medion.panorama360.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ui_Controller.settings.ScreenSettings;

class SettingsMenuItems {
    /**
     * Anonymous LinkedHashMap subclass filled in its instance initializer; insertion order fixes
     * the main-menu order. Each factory's constructor argument is the feature id tested in
     * addMainItems; the factories given 0 create items that are always visible or pinned, so 0 is
     * never tested.
     */
    private LinkedHashMap<Integer, ItemFactory> itemFactories = new LinkedHashMap<Integer, ItemFactory>() {
        {
            this.put(0, new ItemFactory(8252) {
                @Override
                MenuItem createItem() {
                    // Arguments are id, type, icon, title string, current selection and
                    // alwaysVisible, so the value slot holds the title string resource.
                    return new MenuItem(0, 0, R.drawable.setup_selftimer, R.string.setup_01_00, ScreenSettings.getInstance().getSelfTimer(), false);
                }
            });
            this.put(1, new ItemFactory(8230) {
                @Override
                MenuItem createItem() {
                    return new MenuItem(1, 0, R.drawable.setup_iso, R.string.setup_02_00, ScreenSettings.getInstance().getIso(), false);
                }
            });
            this.put(2, new ItemFactory(8228) {
                @Override
                MenuItem createItem() {
                    return new MenuItem(2, 0, R.drawable.setup_timelapse, R.string.setup_03_00, ScreenSettings.getInstance().getTimeLapseInterval(), false);
                }
            });
            this.put(3, new ItemFactory(8290) {
                @Override
                MenuItem createItem() {
                    return new MenuItem(3, 0, R.drawable.setup_photosize, R.string.setup_04_00, ScreenSettings.getInstance().getPhotoSize(), false);
                }
            });
            this.put(4, new ItemFactory(8279) {
                @Override
                MenuItem createItem() {
                    return new MenuItem(4, 0, R.drawable.setup_videosize, R.string.setup_05_00, ScreenSettings.getInstance().getVideoSize(), false);
                }
            });
            this.put(5, new ItemFactory(8283) {
                @Override
                MenuItem createItem() {
                    // Type 1, so SettingsMenuBuilder.createItem makes an ExtendedSettingItem for
                    // this group instead of a list row.
                    return new MenuItem(5, 1, R.drawable.setup_wdr, R.string.setup_06_00, ScreenSettings.getInstance().getWdr(), false);
                }
            });
            this.put(6, new ItemFactory(0) {
                @Override
                MenuItem createItem() {
                    // The seventh argument pins this group, so it bypasses the feature filter.
                    return new MenuItem(6, 1, R.drawable.setup_pip, R.string.setup_14_00, ScreenSettings.getInstance().getPip(), false, true);
                }
            });
            this.put(7, new ItemFactory(8254) {
                @Override
                MenuItem createItem() {
                    return new MenuItem(7, 1, R.drawable.setup_shuttersound, R.string.setup_07_00, ScreenSettings.getInstance().getShutterSound(), false);
                }
            });
            this.put(8, new ItemFactory(4107) {
                @Override
                MenuItem createItem() {
                    // Type 3 action with no current selection (-1) and no option rows.
                    return new MenuItem(8, 3, R.drawable.setup_format, R.string.setup_08_00, -1, false);
                }
            });
            this.put(9, new ItemFactory(4108) {
                @Override
                MenuItem createItem() {
                    return new MenuItem(9, 3, R.drawable.setup_resetall, R.string.setup_09_00, -1, false);
                }
            });
            this.put(10, new ItemFactory(0) {
                @Override
                MenuItem createItem() {
                    return new MenuItem(10, 3, R.drawable.setup_resetdialog, R.string.setup_10_00, -1, true, true);
                }
            });
            this.put(11, new ItemFactory(0) {
                @Override
                MenuItem createItem() {
                    // Type 2, the only one that becomes a SimpleSettingItem; like item 10, it is
                    // always visible and pinned.
                    return new MenuItem(11, 2, R.drawable.setup_about, R.string.setup_11_00, -1, true, true);
                }
            });
        }
    };
    /**
     * Root with -1 in every int field; only its children list is read.
     */
    private MenuItem root = new MenuItem(-1, -1, -1, -1, -1, false);

    SettingsMenuItems() {
        // The field initializers have already built the factory map and the root when this runs.
        this.initItems();
    }

    MenuItem getRootItem() {
        return this.root;
    }

    private void initItems() {
        Logger.logVerbose("[CP] initMainlistItem", 1);
        // Order matters: populateChildren walks root.children, so the groups must be added first.
        this.addMainItems();
        this.populateChildren();
    }

    private void populateChildren() {
        for (int i = 0; i < this.root.children.size(); i++) {
            // Attaches children by each group's id, not by its position.
            this.addChildItems(this.root.children.get(i));
        }
    }

    /**
     * Unfiltered path: every factory's item is added, in key order.
     */
    private void addFactoryItems() {
        Iterator<Integer> iterator = this.itemFactories.keySet().iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            this.root.children.add(this.itemFactories.get(id).createItem());
        }
    }

    private void addMainItems() {
        List<Integer> wifiFeatures = AbilityInterface.getInstance().getWifiFeatures();
        List<Integer> bleFeatures = AbilityInterface.getInstance().getBleFeatures();
        // A missing feature list from either source turns off filtering and shows every group.
        if (wifiFeatures == null) {
            this.addFactoryItems();
            return;
        }

        if (bleFeatures == null) {
            this.addFactoryItems();
            return;
        }

        Iterator<Integer> iterator = this.itemFactories.keySet().iterator();
        while (iterator.hasNext()) {
            int i = iterator.next();
            // The item is created even when it is then filtered out.
            MenuItem item = this.itemFactories.get(i).createItem();
            int id = this.itemFactories.get(i).getId();
            // SettingIdResolver maps the factory's feature id to a type that selects which feature
            // list is checked.
            int type = SettingIdResolver.resolveType(id);
            // Items that are always visible or pinned skip the feature check.
            if (item.alwaysVisible) {
                this.root.children.add(item);
            } else if (item.pinned) {
                this.root.children.add(item);
            } else {
                // Other items are shown only when the camera reports the matching feature id
                switch (type) {
                    // Ids resolving to 4096 are checked against the BLE features, and ids
                    // resolving to 8192 against the Wi-Fi features.
                    case 4096:
                        if (AbilityInterface.getInstance().isBleFeatureEnabled(id)) {
                            this.root.children.add(item);
                        }
                        // continue moves on to the next factory; every case ends with it.
                        continue;
                    case 8192:
                        if (AbilityInterface.getInstance().isWifiFeatureEnabled(id)) {
                            this.root.children.add(item);
                        }
                        continue;
                    default:
                        // Ids of any other type are logged and left out of the menu.
                        Logger.logVerbose("[CP] ERROR!!! unkown type of id 0x" + Integer.toHexString(id), 1);
                        continue;
                }
            }
        }
    }

    private void addChildItems(MenuItem parent) {
        // Option rows exist only for group ids 0 to 4; other groups keep an empty children list.
        // Rows are type 4, so the builder turns them into ToggleSettingItem entries, and their
        // value slot holds the option label string.
        switch (parent.id) {
            case 0:
                parent.children.add(new MenuItem(0, 4, -1, R.string.setup_01_01, -1, false));
                parent.children.add(new MenuItem(1, 4, -1, R.string.setup_01_02, -1, false));
                parent.children.add(new MenuItem(2, 4, -1, R.string.setup_01_03, -1, false));
                parent.children.add(new MenuItem(3, 4, -1, R.string.setup_01_04, -1, false));
                break;
            // Group 1 has six options, the most of any group; ids 0 to 5 match list positions.
            case 1:
                parent.children.add(new MenuItem(0, 4, -1, R.string.setup_02_01, -1, false));
                parent.children.add(new MenuItem(1, 4, -1, R.string.setup_02_02, -1, false));
                parent.children.add(new MenuItem(2, 4, -1, R.string.setup_02_03, -1, false));
                parent.children.add(new MenuItem(3, 4, -1, R.string.setup_02_04, -1, false));
                parent.children.add(new MenuItem(4, 4, -1, R.string.setup_02_05, -1, false));
                parent.children.add(new MenuItem(5, 4, -1, R.string.setup_02_06, -1, false));
                break;
            case 2:
                parent.children.add(new MenuItem(0, 4, -1, R.string.setup_03_01, -1, false));
                parent.children.add(new MenuItem(1, 4, -1, R.string.setup_03_02, -1, false));
                parent.children.add(new MenuItem(2, 4, -1, R.string.setup_03_03, -1, false));
                parent.children.add(new MenuItem(3, 4, -1, R.string.setup_03_04, -1, false));
                break;
            case 3:
                parent.children.add(new MenuItem(0, 4, -1, R.string.setup_04_01, -1, false));
                parent.children.add(new MenuItem(1, 4, -1, R.string.setup_04_02, -1, false));
                parent.children.add(new MenuItem(2, 4, -1, R.string.setup_04_03, -1, false));
                break;
            case 4:
                parent.children.add(new MenuItem(0, 4, -1, R.string.setup_05_01, -1, false));
                parent.children.add(new MenuItem(1, 4, -1, R.string.setup_05_02, -1, false));
        }
    }

    /**
     * Each subclass builds one top-level item and carries the feature id used to filter it.
     */
    abstract class ItemFactory {
        private int id = 0;

        ItemFactory(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        abstract MenuItem createItem();
    }

    /**
     * One node of the tree: the root, a group, an action or an option row.
     */
    class MenuItem {
        /**
         * When true, the item skips the feature filter.
         */
        boolean alwaysVisible;
        ArrayList<MenuItem> children = new ArrayList<>();
        int id;
        int type;
        /**
         * -1 on option rows and the root.
         */
        int iconRes;
        /**
         * Holds a title or label string resource in every item built here, or -1 on the root.
         */
        int value;
        /**
         * Current option index for groups, -1 for actions and option rows; bindSubMenu overwrites
         * it on a group.
         */
        int selectedIndex;

        /**
         * Also lets an item skip the feature filter; only the seven-argument constructor sets it.
         */
        boolean pinned = false;

        public MenuItem(int id, int type, int iconRes, int value, int selectedIndex, boolean alwaysVisible) {
            this.id = id;
            this.type = type;
            this.iconRes = iconRes;
            this.value = value;
            this.selectedIndex = selectedIndex;
            this.alwaysVisible = alwaysVisible;
        }

        public MenuItem(int id, int type, int iconRes, int value, int selectedIndex, boolean alwaysVisible, boolean pinned) {
            this.id = id;
            this.type = type;
            this.iconRes = iconRes;
            this.value = value;
            this.selectedIndex = selectedIndex;
            this.alwaysVisible = alwaysVisible;
            this.pinned = pinned;
        }
    }
}
