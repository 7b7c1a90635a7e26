/*
 * Holds a step code, initially 28672, and an extras Bundle; PairPresenter reads both when it posts
 * its next screen message.
 */
package ui_Controller.UI_CameraPair.model;

import android.os.Bundle;

public class PairState {
	private int step = 28672;
	private Bundle extras = null;


	public int getStep() {
		return step;
	}


	public void setStep(int step) {
		this.step = step;
	}


	public Bundle getExtras() {
		return extras;
	}


	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

}
