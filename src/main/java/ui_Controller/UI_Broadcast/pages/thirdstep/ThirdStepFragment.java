/*
 * Third step of the live broadcast flow. It shows two platform areas, three info fields, and ok,
 * cancel and account binding buttons. Every click goes to ThirdStepPresenter, which calls back to
 * highlight an area, enable OK, fill the fields or navigate. Step 4 goes to the parent fragment;
 * steps 16 and 17 go to the host activity. The activity must implement ThirdStepCallback and
 * BroadcastControllerListener, and it routes back presses here. Activity results and permission
 * results are passed to the presenter.
 */
package ui_Controller.UI_Broadcast.pages.thirdstep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.medion.panorama360.R;

import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.BroadcastControllerListener;
import ui_Controller.UI_Broadcast.UI_BroadcastController;

public class ThirdStepFragment extends Fragment implements UI_BroadcastController.BackPressHandler {


	/**
	 * The activity that routes back presses to this fragment once onAttach registers it.
	 */
	private BroadcastControllerListener activityListener;
	private ThirdStepCallback callback;
	private ThirdStepCallback parentCallback;
	private View rootView;
	private ThirdStepPresenter presenter;

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_broadcast_step_three_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// Each listener reads presenter at click time, so it reaches the presenter created below
		// even though the listeners are set first.
		rootView.findViewById(R.id.youtube_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				presenter.showYoutubeSetup();
			}
		});
		rootView.findViewById(R.id.facebook_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				presenter.showFacebookSetup();
			}
		});
		rootView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				presenter.onStartBroadcast();
			}
		});
		rootView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				presenter.restoreStepThree();
			}
		});
		rootView.findViewById(R.id.account_binding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				presenter.onAccountBindingClick();
			}
		});
		// Releasing the old presenter unregisters it from the event bus and drops its fragment
		// reference.
		if (presenter != null) {
			presenter.release();
		}
		presenter = new ThirdStepPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));
		// onSaveSettings runs first. It may enable the shared state or use up saved deny flags
		// before restoreView selects the platform stored in that state.
		presenter.onSaveSettings();
		presenter.restoreView();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		try {
			callback = (ThirdStepCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement ThirdStepCallback");
		}
		try {
			parentCallback = (ThirdStepCallback) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("The parent must implement ThirdStepCallback");
		}
		try {
			activityListener = (BroadcastControllerListener) context;
			// From attach on, back presses arrive at handleBackPress below.
			activityListener.setBackPressHandler(this);
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SetOnBackPressedListener");
		}
	}

	@Override
	public boolean handleBackPress() {
		// With no presenter (before onViewCreated, or after onDetach clears it) this returns true
		// and does nothing else. Otherwise the presenter runs the cancel button's path and returns
		// true.
		if (presenter != null) {
			return presenter.handleBackPress();
		} else return true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Setting presenter to null after release lets handleBackPress detect the detached state.
		presenter.release();
		presenter = null;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Passed unchanged to the broadcast service through the presenter.
		presenter.forwardActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		// The presenter gets the result before the superclass call.
		presenter.forwardPermissionResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	void goToPreviousStep() {
		// The parent decides what step 4 means. The ok_button reaches this through
		// restoreStepThree.
		parentCallback.goToStep(4);
	}

	void selectYoutube() {
		// Only one area carries the button_border background; the other's background is cleared.
		rootView.findViewById(R.id.youtube_area).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_border, null));
		rootView.findViewById(R.id.facebook_area).setBackground(null);
	}

	void selectFacebook() {
		rootView.findViewById(R.id.youtube_area).setBackground(null);
		rootView.findViewById(R.id.facebook_area).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_border, null));
	}

	/**
	 * Disabling also turns the text to stepBlueDisable, and enabling turns it back to white, so
	 * the button state is visible.
	 */
	void setOkEnabled(boolean enable) {
		if (enable) {
			rootView.findViewById(R.id.ok_button).setEnabled(true);
			((Button) rootView.findViewById(R.id.ok_button)).setTextColor(getResources().getColor(R.color.white, null));
		} else {
			rootView.findViewById(R.id.ok_button).setEnabled(false);
			((Button) rootView.findViewById(R.id.ok_button)).setTextColor(getResources().getColor(R.color.stepBlueDisable, null));
		}
	}

	/**
	 * The same three fields hold values that depend on the platform. Platform 0 shows stream key,
	 * tagline and privacy level; platform 1 shows user name, default message and privacy.
	 */
	void showBroadcastInfo(String account, String title, String privacy) {
		((TextView) rootView.findViewById(R.id.account_info)).setText(account);
		((TextView) rootView.findViewById(R.id.title_info)).setText(title);
		((TextView) rootView.findViewById(R.id.privacy_info)).setText(privacy);
	}

	void onCancel() {
		// Steps 16 and 17 go to the activity callback, not the parent. onAccountBindingClick
		// chooses 16 for platform 0 and 17 for any other platform.
		callback.goToStep(16);
	}

	void onConfirm() {
		callback.goToStep(17);
	}

}
