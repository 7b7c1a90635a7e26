/*
 * Lets a page register the handler its controller calls on back presses.
 */
package ui_Controller.UI_Broadcast;

public interface BroadcastControllerListener {

    void setBackPressHandler(UI_BroadcastController.BackPressHandler handler);
}
