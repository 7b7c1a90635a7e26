/*
 * Lets the third broadcast step ask a host to show a step by number.
 */
package ui_Controller.UI_Broadcast.pages.thirdstep;

public interface ThirdStepCallback {

	void goToStep(int step);
}
