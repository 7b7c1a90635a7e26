/*
 * Singleton model of the live view's shooting modes. refreshModes fills availableModes, a sparse
 * array from mode index to icon, either with the four defaults or with the modes mapped from the
 * device's reported features. It returns the icons in ascending mode order. A SparseIntArray keeps
 * its keys sorted, so list positions match indexOfMode and modeAt, which translate between picker
 * positions and modes. setMode fires a property change to ObservableModel listeners only when the
 * mode actually changes.
 */
package ui_Controller.UI_LiveView.callbacks;

import android.util.SparseIntArray;

import com.medion.panorama360.R;

import java.util.ArrayList;
import java.util.List;

import GeneralFunction.Logger;
import app.ability.AbilityInterface;

public class LiveViewModeManager extends ObservableModel {
    private static LiveViewModeManager instance = null;
    // mode index -> icon
    private static SparseIntArray modeIcons = new SparseIntArray() {{
        put(0, R.drawable.shooting_mode_photo_white);
        put(1, R.drawable.shooting_mode_video_white);
        put(2, R.drawable.shooting_mode_broadcast_white);
        put(3, R.drawable.shooting_mode_timelapse_white);
    }};
    private int currentMode = 0;
    private SparseIntArray availableModes = null;
    private ArrayList<Integer> modeList = null;

    // SDK feature id -> mode index
    private SparseIntArray featureToMode = new SparseIntArray(){{
        put(4097, 0);
        put(4100, 1);
        put(4102, 2);
        put(4099, 3);
    }};

    private LiveViewModeManager() {
    }

    private void logMessage(String message, int lvl) {
        Logger.log("ui_Controller.UI_LiveView.Model.LiveViewMode", message, lvl);
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static LiveViewModeManager getInstance() {
        if(instance == null) {
            synchronized (LiveViewModeManager.class) {
                if(instance == null) {
                    instance = new LiveViewModeManager();
                }
            }
        }

        return instance;
    }

    public void reset() {
        currentMode = 0;
    }

    public void setMode(int mode) {
        // A mode that is not among the available keys is logged and ignored, and currentMode keeps
        // its value.
        if(availableModes.get(mode, -1) == -1) {
            logMessage("ERROR! set a mode that not exist in current mode, please check " + mode, 0);
            return;
        }

        if(currentMode != mode) {
            // The event fires before currentMode is updated, so a listener that calls
            // getCurrentMode during it still gets the old mode.
            changeSupport.firePropertyChange("ui_Controller.UI_LiveView.Model.LiveViewMode", currentMode, mode);
            currentMode = mode;
        }
    }

    public void setModeByIndex(int index) {
        setMode(availableModes.keyAt(index));
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public int getCurrentIndex() {
        return indexOfMode(currentMode);
    }

    public int indexOfMode(int mode) {
        int index = availableModes.indexOfKey(mode);
        // A mode that is not available gives a negative index, which is logged and still returned.
        if(index < 0) {
            logMessage("ERROR failed to get index please check " + mode, 0);
        }
        return index;
    }

    public int modeAt(int index) {
        return availableModes.keyAt(index);
    }

    private ArrayList<Integer> buildModeList() {
        modeList = new ArrayList<>();
        if(availableModes.size() == 0) {
            logMessage("Warning currentMap size is 0 please check", 1);
            // With no modes, the method returns null instead of an empty list.
            modeList = null;
        }
        else {
            for(int i = 0; i < availableModes.size(); i++) {
                modeList.add(availableModes.valueAt(i));
            }
        }
        return modeList;
    }

    private void useDefaultModes() {
        // availableModes then refers to the shared static modeIcons array itself.
        availableModes = modeIcons;
    }

    private void loadModesFromFeatures() {
        availableModes = new SparseIntArray();
        List<Integer> featureList = AbilityInterface.getInstance().getBleFeatures();

        if(featureList != null) {
            for(Integer mode : featureList) {
                int value = featureToMode.get(mode, -1);
                if(value == -1) {
                    logMessage("[CP] feature " + mode + " no related botton in liveview", 1);
                    continue;
                }
                // Example: features 4099 and 4097 give keys 3 and 0, which are stored sorted as
                // {0, 3}, so the list is the photo icon then the timelapse icon and indexOfMode(3)
                // is 1; a repeated feature rewrites the same key.
                availableModes.put(value, modeIcons.get(value));
                logMessage("[CP] get mode " + value, 1);
            }
        }
        else {
            logMessage("WARNING can't get SDK available feature list", 1);
        }
    }

    public ArrayList<Integer> refreshModes() {
        List<Integer> featureList = AbilityInterface.getInstance().getBleFeatures();

        // A null feature list and an empty one both fall back to the four default modes.
        if(featureList == null) {
            useDefaultModes();
        }
        else if(featureList.size() == 0) {
            useDefaultModes();
        }
        else {
            loadModesFromFeatures();
        }

        return buildModeList();
    }
}
