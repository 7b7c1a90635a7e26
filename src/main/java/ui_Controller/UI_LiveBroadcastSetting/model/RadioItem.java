/*
 * Radio-row model whose selected flag sets the row's checked state when rendered.
 */
package ui_Controller.UI_LiveBroadcastSetting.model;

public class RadioItem extends BroadcastItem {
	private boolean selected;	
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
}
