/*
 * Runs the third step. It keeps the selected platform (0 or 1) in the shared BroadcastState and
 * asks the broadcast service whether that platform is ready. It then fills the fragment's fields
 * and one LiveViewRegistry slot. Account binding first checks permissions, then either navigates
 * or asks the service to open settings. That request's callback re-checks readiness, navigates and
 * offers a saving dialog. The dialog's negative button stores a *_SAVE_DENY flag in default
 * preferences, which onSaveSettings later clears. The presenter listens on the event bus from
 * construction until release.
 */
package ui_Controller.UI_Broadcast.pages.thirdstep;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.medion.panorama360.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.permission.PermissionUtil;
import GeneralFunction.prefs.PrefsUtil;
import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.UI_Broadcast.BroadcastService;
import ui_Controller.UI_Broadcast.state.BroadcastState;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.UI_LiveView.callbacks.LiveViewRegistry;
import ui_Controller.UI_LiveView.settings.LiveViewSettings;
import ui_Controller.settings.CameraSession;

public class ThirdStepPresenter {

	private BroadcastService broadcast;
	private ThirdStepFragment fragment;
	/**
	 * A singleton, so the platform and enabled flag outlive each presenter and fragment view.
	 */
	private BroadcastState liveState = BroadcastState.getInstance();
	/**
	 * One editor serves every flag write, and each write is committed at once.
	 */
	private SharedPreferences.Editor prefsEditor;

	ThirdStepPresenter(final ThirdStepFragment fragment, final BroadcastService broadcast) {
		this.fragment = fragment;
		this.broadcast = broadcast;
		EventBusHelper.register(this);
		// Taken from the fragment's activity during construction, so the fragment must already be
		// attached.
		prefsEditor = PrefsUtil.getDefaultPrefsEditor(fragment.getActivity());
	}

	public void restoreView() {
		// Any platform value other than 0 selects the second setup.
		if (liveState.getPlatform() == 0) {
			showYoutubeSetup();
		} else {
			showFacebookSetup();
		}
	}

	public void onSaveSettings() {
		// On a disabled state the first call only enables it; the deny flags are checked from the
		// next call on.
		if (liveState.isEnabled()) {
			boolean facebookDeny = PrefsUtil.getDefaultPrefs(fragment.getActivity()).getBoolean("FACEBOOK_SAVE_DENY", false);
			// Location enabled and FACEBOOK_SAVE_DENY true schedules a delayed cancel with an
			// empty callback. The flag is then reset to false, so this happens once per denial.
			if (broadcast.isLocationEnabled() && facebookDeny) {
				LiveViewCallback callback = new LiveViewCallback() {
					@Override
					public void onSuccess(final Object result) {

					}

					@Override
					public void onCancel() {

					}
				};
				broadcast.delayedCancel(callback);
				prefsEditor.putBoolean("FACEBOOK_SAVE_DENY", false).commit();
			}
			boolean youtubeDeny = PrefsUtil.getDefaultPrefs(fragment.getActivity()).getBoolean("YOUTUBE_SAVE_DENY", false);
			// Same pattern for YOUTUBE_SAVE_DENY with bluetooth, but here a successful attach
			// refreshes the shown info.
			if (broadcast.isBluetoothEnabled() && youtubeDeny) {
				LiveViewCallback callback = new LiveViewCallback() {
					@Override
					public void onSuccess(final Object result) {
						fragment.showBroadcastInfo(broadcast.getStreamKey(), broadcast.getTagline(), broadcast.getPrivacyLevel());
					}

					@Override
					public void onCancel() {

					}
				};
				broadcast.attachCallback(fragment.getActivity(), callback);
				prefsEditor.putBoolean("YOUTUBE_SAVE_DENY", false).commit();
			}
		} else {
			liveState.setEnabled(true);
		}
	}

	void showYoutubeSetup() {
		// The platform is stored before the view changes, so restoreView and later clicks see 0.
		liveState.setPlatform(0);
		fragment.selectYoutube();
		// OK is enabled only when bluetooth is enabled and the tagline is non-empty. Either
		// condition failing disables it.
		if (broadcast.isBluetoothEnabled() && !broadcast.getTagline().equals("")) {
			fragment.setOkEnabled(true);
		} else {
			fragment.setOkEnabled(false);
		}
		fragment.showBroadcastInfo(broadcast.getStreamKey(), broadcast.getTagline(), broadcast.getPrivacyLevel());
		// Fills the first registry slot. showFacebookSetup fills the second, so each platform
		// keeps its own slot.
		LiveViewRegistry.getInstance().setFirst(new LiveViewSettings(broadcast.getTitle()));
	}

	void showFacebookSetup() {
		liveState.setPlatform(1);
		fragment.selectFacebook();
		// For platform 1, location state alone decides whether OK is enabled.
		if (broadcast.isLocationEnabled()) {
			fragment.setOkEnabled(true);
		} else {
			fragment.setOkEnabled(false);
		}
		fragment.showBroadcastInfo(broadcast.getUserName(), broadcast.getDefaultMessage(), broadcast.getPrivacy());
		LiveViewRegistry.getInstance().setSecond(new LiveViewSettings(broadcast.getUserName()));
	}

