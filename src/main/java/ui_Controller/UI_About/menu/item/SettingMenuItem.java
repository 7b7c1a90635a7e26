/*
 * Menu item for setting rows, storing the title string resource as id.
 */
package ui_Controller.UI_About.menu.item;

public class SettingMenuItem extends MenuItem {
    public SettingMenuItem(int type, int resId){
        setType(type);
        setId(resId);
    }
}
