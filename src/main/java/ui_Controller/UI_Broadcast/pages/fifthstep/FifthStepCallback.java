/*
 * Callback the fifth-step child uses to ask its host to step back.
 */
package ui_Controller.UI_Broadcast.pages.fifthstep;

public interface FifthStepCallback {
    void goToStep3(int from);
}
