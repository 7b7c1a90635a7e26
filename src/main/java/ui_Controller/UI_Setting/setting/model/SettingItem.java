/*
 * Base model for one settings row: its id (value), option index, range, type, optional list of
 * option values, and enabled and lock flags, all set through plain setters by the subclass
 * constructors and the presenter. The id is what the presenter switches on, and the index is the
 * chosen option.
 */
package ui_Controller.UI_Setting.setting.model;

import java.util.ArrayList;

public abstract class SettingItem {

	private int iType;
	private int iMin;
	private int iMax;
	private int iCurrent;
	private int iValue = 0;
	/**
	 * Starts at 1, so a row never given an index points at its second option.
	 */
	private int iIndex = 1;

	/**
	 * Set only through setValues; null otherwise.
	 */
	private ArrayList<Integer> lValues;
	private boolean mAvailable = false;

	/**
	 * Read by selectItem: without a link only rows with this true can be opened.
	 */
	private boolean mLocked = false;

	public int getType() {
		return iType;
	}

	public void setType(int lType) {
		this.iType = lType;
	}

	public int getMin() {
		return iMin;
	}

	// Has no effect: the availability flag is never stored.
	public void setAvailable(boolean lAvailable) {

	}

	public void setMin(int lMin) {
		this.iMin = lMin;
	}

	
	public void setValues(ArrayList<Integer> lValues) {
		this.lValues = lValues;
	}

	/**
	 * Needs a list from setValues and an index inside it; for example values [5, 10, 30] with
	 * index 1 give 10.
	 */
	public int getSelectedValue() {
		return lValues.get(iIndex);
	}

	public int getMax() {
		return iMax;
	}

	public void setMax(int lMax) {
		this.iMax = lMax;
	}

	public int getCurrent() {
		return iCurrent;
	}

	public void setCurrent(int lCurrent) {
		this.iCurrent = lCurrent;
	}

	public int getValue() {
		return iValue;
	}

	public void setValue(int lValue) {
		this.iValue = lValue;
	}

	public int getIndex() {
		return iIndex;
	}

	public void setIndex(int lIndex) {
		this.iIndex = lIndex;
	}

	/**
	 * Separate from mLocked; ToggleSettingItem sets it from its constructor.
	 */
	private boolean enabled = false;

	public boolean isEnabled() {
		return enabled;
	}

	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLocked() {
		return mLocked;
	}

	
	public void setLocked(boolean mLocked) {
		this.mLocked = mLocked;
	}

}
