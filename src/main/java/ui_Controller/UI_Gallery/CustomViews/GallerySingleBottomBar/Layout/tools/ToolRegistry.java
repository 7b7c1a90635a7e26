/*
 * Process-wide singleton holding the gallery's tool icons and labels, plus two fixed tool lists
 * with their selected indexes. The private constructor fills the primary list with two FrameState
 * entries and the secondary list with four, storing the icon in startFrame, the label in endFrame
 * and a mode number in currentFrame. getPrimaryMode and getSecondaryMode read currentFrame at the
 * chosen index. Only setActiveIndex notifies the single registered listener.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.tools;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.UI_Gallery.CustomViews.state.FrameState;

/**
 * Define tools in Gallery.
 *
 */

public class ToolRegistry {

    /**
     * Both lists are returned directly by their getters, so callers share and can change these
     * same lists.
     */
    private ArrayList<FrameState> primaryTools;
    private ArrayList<FrameState> secondaryTools;

    public int snapshotIcon = R.drawable.gallery_tool_snapshot;
    public int snapshotDisabledIcon = R.drawable.gallery_tool_snapshot_disable;

    public int dragIcon = R.drawable.gallery_tool_drag;
    public int dragDisabledIcon = R.drawable.gallery_tool_drag_disable;

    public int gyroIcon = R.drawable.gallery_tool_gyro;
    public int gyroDisabledIcon = R.drawable.gallery_tool_gyro_disable;

    public int fisheyeIcon = R.drawable.gallery_tool_fisheye;
    public int fisheyeDisabledIcon = R.drawable.gallery_tool_fisheye_disable;

    public int crystalBallIcon = R.drawable.gallery_tool_crystalball;
    public int crystalBallDisabledIcon = R.drawable.gallery_tool_crystalball_disable;

    public int littlePlanetIcon = R.drawable.gallery_tool_littleplanet;
    public int littlePlanetDisabledIcon = R.drawable.gallery_tool_littleplanet_disable;

    public int perspectiveIcon = R.drawable.gallery_tool_perspective;
    public int perspectiveDisabledIcon = R.drawable.gallery_tool_perspective_disable;

    public int snapshotLabel = R.string.gallery_03_00;
    public int dragLabel = R.string.gallery_03_01;
    public int gyroLabel = R.string.gallery_03_02;
    public int fisheyeLabel = R.string.gallery_03_03;
    public int perspectiveLabel = R.string.gallery_03_04;
    public int crystalBallLabel = R.string.gallery_03_05;
    public int littlePlanetLabel = R.string.gallery_03_06;

    private int primaryIndex = 0;
    private int secondaryIndex = 0;
    private int activeIndex = 0;
    private int displayMode = 1;

    /**
     * Created eagerly when the class is initialized, so getInstance never returns null.
     */
    private static ToolRegistry instance = new ToolRegistry();

    public interface ToolChangeListener {
        void onChanged();
    }

    private ToolChangeListener listener;

    private ToolRegistry() {


        primaryTools = new ArrayList<FrameState>();
        FrameState item = new FrameState();

        // Here startFrame carries an icon resource and endFrame a string resource.
        item.startFrame = dragIcon;
        item.endFrame = dragLabel;
        item.currentFrame = 1;
        primaryTools.add(item.copy());


        item = new FrameState();
        item.startFrame = gyroIcon;
        item.endFrame = gyroLabel;
        item.currentFrame = 3;
        primaryTools.add(item.copy());

        secondaryTools = new ArrayList<FrameState>();
        item = new FrameState();
        item.startFrame = fisheyeIcon;
        item.endFrame = fisheyeLabel;
        item.currentFrame = 3;
        secondaryTools.add(item.copy());

        item = new FrameState();
        item.startFrame = perspectiveIcon;
        item.endFrame = perspectiveLabel;
        item.currentFrame = 2;
        secondaryTools.add(item.copy());

        item = new FrameState();
        item.startFrame = crystalBallIcon;
        item.endFrame = crystalBallLabel;
        item.currentFrame = 6;
        secondaryTools.add(item.copy());

        item = new FrameState();
        item.startFrame = littlePlanetIcon;
        item.endFrame = littlePlanetLabel;
        item.currentFrame = 5;
        secondaryTools.add(item.copy());
    }


    public static ToolRegistry getInstance() {
        return instance;
    }

    public ArrayList<FrameState> getPrimaryTools() {
        return primaryTools;
    }

    /**
     * Not range-checked: primaryTools holds two entries, so any index other than 0 or 1 makes
     * getPrimaryMode throw IndexOutOfBoundsException.
     */
    public void setPrimaryIndex(int index) {
        primaryIndex = index;
    }

    public int getPrimaryIndex() {
        return primaryIndex;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Returns the mode number stored for the selected primary tool, e.g. index 1 gives 3.
     */
    public int getPrimaryMode() {
        return primaryTools.get(primaryIndex).currentFrame;
    }

    public ArrayList<FrameState> getSecondaryTools() {
        return secondaryTools;
    }

    public void setSecondaryIndex(int index) {
        secondaryIndex = index;
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    /**
     * Valid indexes are 0 to 3; e.g. index 2 returns 6 from the third entry.
     */
    public int getSecondaryMode() {
        return secondaryTools.get(secondaryIndex).currentFrame;
    }

    /**
     * Only this setter informs the listener; the primary and secondary index setters change state
     * silently.
     */
    public void setActiveIndex(int index) {
        activeIndex = index;
        notifyListener();
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null stops notifications.
     */
    public void setListener(ToolChangeListener listener) {
        this.listener = listener;
    }
}
