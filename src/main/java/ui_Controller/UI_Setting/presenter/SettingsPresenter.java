/*
 * Drives the settings menu: the menu builder hands back root and sub lists through the callback,
 * and each row's id (getValue) decides what a tap, toggle or chosen option does. Chosen options
 * are stored in the ScreenSettings singleton and then sent to the device as commands through
 * AbilityInterface. The shared flags value in ScreenSettings tracks which menu is showing and
 * decides what the back key does. Bus events arriving in onEvent close the loading view, reset
 * values or rebuild the menu. onItemsLoaded must have delivered the root list before any method
 * that indexes the rows.
 */
package ui_Controller.UI_Setting.presenter;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.e.request.ActionRequest;
import GeneralFunction.file.FileUtils;
import GeneralFunction.prefs.PrefsUtil;

import android.os.Handler;

import app.ability.AbilityInterface;
import ability.protocol.commands.DayLimitCommand;
import ability.protocol.commands.DurationCommand;
import ability.protocol.commands.ExposureCommand;
import ability.protocol.commands.FirstWarningCommand;
import ability.protocol.commands.FlagSettingCommand;
import ability.protocol.commands.FrameRateCommand;
import ability.protocol.commands.ResolutionCommand;
import ability.protocol.commands.SecondWarningCommand;
import ability.protocol.commands.ToggleSettingCommand;

import com.medion.panorama360.R;

import java.io.File;
import java.util.ArrayList;

import ui_Controller.UI_Setting.UI_SettingsController;
import ui_Controller.UI_Setting.listener.SettingsListener;
import ui_Controller.UI_Setting.setting.listener.SettingsListCallback;
import ui_Controller.UI_Setting.menu.SettingsMenuBuilder;
import ui_Controller.UI_Setting.setting.model.SettingItem;
import ui_Controller.config.PathConfig;
import ui_Controller.settings.AppState;
import ui_Controller.settings.ScreenSettings;

public class SettingsPresenter implements SettingsListCallback {
	private static final String TAG = "ui_Controller.UI_Setting.b.a";

	/**
	 * Shows the root rows delivered by onItemsLoaded.
	 */
	private SettingsListener itemListView;
	/**
	 * Shows the option list of one row, delivered by onItemsLoadedAt.
	 */
	private SettingsListener subView;
	private UI_SettingsController controller;

	private SettingsMenuBuilder settingsLoader;
	/**
	 * Root rows; null until onItemsLoaded, so selectItem, applyValue, onItemToggled and
	 * refreshValues need it called first. Each row's getValue() is the setting id the switches
	 * below test.
	 */
	private ArrayList<SettingItem> items;

	/**
	 * Row last passed to selectItem; applyValue writes the chosen option into this row.
	 */
	private int currentIndex;

	public SettingsPresenter(SettingsMenuBuilder loader,
			SettingsListener itemsView, SettingsListener subItemsView,
			UI_SettingsController controller) {
		this.settingsLoader = loader;
		this.itemListView = itemsView;
		this.subView = subItemsView;
		this.controller = controller;
		currentIndex = 0;
	}

	public void onCloseSettings() {
		controller.initViews();
		// Without a Wi-Fi or WFD link, closing stops after initViews, with no loading view and no
		// request.
		if (!AbilityInterface.getInstance().isWifiOrWfdConnected()) {
			return;
		}
		controller.showLoading();
		EventBusHelper.post(new ActionRequest(0, 0, 0, null));
	}

