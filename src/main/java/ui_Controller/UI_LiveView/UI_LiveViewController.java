/*
 * Activity hosting the camera live view. It shows incoming frames through a MultiMediaPlayer and
 * swaps control panel fragments in one container. It also reacts to mode, capture, recording and
 * connection states delivered through the callback interfaces it implements. The presenter is
 * created in onCreate after the views exist, and is then given the view-ready signal, the intent
 * extras, the wakeup restore and later destruction. Shared state lives in AppState (the pip flag
 * and a count) and in frameRate, which recording states and panel swaps set and showFrame reads.
 */
package ui_Controller.UI_LiveView;

import GeneralFunction.BaseActivity;
import GeneralFunction.DialogHelper;
import GeneralFunction.track.TrackFrame;
import GeneralFunction.camera.MultiMediaPlayer;
import GeneralFunction.display.ScreenAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.UI_LiveView.View.EffectMenuFragment;
import ui_Controller.UI_LiveView.View.ShootingModePicker.PickerLayoutManager;
import ui_Controller.UI_LiveView.View.ShootingModePicker.ShootingModePicker;
import ui_Controller.UI_LiveView.callbacks.LiveViewModeManager;
import ui_Controller.UI_LiveView.controlpanel.broadcast.BroadcastPanelCallback;
import ui_Controller.UI_LiveView.controlpanel.broadcast.BroadcastPanelFragment;
import ui_Controller.UI_LiveView.capture.CapturePanelCallback;
import ui_Controller.UI_LiveView.capture.CapturePanelFragment;
import ui_Controller.UI_LiveView.preview.LiveViewFragment;
import ui_Controller.UI_LiveView.preview.LiveViewListener;
import ui_Controller.UI_LiveView.controlpanel.recording.RecordingCallback;
import ui_Controller.UI_LiveView.controlpanel.recording.RecordingPanelFragment;
import ui_Controller.UI_LiveView.presenter.LiveViewPresenter;
import ui_Controller.settings.AppState;
import ui_Controller.settings.CameraSession;

