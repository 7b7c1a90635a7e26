/*
 * Lets a page fragment ask its host to show another page by index.
 */
package ui_Controller.UI_Broadcast.wifi;

public interface PageCallback {
    void goToPage(int i);
}
