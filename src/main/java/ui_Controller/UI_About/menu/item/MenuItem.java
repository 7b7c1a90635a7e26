package ui_Controller.UI_About.menu.item;

/**
 * this class defines a menu view model.
 */
public abstract class MenuItem {
    //data:
    private int id;
    private int type;

    //method:
    public int getId() {
        return id;
    }

    /**
     * Both subclasses store the title string resource here; AboutPresenter reads it back as the
     * web page title.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
