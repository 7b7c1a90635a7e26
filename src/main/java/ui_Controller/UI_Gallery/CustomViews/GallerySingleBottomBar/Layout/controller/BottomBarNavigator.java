/*
 * Base for the bottom-bar controllers: subclasses fill the shared registry and the two item lists,
 * and these setters write the chosen interactive and display positions into that registry,
 * treating -1 as "leave unchanged".
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.controller;

import java.util.ArrayList;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.tools.ToolRegistry;
import ui_Controller.UI_Gallery.CustomViews.state.FrameState;

public class BottomBarNavigator {

    /**
     * Assigned by the subclass constructors and null until then, so the setters only work on a
     * constructed subclass.
     */
    ToolRegistry model;
    ArrayList<FrameState> interactiveItems;
    ArrayList<FrameState> displayItems;

    public void setPositions(int interactive, int display) {
        setInteractivePosition(interactive);
        setDisplayPosition(display);
    }

    public void setInteractivePosition(int position) {
        if (position == -1) return;
        model.setPrimaryIndex(position);
    }

    public void setDisplayPosition(int position) {
        if (position == -1) return;
        model.setSecondaryIndex(position);
    }
}
