/*
 * Single-method callback through which the fourth broadcast step asks for a numbered step.
 */
package ui_Controller.UI_Broadcast.fourthstep;

public interface FourthStepCallback {
	void advance(int req);
}
