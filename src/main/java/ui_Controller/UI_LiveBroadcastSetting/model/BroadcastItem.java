/*
 * Base settings-row model holding a title string resource id and the type the adapter switches on.
 * index and checked have setters but no getters.
 */
package ui_Controller.UI_LiveBroadcastSetting.model;

public class BroadcastItem {
	private int titleId;
	private int type;
	
	private int index;
	private boolean checked;
	
	public int getTitleId() {
		return this.titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public int getType() {
		return this.type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setIndex(int position) {
		this.index = position;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	
}