	void forwardActivityResult(final int requestCode, final int resultCode, final Intent data) {
		broadcast.onActivityResult(requestCode, resultCode, data);
	}

	void onStartBroadcast() {
		// Mode 0 posts 12884. Any other mode finishes with live view, passing false.
		if (CameraSession.getInstance().getMode() == 0) {
			EventBusHelper.post(new EventMessage(12884));
		} else {
			broadcast.finishWithLiveview(fragment.getActivity(), false);
		}
	}

	void restoreStepThree() {
		fragment.goToPreviousStep();
	}

	void onAccountBindingClick() {
		// Without permissions only a dialog is shown, and its button listener is empty, so no
		// navigation follows.
		if (!PermissionUtil.hasPermissions(fragment.getActivity())) {
			final GeneralDialog.Builder customBuilder = new GeneralDialog.Builder(fragment.getActivity());
			customBuilder.setTitle(R.string.dialog_22_00).setMessage(R.string.dialog_22_01).setCancelable(false)
					.setPositiveButton(R.string.dialog_22_02, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show(fragment.getFragmentManager(), null);
		} else {
			// Platform 0 with bluetooth enabled goes straight to step 16. Otherwise bluetooth
			// settings are requested, and the callback re-checks before navigating.
			if (liveState.getPlatform() == 0) {
				if (broadcast.isBluetoothEnabled()) {
					fragment.onCancel();
				} else {
					LiveViewCallback callback = new LiveViewCallback() {
						@Override
						public void onSuccess(final Object result) {
							// If bluetooth is still off after success, nothing happens and the
							// user stays on this step.
							if (broadcast.isBluetoothEnabled()) {
								showYoutubeSetup();
								fragment.onCancel();
								// Clears any earlier denial before the saving dialog is offered
								// again.
								prefsEditor.putBoolean("YOUTUBE_SAVE_DENY", false).commit();
								showYoutubeSavingDialog();
							}
						}

						@Override
						public void onCancel() {

						}
					};
					broadcast.requestBluetoothSettings(fragment, callback);
				}
			} else {
				// Platform 1 follows the same pattern with location state and step 17.
				if (broadcast.isLocationEnabled()) {
					fragment.onConfirm();
				} else {
					LiveViewCallback callback = new LiveViewCallback() {
						@Override
						public void onSuccess(final Object result) {
							// The location state is re-checked before showing the setup and moving
							// to step 17.
							if (broadcast.isLocationEnabled()) {
								showFacebookSetup();
								fragment.onConfirm();
								// Clears any earlier denial before the saving dialog is offered
								// again.
								prefsEditor.putBoolean("FACEBOOK_SAVE_DENY", false).commit();
								showFacebookSavingDialog();
							}
						}

						@Override
						public void onCancel() {

						}
					};

					broadcast.requestLocationSettings(fragment, callback);
				}
			}
		}
	}

	private void showYoutubeSavingDialog() {
		final GeneralDialog.Builder customBuilder = new GeneralDialog.Builder(fragment.getActivity());
		// Cancelable, and the positive button has no listener. The negative button stores
		// YOUTUBE_SAVE_DENY as true, which onSaveSettings uses on a later run.
		customBuilder.setTitle(R.string.dialog_52_01).setMessage(R.string.youtube_saving_content).setCancelable(true)
				.setPositiveButton(R.string.dialog_52_05, null)
				.setNegativeButton(R.string.dialog_52_06, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefsEditor.putBoolean("YOUTUBE_SAVE_DENY", true).commit();
					}
				}).create().show(fragment.getActivity().getSupportFragmentManager(), null);
	}

	private void showFacebookSavingDialog() {
		final GeneralDialog.Builder customBuilder = new GeneralDialog.Builder(fragment.getActivity());
		// Same as the saving dialog above, but it stores FACEBOOK_SAVE_DENY.
		customBuilder.setTitle(R.string.dialog_51_01).setMessage(R.string.facebook_saving_content).setCancelable(true)
				.setPositiveButton(R.string.dialog_51_05, null)
				.setNegativeButton(R.string.dialog_51_06, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefsEditor.putBoolean("FACEBOOK_SAVE_DENY", true).commit();
					}
				}).create().show(fragment.getActivity().getSupportFragmentManager(), null);
	}


	void forwardPermissionResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		broadcast.onPermissionsResult(fragment, requestCode, permissions, grantResults);
	}


	boolean handleBackPress() {
		// A back press runs the cancel button's path and returns true.
		onStartBroadcast();
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage event) {
		switch (event.getCode()) {
			// 12838 finishes with false. 12885 below first sets mode 1 and then finishes with
			// true.
			case 12838:
				broadcast.finishWithLiveview(fragment.getActivity(), false);
				break;

			case 12885:
				CameraSession.getInstance().setMode(1);
				broadcast.finishWithLiveview(fragment.getActivity(), true);
				break;

			default:
				break;
		}
	}

	void release() {
		// Clears the fragment reference and stops event delivery. The fragment makes a new
		// presenter rather than reusing a released one.
		fragment = null;
		EventBusHelper.unregister(this);
	}
}
