/*
 * Holds the text being edited for one account field and maps an entry code to the name or email of
 * one of two BroadcastInfo objects in AppState. getTextFor reads through that mapping, and
 * storeValue writes through the same mapping. commit hides the keyboard, stores the text, then
 * gives result 0 and the text to the view. The length, character and empty checks are separate
 * calls that commit does not run.
 */
package ui_Controller.UI_LiveBroadcastSetting.presenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui_Controller.UI_Broadcast.model.BroadcastInfo;
import ui_Controller.UI_LiveBroadcastSetting.UI_LiveBroadcastTitleDesSettingController;
import ui_Controller.settings.AppState;

public class TitleDescPresenter {
	
	private UI_LiveBroadcastTitleDesSettingController view = null;
	
	private String text = "";

	public TitleDescPresenter(UI_LiveBroadcastTitleDesSettingController view) {
		this.view = view;
	}
	
	// types 4096/4097 address the extra, 4098/4099 the tag
	public String getTextFor(int type) {
		// Codes other than the four listed yield an empty string.
		String text = "";
		switch (type) {
		case 4096:
			text = ((BroadcastInfo)AppState.getInstance().getExtra()).getAccountName();
			break;
		case 4097:
			text = ((BroadcastInfo)AppState.getInstance().getExtra()).getAccountEmail();
			break;
		case 4098:
			text = ((BroadcastInfo)AppState.getInstance().getTag()).getAccountName();
			break;
		case 4099:
			text = ((BroadcastInfo)AppState.getInstance().getTag()).getAccountEmail();
			break;
		default:
			break;
		}
		return text;
	}
	
	public void commit(int entrance) {
		// The keyboard is hidden and AppState updated before the view is asked to finish.
		this.view.hideKeyboard();
		this.storeValue(entrance);
		this.view.finishWithResult(0, getText());

	}

	private boolean hasAngleBrackets(String content) {
		// Matches any single '<' or '>', so "a<b" gives true and "ab" gives false.
		Pattern pattern = Pattern.compile("[><]");
		Matcher matcher = pattern.matcher(content);
		return matcher.find();
	}			

	private void storeValue(int entrance) {
		switch (entrance) {
		case 4096:
			((BroadcastInfo)AppState.getInstance().getExtra()).setAccountName(this.getText());
			break;
		case 4097:
			((BroadcastInfo)AppState.getInstance().getExtra()).setAccountEmail(this.getText());
			break;
		case 4098:
			((BroadcastInfo)AppState.getInstance().getTag()).setAccountName(this.getText());
			break;
		case 4099:
			((BroadcastInfo)AppState.getInstance().getTag()).setAccountEmail(this.getText());
			break;
		default:
			break;
		}
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Returns 1 only when a 4096 field is exactly 100 long, and 2 only when a 4097, 4098 or 4099
	 * field is exactly 255 long. Any other length, such as 99 or 101, gives 0.
	 */
	public int validateLength(int type, int length) {
		int result = 0;
		switch(type) {
		case 4096:
			if(length == 100) {
				result = 1;
			}
			break;
		case 4097:
		case 4098:
		case 4099:
			if(length == 255){
				result = 2;
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Only codes 4096 and 4097 are checked, so the tag object's fields accept angle brackets.
	 */
	public boolean hasForbiddenChars(int type, String content) {
		boolean flag = false;
		switch(type){
			case 4096:
			case 4097:
				if (hasAngleBrackets(content)) {
					flag = true;
				}
				break;				
			default:
				break;
		}
		return flag;
	}

	public boolean isEmptyTitle(int type, String content) {
		if(type == 4096 && content.equals(""))
			return true;
		else
			return false;
	}
	
}
