/*
 * Setting row set from every constructor argument, including a current value; it gets no value
 * list, and availability is passed as false.
 */
package ui_Controller.UI_Setting.setting.model;

public class ExtendedSettingItem extends SettingItem {

	public ExtendedSettingItem(int lCurrent, int iValue, int lMax, int iType,
			int lMin, int iIndex, boolean pbLocked) {
		setCurrent(lCurrent);
		setValue(iValue);
		setMax(lMax);
		setType(iType);
		setMin(lMin);
		setIndex(iIndex);
		setAvailable(false);
		setLocked(pbLocked);
	}

}