public class UI_LiveViewController extends BaseActivity implements
		BroadcastPanelCallback, CapturePanelCallback, RecordingCallback,
		LiveViewListener {
	/**
	 * Registered through setBackPressListener; returning true from consumeBackPress stops
	 * onBackPressed before the exit prompt.
	 */
	public interface BackPressListener {
		boolean consumeBackPress();
	}

	/**
	 * At most one overlay is tracked; dismissNotice hides it and clears this field.
	 */
	private ui_Controller.GeneralWidget.LoadingOverlay generalWidget = null;
	private LiveViewPresenter presenter = null;
	private MultiMediaPlayer mediaPlayer = null;
	private FrameLayout playerLayout;
	private EffectMenuFragment effectMenu;
	private ShootingModePicker shootingModePicker = null;
	private ImageView shootingModeDot;
	private ImageButton pipButton;
	/**
	 * Set while the pip button's rotation runs, so further clicks are ignored until it ends.
	 */
	private boolean pipAnimating = false;
	private BackPressListener backPressListener;
	/**
	 * Starts true and only turns false in onResume, so showToast does nothing before the activity
	 * first resumes.
	 */
	private boolean paused = true;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows it.
	 */
	private long lastBackPressTime = 0;
	Toast toast = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenAdapter.initAdaptiveScreenSize(this);
		setContentView(R.layout.ui_live_view);
		initViews();

		effectMenu = (EffectMenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.effectMenu);
		shootingModeDot = (ImageView) findViewById(R.id.shootingModePickerDot);

		presenter = new LiveViewPresenter(this,
				CameraControllerProvider.create(this));
		presenter.onViewReady();
		// getExtras may be null when the intent carries no extras, and it is passed on as is.
		presenter.setSavedState(getIntent().getExtras());
		presenter.restoreWakeup();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch clears a pending wakeup warning. The flag is reset here even when no toast
		// exists, a case that cancelToast alone would skip.
		if (presenter.wakeupWrong) {
			cancelToast();
			presenter.wakeupWrong = false;
		}

	}

	/**
	 * 0 shows a blank loading overlay, 1 removes it and 2 closes the effect menu; other values do
	 * nothing.
	 */
	@Override
	public void setMode(int mode) {
		switch (mode) {
		case 0:
			showEmptyNotice();
			break;
		case 1:
			dismissNotice();
			break;
		case 2:
			if (effectMenu.isVisible()) {
				effectMenu.hideMenu();
			}
			break;
		}
	}

	/**
	 * 0 brings back the shooting mode picker. 1 and 2 both close the effect menu and hide the
	 * picker, with no difference between them.
	 */
	@Override
	public void showCaptureMode(int state) {
		switch (state) {
		case 0:
			showShootingPicker();
			break;
		case 1:
			hideEffectMenu();
			hideShootingPicker();
			break;
		case 2:
			hideEffectMenu();
			hideShootingPicker();
			break;
		}
	}

	/**
	 * Sets the frameRate that showFrame later passes to the player: 30 for state 0 and 15 for
	 * state 1. State 2 keeps the current rate, and state 3 shows a dialog whose callback does
	 * nothing.
	 */
	@Override
	public void showRecordingMode(int state) {
		switch (state) {
		case 0:
			frameRate = 30;
			showShootingPicker();
			break;
		case 1:
			frameRate = 15;
			hideEffectMenu();
			hideShootingPicker();
			break;
		case 2:
			hideEffectMenu();
			hideShootingPicker();
			break;
		case 3:
			DialogHelper.showDialog(this, new DialogHelper.DialogCallback() {
				@Override
				public void onDialogResult() {
				}
			}, null, true, 0, true, getResources().getString(R.string.dialog_06_00), getResources().getString(R.string.dialog_06_01),
					getResources().getString(R.string.dialog_06_02));
			break;
		}
	}

	/**
	 * Sets AppState.count to 0, 1, 2, 0 for states 0 to 3 and to 1 for state 7; states 4 to 6
	 * leave it unchanged. State 4 hides the control panel and state 5 shows it again. State 1
	 * shows the broadcast layout only while CameraSession reports mode 0.
	 */
	@Override
	public void setState(int connectionState) {
		switch (connectionState) {
		case 0:
			AppState.getInstance().count = 0;
			dismissNotice();
			showShootingPicker();
			break;
		case 1:
			AppState.getInstance().count = 1;
			if (CameraSession.getInstance().getMode() == 0) {
				showBroadcastLayout();
			}
			hideEffectMenu();
			hideShootingPicker();
			break;
		case 2:
			AppState.getInstance().count = 2;
			showToast(R.string.message_01_02);
			break;
		case 3:
			AppState.getInstance().count = 0;
			showNotice();
			break;
		case 4:
			hideControlPanel();
			showToast(R.string.message_01_03);
			break;
		case 5:
			showControlPanel();
			break;
		case 6:
			if (effectMenu.isVisible()) {
				effectMenu.hideMenu();
			}
			break;
		case 7:
			AppState.getInstance().count = 1;
			break;
		}
	}

	/** The banner's last slide, started by showMemoryFull. */
	private ObjectAnimator memoryFullAnim;

	public void showMemoryFull() {
		findViewById(R.id.memory_full).setVisibility(View.VISIBLE);
		// Slides the banner from translationY -100 down to 0. Each call replaces the stored
		// animator, so hideMemoryFull can cancel only the latest one.
		memoryFullAnim = ObjectAnimator.ofFloat(
				findViewById(R.id.memory_full), "translationY", -100, 0);
		memoryFullAnim.start();
	}

	public void hideMemoryFull() {
		findViewById(R.id.memory_full).setVisibility(View.INVISIBLE);
		// The field is null until showMemoryFull first runs, for example when showNoConnection
		// hides the banner before it was ever shown.
		if (memoryFullAnim != null)
			memoryFullAnim.cancel();
	}

	private void showControlPanel() {
		// Does nothing if the container has no fragment. The fragment stays attached and only its
		// visibility changes.
		Fragment frag = getSupportFragmentManager().findFragmentById(
				R.id.control_panel_container);
		if (frag != null) {
			getSupportFragmentManager().beginTransaction().show(frag).commit();
		}
	}

	private void hideControlPanel() {
		Fragment frag = getSupportFragmentManager().findFragmentById(
				R.id.control_panel_container);
		if (frag != null) {
			getSupportFragmentManager().beginTransaction().hide(frag).commit();
		}
	}

	public void setBackPressListener(BackPressListener listener) {
		this.backPressListener = listener;
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed while the effect menu's presenter view is visible. It is then offered
		// to the registered listener, and only after that handled as an exit request.
		if (effectMenu.isPresenterVisible()) {
			return;
		}
		if (backPressListener != null && backPressListener.consumeBackPress()) {
			return;
		}

		// Two presses within 2000 ms exit. A press at t followed by one at t+1500 kills the
		// process, while one at t+2500 just shows the prompt again and restarts the window.
		if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
			cancelToast();
			Toast.makeText(this, getResources().getString(R.string.message_01_00), Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
	}

	private void showShootingPicker() {
		shootingModePicker.setVisibility(View.VISIBLE);
		shootingModeDot.setVisibility(View.VISIBLE);
	}

	private void hideShootingPicker() {
		shootingModePicker.setVisibility(View.INVISIBLE);
		shootingModeDot.setVisibility(View.INVISIBLE);
	}

	/**
	 * Full opacity when pip is on and half when off; showNoConnection dims the dot this way.
	 */
	private void setDotAlpha(boolean pipOn) {
		if (pipOn) {
			shootingModeDot.setAlpha(1.0f);
		} else {
			shootingModeDot.setAlpha(0.5f);
		}
	}

	private void initViews() {
		playerLayout = (FrameLayout) findViewById(R.id.FL_LiveViewMultimediaPlayer);
		mediaPlayer = new MultiMediaPlayer(playerLayout);
		mediaPlayer.setPlayerCallback(new MultiMediaPlayer.PlayerCallback() {
			// Each frame-ready event closes the effect menu and cancels any toast.
			@Override
			public void onFrameReady() {
				if (effectMenu.isVisible()) {
					effectMenu.hideMenu();
				}
				if (toast != null) {
					toast.cancel();
				}
			}
		});

		// Player visibility and the pip icon both start from the flag kept in AppState.
		mediaPlayer.setShow(AppState.getInstance().isEnabled());

		shootingModePicker = (ShootingModePicker) findViewById(R.id.shootingModePicker);
		// Padding is 45 percent of the screen width on each side. On a 1080 px wide screen that is
		// 486 px per side, leaving 108 px in the middle.
		float horiPadding = (float) (getResources().getDisplayMetrics().widthPixels) * 0.45f;
		shootingModePicker.setPadding((int) horiPadding, 0, (int) horiPadding,
				0);

		// The mode list comes from LiveViewModeManager. Selecting a position forwards it to
		// presenter.setShutterMode and closes the effect menu.
		shootingModePicker.setup(this,
				this,
				LiveViewModeManager.getInstance().refreshModes(),
				new PickerLayoutManager.PositionListener() {
					@Override
					public void onPositionSelected(int position) {
						presenter.setShutterMode(position);
						hideEffectMenu();
					}
				});

		pipButton = (ImageButton) findViewById(R.id.pip_button);
		pipButton.setOnClickListener(pipClickListener);

		updatePipIcon(AppState.getInstance().isEnabled());
	}

	public void setPipVisible(boolean visible) {
		if (visible == true) {
			pipButton.setVisibility(View.VISIBLE);
		} else {
			pipButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * An enabled pip shows the off drawable, and a disabled one shows the on drawable.
	 */
	private void updatePipIcon(boolean pipEnabled) {
		if (pipEnabled) {
			pipButton.setImageResource(R.drawable.shooting_pip_off);
		} else {
			pipButton.setImageResource(R.drawable.shooting_pip_on);
		}
	}

	private View.OnClickListener pipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (pipAnimating) {
				return;
			}
			pipAnimating = true;
			// The icon flips at once to the state about to be set. AppState and the player change
			// only when the 500 ms rotation ends, through setPipEnabled.
			updatePipIcon(!AppState.getInstance().isEnabled());
			ObjectAnimator anim = ObjectAnimator.ofFloat(pipButton, "rotation",
					180, 0);
			anim.setDuration(500);
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					boolean last = AppState.getInstance().isEnabled();
					setPipEnabled(!last);
					pipAnimating = false;
				}
			});
			anim.start();
		}
	};

	@Override
	public void onDestroy() {
		// The presenter is torn down before the activity's own destroy runs.
		presenter.onDestroyView();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels the toast and blocks new ones until onResume.
		cancelToast();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	public void onEffectRequested() {
		toggleEffectMenu();
	}

	@Override
	public void onEffectClicked() {
		toggleEffectMenu();
	}

	// Toggles the effect menu.
	@Override
	public void toggleEffectMenu() {
		if (effectMenu.isVisible()) {
			effectMenu.hideMenu();
		} else {
			effectMenu.showMenu();
		}
	}

	public void hideEffectMenu() {
		if (effectMenu.isVisible()) {
			effectMenu.hideMenu();
		}
	}

	public void showEmptyNotice() {
		// Each call hides any stored overlay before replacing it.
		dismissNotice();
		// Shows the overlay with an empty message, where showNotice uses the message_02_01 string
		// instead.
		generalWidget = new LoadingOverlay(UI_LiveViewController.this);
		generalWidget.show("");
	}

	public void showNotice() {
		dismissNotice();
		generalWidget = new LoadingOverlay(UI_LiveViewController.this);
		generalWidget.show(getResources().getString(R.string.message_02_01));
	}

	public void dismissNotice() {
		if (generalWidget != null) {
			// Clearing the field makes repeat calls do nothing.
			generalWidget.hide();
			generalWidget = null;
		}
	}

	public void showNoConnection() {
		LinearLayout noConnection = (LinearLayout) findViewById(R.id.FL_NoConnectionLayout);
		noConnection.setVisibility(View.VISIBLE);
		// Tapping the no-connection layout calls presenter.onPause.
		noConnection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				presenter.onPause();
			}
		});
		// Resets to the first shooting mode, swaps in CapturePanelFragment and locks the picker
		// there. It then hides the player, battery, pip button and memory banner.
		hideBroadcastLayout();
		shootingModePicker.setSelectedPosition(0);
		showShootingPanel();
		shootingModePicker.lockSelection();
		setDotAlpha(false);
		playerLayout.setVisibility(View.INVISIBLE);
		findViewById(R.id.battery).setVisibility(View.INVISIBLE);
		pipButton.setVisibility(View.INVISIBLE);
		hideMemoryFull();
	}

	public void showBroadcastLayout() {
		findViewById(R.id.FL_CameraBroadcastLayout)
				.setVisibility(View.VISIBLE);
	}

	public void hideBroadcastLayout() {
		findViewById(R.id.FL_CameraBroadcastLayout)
				.setVisibility(View.INVISIBLE);
	}
	/**
	 * Read by showFrame; panel swaps reset it to 30, and showRecordingMode sets 30 or 15.
	 */
	private int frameRate = 30;

	public void showSettingsPanel() {
		frameRate = 30;
		hideBroadcastLayout();

		// Each panel swap replaces the container's fragment, pushes a back stack entry and commits
		// with state loss allowed, so it can run after state has been saved.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.control_panel_container, new LiveViewFragment())
				.addToBackStack(null).commitAllowingStateLoss();
	}

	public void showShootingPanel() {
		frameRate = 30;
		hideBroadcastLayout();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.control_panel_container, new CapturePanelFragment())
				.addToBackStack(null).commitAllowingStateLoss();

	}

	public void showCapturePanel() {
		frameRate = 30;
		hideBroadcastLayout();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.control_panel_container,
						new RecordingPanelFragment()).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	public void showModePanel() {
		frameRate = 30;

		// Unlike the other panel swaps, this leaves the broadcast layout as is. The fragment gets
		// the intent's boolean extra, which is false when absent.
		Fragment frag = BroadcastPanelFragment
				.newInstance(getIntent().getBooleanExtra(
						"MY_INTENT_KEY", false));

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.control_panel_container,
						frag).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	public void showFrame(byte[] contentBuffer) {
		TrackFrame buffer = new TrackFrame(contentBuffer);
		// Wraps the bytes in a TrackFrame and gives it to the player with fixed 1440 and 720
		// arguments and the current frameRate.
		mediaPlayer.setTrackSource(buffer, 1440, 720, frameRate, 0, null, null);
	}

	public void setPipEnabled(boolean isEnabled) {
		// Updates the player and the shared AppState flag together so the two agree.
		this.mediaPlayer.setShow(isEnabled);
		AppState.getInstance().setEnabled(isEnabled);
	}

	/**
	 * Returns the player's parameter object as is; restorePlayerState takes such an object back.
	 */
	public Object getPlayerState() {
		return mediaPlayer.getCameraParameter();
	}

	public void restorePlayerState(Object parameter) {
		mediaPlayer.setCameraParameter(parameter);
	}

	@SuppressLint("ShowToast")
	public void showToast(int resourceId) {

		// No toast is shown while paused. One Toast instance is reused and offset from the bottom
		// by the picker's height plus 10 px, so a 120 px picker gives a y offset of 130.
		if (paused) {
			return;
		}

		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		float margin = (float) shootingModePicker.getHeight();

		toast.setText(resourceId);
		toast.setGravity(Gravity.BOTTOM, 0, (int) margin + 10);
		toast.show();
	}

	public void cancelToast() {
		if (toast != null) {
			// The wakeup flag is reset only once a toast has been created.
			toast.cancel();

			if (presenter.wakeupWrong) {
				presenter.wakeupWrong = false;
			}
		}
	}

	public void showBatteryLevel3() {
		// Each battery method makes the indicator visible and swaps its drawable.
		findViewById(R.id.battery).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.battery))
				.setImageResource(R.drawable.shooting_battery_3);
	}

	public void showBatteryLevel1() {
		findViewById(R.id.battery).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.battery))
				.setImageResource(R.drawable.shooting_battery_1);

	}

	public void showBatteryLevel2() {
		findViewById(R.id.battery).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.battery))
				.setImageResource(R.drawable.shooting_battery_2);
	}

	public void showBatteryCharging() {
		findViewById(R.id.battery).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.battery))
				.setImageResource(R.drawable.shooting_battery_charging);
	}

	public void showDialog09() {
		// Each showDialog method builds a cancelable GeneralDialog from the title, message and
		// button strings with its own number. The positive button has no listener, and the dialog
		// is shown with a null tag.
		new ui_Controller.GeneralWidget.dialog.GeneralDialog.Builder(this)
		.setTitle(R.string.dialog_09_00)
		.setMessage(R.string.dialog_09_01)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_09_02, null).create()
		.show(getSupportFragmentManager(), null);
	}
	
	public void showDialog10() {
		new ui_Controller.GeneralWidget.dialog.GeneralDialog.Builder(this)
		.setTitle(R.string.dialog_10_00)
		.setMessage(R.string.dialog_10_01)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_10_02, null).create()
		.show(getSupportFragmentManager(), null);
	}
	
	public void showDialog11() {
		new ui_Controller.GeneralWidget.dialog.GeneralDialog.Builder(this)
		.setTitle(R.string.dialog_11_00)
		.setMessage(R.string.dialog_11_01)
		.setPositiveButton(R.string.dialog_11_02, null)
		.setCancelable(true)
		.create()
		.show(getSupportFragmentManager(), null);
	}
	
	public void showDialog05() {
		new ui_Controller.GeneralWidget.dialog.GeneralDialog.Builder(this)
		.setTitle(R.string.dialog_05_00)
		.setMessage(R.string.dialog_05_01)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_05_02, null).create()
		.show(getSupportFragmentManager(), null);
	}
	
	public void showDialog07() {
		new ui_Controller.GeneralWidget.dialog.GeneralDialog.Builder(this)
		.setTitle(R.string.dialog_07_00)
		.setMessage(R.string.dialog_07_01)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_07_02, null).create()
		.show(getSupportFragmentManager(), null);
	}
	
	public void showDialog08() {
		new ui_Controller.GeneralWidget.dialog.GeneralDialog.Builder(this)
		.setTitle(R.string.dialog_08_00)
		.setMessage(R.string.dialog_08_01)
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_08_02, null).create()
		.show(getSupportFragmentManager(), null);
	}

	public void resetPresenter() {
		// Re-runs the presenter's view-ready step without creating a new presenter.
		presenter.onViewReady();
	}

}
