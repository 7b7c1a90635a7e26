/*
 * Setting row carrying a list of option values, so getSelectedValue returns the list entry at the
 * row's index.
 */
package ui_Controller.UI_Setting.setting.model;

import java.util.ArrayList;

public class ListSettingItem extends SettingItem {

	public ListSettingItem(int lMax, int iValue, int iType, int lMin,
			int iIndex, ArrayList<Integer> items, boolean pbLocked) {
		setMax(lMax);
		setValue(iValue);
		setType(iType);
		setMin(lMin);
		setIndex(iIndex);
		setValues(items);
		setAvailable(true);
		setLocked(pbLocked);
	}

}
