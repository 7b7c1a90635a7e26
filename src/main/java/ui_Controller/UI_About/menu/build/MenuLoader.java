package ui_Controller.UI_About.menu.build;

import java.util.ArrayList;

import ui_Controller.UI_About.menu.item.LinkMenuItem;
import ui_Controller.UI_About.menu.item.MenuItem;
import ui_Controller.UI_About.menu.item.SettingMenuItem;
import ui_Controller.UI_About.menu.listener.MenuListener;

/**
 * provide menu loader entry.
 */
public class MenuLoader {

    //data
    private MenuData.MenuNode root;

    /**
     * constructor.
     */
    public MenuLoader(){
        MenuData provider =new MenuData();
        this.root = provider.getRoot();
    }

    /**
     * load menu items into listener.
     * @param listener listener
     */
    public void loadInto(MenuListener listener) {
        // Runs synchronously, so the listener holds the items before this returns.
        listener.onMenuLoaded(buildItems());
    }

    /**
     * build menu items.
     * @return menu items
     */
    private ArrayList<MenuItem> buildItems() {
        MenuItem _item;
        ArrayList<MenuItem> items=new ArrayList<>();
        // Items keep child order, so list row i comes from root child i.
        for(int i=0;i<root.children.size();i++) {
            MenuData.MenuNode _node =root.children.get(i);

            _item = buildItem(i,_node.type,_node.titleRes);
            items.add(_item);
        }
        return items;
    }

    /**
     * build menu item.
     * @param id    id
     * @param type  type
     * @param titleRes  title resource
     * @return  menu item
     */
    private MenuItem buildItem(int id, int type, int titleRes) {
        MenuItem _item=null;
        switch(type){
            case 2: // link item
                _item=new LinkMenuItem(type,titleRes);
                break;
            case 3: // setting item
                _item=new SettingMenuItem(type,titleRes);
                break;
            // An unknown type yields null, and that null is still added to the list as a row.
            default:
                break;
        }
        return _item;
    }
}
