package ui_Controller.UI_About.menu.listener;

import java.util.ArrayList;

import ui_Controller.UI_About.menu.item.MenuItem;

/**
 * provide callback entry.
 */
public interface MenuListener {

    /**
     * callback when load completed
     * @param items loaded items
     */
    public void onMenuLoaded(ArrayList<MenuItem> items);
}
