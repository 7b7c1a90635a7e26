/*
 * Toggle row holding range, id, enabled and lock; its type stays 0 and its index starts at 1 until
 * onItemToggled sets 0 or 1.
 */
package ui_Controller.UI_Setting.setting.model;

public class ToggleSettingItem extends SettingItem {

	public ToggleSettingItem(int lMax, int iValue, int lMin, boolean enabled,
			boolean pbLocked) {
		setMax(lMax);
		setValue(iValue);
		setMin(lMin);
		setEnabled(enabled);
		setAvailable(false);
		setLocked(pbLocked);
	}

}
