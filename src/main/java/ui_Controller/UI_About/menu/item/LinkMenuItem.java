/*
 * Menu item for link rows, storing the title string resource as id.
 */
package ui_Controller.UI_About.menu.item;

public class LinkMenuItem extends MenuItem {

    public LinkMenuItem(int type, int resId) {
        setType(type);
        setId(resId);
    }
}
