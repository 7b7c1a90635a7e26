package ui_Controller.UI_About.menu.build;

import com.medion.panorama360.R;

import java.util.ArrayList;

/**
 * this class contains tree menu data.
 */
class MenuData {
    //data
    private MenuNode root;

    /**
     * The root is only a container; its -1 values are never shown, only its children become menu
     * rows.
     */
    MenuData() {
        // root node: no id, no type, no title
        root = new MenuNode(-1, -1, -1);
        buildMenu();
    }

    /**
     * get root entry.
     * @return root entry
     */
    MenuNode getRoot() {
        return root;
    }

    /**
     * build menu data.
     * type 2 is a link item, type 3 a setting item.
     */
    private void buildMenu() {
        // Child order is the row order. AboutPresenter switches on positions 0 to 4, so reordering
        // or inserting here must be matched in onMenuItemClick and urlFor. The type must be 2 or 3
        // for MenuLoader to build an item.
        root.children.add(new MenuNode(
                        0,
                        2,
                        R.string.setup_12_01));
        root.children.add(new MenuNode(
                1,
                2,
                R.string.setup_16_00));
        root.children.add(new MenuNode(
                2,
                2,
                R.string.setup_17_00));
        root.children.add(new MenuNode(
                3,
                2,
                R.string.setup_18_00));
        root.children.add(new MenuNode(
                4,
                3,
                R.string.setup_15_00));
    }

    /**
     * tree node
     */
    class MenuNode{
        int id;
        int type;
        int titleRes;
        ArrayList<MenuNode> children;
        public MenuNode(int id, int type, int titleRes){
            this.children = new ArrayList<>();
            this.id=id;
            this.type=type;
            this.titleRes=titleRes;
        }
    }

}
