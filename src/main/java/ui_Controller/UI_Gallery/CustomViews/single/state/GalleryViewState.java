package ui_Controller.UI_Gallery.CustomViews.single.state;

import ui_Controller.settings.MediaNavigator;

/**
 * This class is used to store the data related to a single gallery view. It notifies the listener
 * when the view mode changes, and when the selected mode changes.
 */

public class GalleryViewState {

    //current view mode
    private int mode = 1;
    private int selectedMode = 0;

    //position variables for the selected mode
    private int interactivePosition = 0;
    private int displayPosition = 0;

    private MediaNavigator deviceSettings;
    private ViewStateListener listener;

    public GalleryViewState() {

    }

    /**
     * Sets the current view mode and notifies the listener.
     * @param aMode the selected UI mode.
     */
    public void setMode(int aMode) {
        mode = aMode;
        // Device settings are picked up only here; before the first setMode the position getters
        // return the stored values.
        deviceSettings = MediaNavigator.getInstance();
        notifyModeChanged();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Sets the selected mode and notifies the listener.
     * @param secondaryMode the selected secondary mode.
     */
    public void setSelectedMode(int secondaryMode) {
        selectedMode = secondaryMode;
        notifySelectionChanged();
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    /**
     * Sets the position of the interactive bar.
     * @param position the position.
     */
    public void setInteractivePosition(int position) {
        interactivePosition = position;
    }

    /**
     * Returns the current position of the interactive bar.
     * @return the current position.
     */
    public int getInteractivePositionValue() {
        //get the real position by converting from service values to UI icon values
        if (deviceSettings != null) {
            // Once device settings exist, every read overwrites the stored position, so a value
            // from setInteractivePosition lasts only until the next read.
            interactivePosition = toInteractiveValue(deviceSettings.getFileNumberValue());
        }
        return interactivePosition;
    }

    /**
     * Service value 1 maps to 0 and 3 maps to 1; anything else gives -1.
     */
    private int toInteractiveValue(int serviceSelection) {
        int uiValue = -1;

        switch (serviceSelection) {
            case 1:
                uiValue = 0;
                break;
            case 3:
                uiValue = 1;
                break;
            default:
                break;
        }

        return uiValue;
    }

    /**
     * Sets the position of the display bar.
     * @param position the position.
     */
    public void setDisplayPosition(int position) {
        displayPosition = position;
    }

    public int getDisplayPositionValue() {
        //get the real position by converting from service values to UI icon values
        if (deviceSettings != null) {
            displayPosition = toDisplayValue(deviceSettings.getCategoryIndex());
        }
        return displayPosition;
    }

    /**
     * Category 3 maps to 0, 2 to 1, 6 to 2 and 5 to 3; anything else gives -1.
     */
    private int toDisplayValue(int serviceCategory) {
        int uiValue = -1;

        switch (serviceCategory) {
            case 2:
                uiValue = 1;
                break;
            case 3:
                uiValue = 0;
                break;
            case 5:
                uiValue = 3;
                break;
            case 6:
                uiValue = 2;
                break;
            default:
                break;
        }

        return uiValue;
    }

    //listener notifications

    private void notifyModeChanged() {
        if (listener != null) {
            // Fires on every setMode, even when the mode is unchanged.
            listener.onModeChanged(getMode());
        }
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Only one listener is held, and a new one replaces the old.
     */
    public void setListener(ViewStateListener callback) {
        listener = callback;
    }

    /**
     * Interface called when the gallery single view state changes.
     */
    public interface ViewStateListener {
        void onModeChanged(int mode);
        void onSelectionChanged();
    }
}
