/*
 * Single-method callback through which the first broadcast step asks for a numbered step.
 */
package ui_Controller.UI_Broadcast.firststep;

public interface FirstStepCallback {
	void advance2(int req);
}