	/**
	 * Toggle on stores index 0 and off stores 1, the same 0/1 scheme ScreenSettings keeps, so
	 * refreshValues later restores the row from it. Example: turning row id 7 off stores
	 * setShutterSound(1) and sends FlagSettingCommand(false).
	 */
	public void onItemToggled(int pPosition, boolean pToggleState) {
		if (pToggleState) {
			items.get(pPosition).setIndex(0);
		} else {
			items.get(pPosition).setIndex(1);
		}
		
		// Ids other than 5, 6 and 7 only change the row index.
		switch (items.get(pPosition).getValue()) {
		case 5:
			if (pToggleState) {
				ScreenSettings.getInstance().setWdr(0);
				applyToggleSetting(0);
			} else {
				ScreenSettings.getInstance().setWdr(1);
				applyToggleSetting(1);
			}
			break;
		// Pip is stored locally only; no command goes to the device.
		case 6:
			if (pToggleState) {
				ScreenSettings.getInstance().setPip(0);
			} else {
				ScreenSettings.getInstance().setPip(1);
			}
			break;
		case 7:
			if (pToggleState) {
				ScreenSettings.getInstance().setShutterSound(0);
				applyFlagSetting(0);
			} else {
				ScreenSettings.getInstance().setShutterSound(1);
				applyFlagSetting(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the option index chosen in the sub menu for the row at currentIndex. The row is
	 * updated and the controller refreshed before the value is stored and sent. Example: row id 2
	 * with index 3 stores setTimeLapseInterval(3) and sends DurationCommand(60).
	 */
	public void applyValue(final int lIndex) {
		log("setValueToCamera_lIndex: " + lIndex, 3);
		items.get(currentIndex).setIndex(lIndex);
		controller.refresh();

		switch (items.get(currentIndex).getValue()) {
		case 0:
			ScreenSettings.getInstance().setSelfTimer(lIndex);
			applyFrameRate(lIndex);
			break;
		case 1:
			ScreenSettings.getInstance().setIso(lIndex);
			applyResolution(lIndex);
			break;
		case 2:
			ScreenSettings.getInstance().setTimeLapseInterval(lIndex);
			applyDuration(lIndex);
			break;
		case 3:
			ScreenSettings.getInstance().setPhotoSize(lIndex);
			applyDayLimit(lIndex);
			break;
		case 4:
			ScreenSettings.getInstance().setVideoSize(lIndex);
			applyExposure(lIndex);
			break;
		// Ids 5 and up only change the row index; nothing is stored or sent.
		default:
			break;
		}
	}

	/**
	 * Copies each stored value from ScreenSettings into its row's index, so rows show what
	 * ScreenSettings holds.
	 */
	private void refreshValues() {
		for (SettingItem item : items) {
			item.setIndex(getCameraValue(item.getValue()));			
		}
	}

	/**
	 * Maps a row id to its stored value. Ids 8 to 11, the dialog and about rows, and any other
	 * unknown id fall to the default, log a warning and give 0.
	 */
	private int getCameraValue(final int pSettingId) {
		int value = 0;

		switch (pSettingId) {
		case 0:
			value = ScreenSettings.getInstance().getSelfTimer();
			break;
		case 1:
			value = ScreenSettings.getInstance().getIso();
			break;
		case 2:
			value = ScreenSettings.getInstance().getTimeLapseInterval();
			break;
		case 3:
			value = ScreenSettings.getInstance().getPhotoSize();
			break;
		case 4:
			value = ScreenSettings.getInstance().getVideoSize();
			break;
		case 5:
			value = ScreenSettings.getInstance().getWdr();
			break;
		case 6:
			value = ScreenSettings.getInstance().getPip();
			break;
		case 7:
			value = ScreenSettings.getInstance().getShutterSound();
			break;
		default:
			log("Warning can't resolve setting Id " + pSettingId, 1);
			break;
		}

		return value;
	}

	public void selectItem(int position) {
		// currentIndex changes before the link check, so even a blocked tap moves the row that
		// applyValue writes to.
		currentIndex = position;
		boolean connected = AbilityInterface.getInstance().isWifiOrWfdConnected();
		
		// Without a Wi-Fi or WFD link only rows whose isLocked() is true go on; with a link every
		// row does.
		boolean locked = !connected && !items.get(position).isLocked();

		int value = items.get(position).getValue();

		if (locked) {
			return;
		}

		// Ids 0 to 4 open their option list: the flags go to 16386 with the sub menu shown, and
		// the loader is asked for that row's options with its current index selected. Ids 8 to 10
		// open dialogs and 11 the about screen; others do nothing.
		switch (value) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			enterStandbyMode();
			updateSetting(position, items.get(position).getIndex());
			break;
		case 8:
			controller.showFirstDialog();
			break;
		case 9:
			controller.showSecondDialog();
			break;
		case 10:
			controller.showThirdDialog();
			break;
		case 11:
			openAboutScreen();
			break;
		default:
			break;
		}
	}

	/**
	 * Flags 16387 make onBackPressed ignore the back key until the flags change again, for example
	 * when event 13584 or 13585 sets 16385.
	 */
	public void showFirstWarning() {
		controller.showLoading(R.string.message_02_03);
		AbilityInterface.getInstance().sendMessage(new FirstWarningCommand());
		ScreenSettings.getInstance().setFlags(16387);
	}

	/**
	 * Works like showFirstWarning with its own message and command; flags 16388 likewise block the
	 * back key.
	 */
	public void showSecondWarning() {
		controller.showLoading(R.string.message_02_04);
		AbilityInterface.getInstance().sendMessage(new SecondWarningCommand());
		ScreenSettings.getInstance().setFlags(16388);
	}

	/**
	 * Clears every entry in the dialog preferences and commits.
	 */
	public void resetWarningPrefs() {
		log("resetWarnings", 3);
		PrefsUtil.getDialogPrefsEditor(controller).clear().commit();
	}

	/**
	 * 16386, set by enterStandbyMode, goes back to the main menu and 16385; from 16385 it posts
	 * activity message 8192; while 16387 or 16388 from the warning methods are set, back does
	 * nothing.
	 */
	public void onBackPressed() {
		int lMode = ScreenSettings.getInstance().getFlags();
		log("lCurrentMode: " + lMode, 3);

		switch (lMode) {
		case 16385:
			openSettingsScreen();
			break;
		case 16386:
			enterLiveMode();
			break;
		case 16387:
		case 16388:
			log("Back key doesn't work!", 3);
			break;
		default:
			break;
		}
	}

	/**
	 * Sub menu state, flags 16386, which onBackPressed undoes through enterLiveMode.
	 */
	private void enterStandbyMode() {
		ScreenSettings.getInstance().setFlags(16386);
		controller.showSubMenu();
		controller.hideMainMenu();
	}

	/**
	 * Main menu state, flags 16385; also reached through returnToLive.
	 */
	private void enterLiveMode() {
		ScreenSettings.getInstance().setFlags(16385);
		controller.hideSubMenu();
		controller.showMainMenu();
	}

	/**
	 * Codes: 13584 removes QuickView.jpg if present, posts 13066 and returns to flags 16385; 12838
	 * rebuilds the menu; 13329 only hides loading; 13585 resets stored values, copies them into
	 * the rows and disables AppState.
	 */
	public void onEvent(EventMessage event) {
		log("getEventID: " + event.getCode(), 3);
		switch (event.getCode()) {
		case 13584:
			deleteFile(PathConfig.rootPath + "QuickView.jpg");
			EventBusHelper.post(new EventMessage(13066));
			ScreenSettings.getInstance().setFlags(16385);
			controller.refresh();
			controller.hideLoading();
			break;
		case 12838:
			controller.resetMenu();
			break;
		case 13329:
			controller.hideLoading();
			break;
		case 13585:
			ScreenSettings.getInstance().setFlags(16385);
			ScreenSettings.getInstance().reset();
			refreshValues();
			AppState.getInstance().setEnabled(false);
			controller.refresh();
			// new Handler() binds to the calling thread's Looper, so onEvent must run on a Looper
			// thread; the loading view closes 500 ms after the refresh.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					controller.hideLoading();
				}
			}, 500L);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemsLoaded(ArrayList<SettingItem> lItems) {
		// Keeps the root list; applyValue, selectItem and onItemToggled index into it. The rows
		// take the stored values, as the menu tree keeps those it had when it was built.
		items = lItems;
		refreshValues();

		itemListView.showItems(lItems);
		itemListView.refresh();
	}

	@Override
	public void onItemsLoadedAt(ArrayList<SettingItem> lItems,
			int lSelectedPosition) {
		// Only the sub view changes; items keeps the root list, so applyValue still writes into
		// the root row at currentIndex.
		subView.updateItems(lItems);
		subView.refresh();
		controller.setSubMenuTitle(lSelectedPosition);
	}

	public void loadSettings() {
		settingsLoader.bindRootMenu(this);
	}

	/**
	 * id is the row position, passed on to the loader with the row's current option index.
	 */
	public void updateSetting(int id, int selectedIndex) {
		settingsLoader.bindSubMenu(this, id, selectedIndex);
	}

	/**
	 * Only an existing file is passed to FileUtils.delete.
	 */
	private void deleteFile(final String pPath) {
		File lFile = new File(pPath);
		if (lFile.exists()) {
			FileUtils.delete(lFile);
		}
	}


	/**
	 * Resets ScreenSettings and copies the reset values into the rows; the views are not refreshed
	 * here.
	 */
	public void refreshAll() {		
		ScreenSettings.getInstance().reset();
		refreshValues();
	}

	public void returnToLive() {
		enterLiveMode();
	}

	/**
	 * The option index picks the argument; for example index 2 sends FrameRateCommand(5).
	 */
	private void applyFrameRate(int index) {
		FrameRateCommand frameRate = null;

		switch (index) {
		case 0:
			frameRate = new FrameRateCommand(0);
			break;
		case 1:
			frameRate = new FrameRateCommand(2);
			break;
		case 2:
			frameRate = new FrameRateCommand(5);
			break;
		case 3:
			frameRate = new FrameRateCommand(10);
			break;
		}
		AbilityInterface.getInstance().sendMessage(frameRate);
	}

	/**
	 * Six options, index 0 to 5; for example index 3 sends ResolutionCommand(400).
	 */
	private void applyResolution(int index) {
		ResolutionCommand res = null;

		switch (index) {
		case 0:
			res = new ResolutionCommand(1);
			break;
		case 1:
			res = new ResolutionCommand(100);
			break;

		case 2:
			res = new ResolutionCommand(200);
			break;
		case 3:
			res = new ResolutionCommand(400);
			break;
		case 4:
			res = new ResolutionCommand(800);
			break;
		case 5:
			res = new ResolutionCommand(1600);
			break;
		}
		AbilityInterface.getInstance().sendMessage(res);
	}

	/**
	 * Four options; for example index 1 sends DurationCommand(10).
	 */
	private void applyDuration(int index) {
		DurationCommand duration = null;

		switch (index) {
		case 0:
			duration = new DurationCommand(5);
			break;
		case 1:
			duration = new DurationCommand(10);
			break;
		case 2:
			duration = new DurationCommand(30);
			break;
		case 3:
			duration = new DurationCommand(60);
			break;
		}
		AbilityInterface.getInstance().sendMessage(duration);
	}

	/**
	 * Three options; for example index 2 sends DayLimitCommand(28).
	 */
	private void applyDayLimit(int index) {
		DayLimitCommand limit = null;

		switch (index) {
		case 0:
			limit = new DayLimitCommand(31);
			break;
		case 1:
			limit = new DayLimitCommand(29);
			break;
		case 2:
			limit = new DayLimitCommand(28);
			break;
		}
		AbilityInterface.getInstance().sendMessage(limit);
	}

	/**
	 * Two options: index 0 sends 578 and index 1 sends 562.
	 */
	private void applyExposure(int index) {
		ExposureCommand exp = null;

		switch (index) {
		case 0:
			exp = new ExposureCommand(578);
			break;

		case 1:
			exp = new ExposureCommand(562);
			break;
		}
		AbilityInterface.getInstance().sendMessage(exp);
	}

	/**
	 * State 0, a toggle switched on, sends true; 1 sends false.
	 */
	private void applyToggleSetting(int pToggleState) {
		ToggleSettingCommand toggleSetting = null;

		switch (pToggleState) {
		case 0:
			toggleSetting = new ToggleSettingCommand(true);
			break;
		case 1:
			toggleSetting = new ToggleSettingCommand(false);
			break;
		}
		AbilityInterface.getInstance().sendMessage(toggleSetting);
	}

	/**
	 * Same 0/1 mapping as applyToggleSetting, for FlagSettingCommand.
	 */
	private void applyFlagSetting(int pFlagState) {
		FlagSettingCommand toggleSetting = null;

		switch (pFlagState) {
		case 0:
			toggleSetting = new FlagSettingCommand(true);
			break;
		case 1:
			toggleSetting = new FlagSettingCommand(false);
			break;
		}
		AbilityInterface.getInstance().sendMessage(toggleSetting);
	}

	private void openSettingsScreen() {
		EventBusHelper.post(new ActivityMessage(controller, 8192, null));
	}

	private void openAboutScreen() {
		EventBusHelper.post(new ActivityMessage(controller, 17152, null));
	}

	private void log(final String pInfo, final int pLevel) {
		Logger.log(TAG, pInfo, pLevel);
	}

}
