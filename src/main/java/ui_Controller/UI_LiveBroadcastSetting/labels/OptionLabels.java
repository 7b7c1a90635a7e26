/*
 * Builds two fixed maps from option index to string resource id: a three-entry basic set and a
 * four-entry extended set, both with the same first label.
 */
package ui_Controller.UI_LiveBroadcastSetting.labels;

import com.medion.panorama360.R;

import java.util.HashMap;

public class OptionLabels {
	
	private HashMap<Integer, Integer> basicLabels = null;
	private HashMap<Integer, Integer> extendedLabels = null;
	
	public OptionLabels() {
		
		// Keys must stay contiguous from 0, because callers loop i up to size minus one and call
		// get(i). The getters return these same map instances.
		this.basicLabels = new HashMap<>();
		this.basicLabels.put(0, R.string.broadcast_07_01);
		this.basicLabels.put(1, R.string.broadcast_07_02);
		this.basicLabels.put(2, R.string.broadcast_07_03);
		
		this.extendedLabels = new HashMap<>();
		this.extendedLabels.put(0, R.string.broadcast_07_01);
		this.extendedLabels.put(1, R.string.broadcast_07_06);
		this.extendedLabels.put(2, R.string.broadcast_07_04);
		this.extendedLabels.put(3, R.string.broadcast_07_05);
	}
	
	public HashMap<Integer, Integer> getBasicLabels() {
		return basicLabels;
	}
	
	public HashMap<Integer, Integer> getExtendedLabels() {
		return extendedLabels;
	}

}
