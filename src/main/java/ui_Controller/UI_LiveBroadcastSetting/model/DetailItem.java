/*
 * Detail-row model; when text is null, the adapter shows textResId instead.
 */
package ui_Controller.UI_LiveBroadcastSetting.model;

public class DetailItem extends BroadcastItem {
	private int textResId;
	private String text;	
	
	public int getTextResId() {
		return this.textResId;
	}

	public String getText() {
		return this.text;
	}	
	
}
