/*
 * Builds radio-row lists for the privacy settings screen from OptionLabels. The entry whose index
 * matches a selection held in LiveViewRegistry is marked selected. Each call creates new items, so
 * selection changes made through the adapter stay in those lists until they are rebuilt.
 */
package ui_Controller.UI_LiveBroadcastSetting.presenter;

import java.util.ArrayList;

import ui_Controller.UI_LiveBroadcastSetting.UI_LiveBroadcastPrivacySettingController;
import ui_Controller.UI_LiveBroadcastSetting.labels.OptionLabels;
import ui_Controller.UI_LiveBroadcastSetting.model.BroadcastItem;
import ui_Controller.UI_LiveBroadcastSetting.model.RadioItem;
import ui_Controller.UI_LiveView.callbacks.LiveViewRegistry;

public class PrivacyPresenter {
	
	private OptionLabels labels = null;
	private UI_LiveBroadcastPrivacySettingController view = null;
	
	public PrivacyPresenter(UI_LiveBroadcastPrivacySettingController view) {
		this.view = view;
		this.labels = new OptionLabels();
	}
	
	public ArrayList<BroadcastItem> buildModeItems() {
		ArrayList<BroadcastItem> broadcastItems = new ArrayList<>();
		for (int i = 0; i < this.labels.getBasicLabels().size(); i++) {
			RadioItem item = new RadioItem();
			item.setTitleId(this.labels.getBasicLabels().get(i));
			item.setType(4);
			item.setIndex(i);
			item.setChecked(false);
			// Compares against the registry's first entry. For a stored index of 1, the three
			// items come out unselected, selected, unselected, and an index outside 0 to 2 leaves
			// none selected.
			if (i == LiveViewRegistry.getInstance().getFirst().getSelectedIndex()) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			broadcastItems.add(item);
		}
		return broadcastItems;
	}	 
	
	public ArrayList<BroadcastItem> buildDetailItems() {
		ArrayList<BroadcastItem> broadcastItems = new ArrayList<>();
		for (int i = 0; i < this.labels.getExtendedLabels().size(); i++) {
			RadioItem item = new RadioItem();
			item.setTitleId(this.labels.getExtendedLabels().get(i));
			// Type 4 makes the adapter use the radio layout, and getSecond's index is matched
			// against the four extended labels.
			item.setType(4);
			item.setIndex(i);
			item.setChecked(false);
			if (i == LiveViewRegistry.getInstance().getSecond().getSelectedIndex()) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			broadcastItems.add(item);
		}
		return broadcastItems;
	}		
}
