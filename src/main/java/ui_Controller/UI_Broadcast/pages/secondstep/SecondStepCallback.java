/*
 * Lets the second broadcast step ask its host to show a page by number.
 */
package ui_Controller.UI_Broadcast.pages.secondstep;

public interface SecondStepCallback {
	void goToStep2(int page);
}
