/*
 * Setting row with range, id, type and lock only; its index stays at the default 1 and it has no
 * value list.
 */
package ui_Controller.UI_Setting.setting.model;

public class OrderedSettingItem extends SettingItem {

	public OrderedSettingItem(int lMax, int iValue, int iType, int lMin,
			boolean pbLocked) {
		setValue(iValue);
		setMax(lMax);
		setType(iType);
		setMin(lMin);
		setLocked(pbLocked);
	}

}
