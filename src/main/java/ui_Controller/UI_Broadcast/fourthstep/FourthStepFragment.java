/*
 * Shows the fourth step's two connectivity checks, Wi-Fi and platform. Each check has an image
 * that changes between a busy animation, a happy picture and a sad picture, and failure reveals
 * retry, fix-it and cancel buttons. A FourthStepPresenter created in onViewCreated decides which
 * state to show, and the buttons send their clicks back to it. onAttach requires the activity and
 * the parent fragment to implement FourthStepCallback: step 5 goes to the parent, and the platform
 * fixes (16 or 17) go to the activity.
 */
package ui_Controller.UI_Broadcast.fourthstep;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import ui_Controller.UI_Broadcast.BroadcastControllerFactory;

public class FourthStepFragment extends Fragment{
	private FourthStepPresenter presenter;
	private FourthStepCallback parentCallback;
	private FourthStepCallback activityCallback;
	private View rootView;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.live_broadcast_step_four_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// If the view is recreated while the fragment stays attached, the old presenter is
		// unregistered first, so that two presenters never handle the same events.
		if (presenter != null) {
			presenter.release();
		}
		// Created after rootView is set, because start() at once calls the show methods that read
		// it.
		presenter = new FourthStepPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));
		presenter.start();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			activityCallback = (FourthStepCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement FourthStepCallback");
		}
		try {
			// A fragment with no parent gives null here without throwing, so only a parent of the
			// wrong type is caught.
			parentCallback = (FourthStepCallback) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Parent must implement FourthStepCallback");
		}
	}

	@Override
	public void onDetach() {
		// release() only unregisters from the event bus; the presenter keeps its reference to this
		// fragment.
		presenter.release();
		super.onDetach();
	}

	/**
	 * The presenter chooses this for platform 0 and showSecondPlatformName for any other value.
	 */
	void showFirstPlatformName() {
		((TextView) rootView.findViewById(R.id.live_broadcast_platform)).setText(R.string.broadcast_02_03);
	}

	void showSecondPlatformName() {
		((TextView) rootView.findViewById(R.id.live_broadcast_platform)).setText(R.string.broadcast_02_04);
	}

	void showWifiChecking() {
		((ImageView) rootView.findViewById(R.id.wifi_connectivity_img)).setImageResource(R.drawable.anim_busy_white);
		// The anim_busy_white drawable is cast to AnimationDrawable and must be started
		// explicitly. Retry stays hidden while the check runs.
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.wifi_connectivity_img)).getDrawable();
		anim.start();
		rootView.findViewById(R.id.connectivity_retry).setVisibility(View.INVISIBLE);
	}

	void showPlatformChecking() {
		((ImageView) rootView.findViewById(R.id.platform_connectivity_img)).setImageResource(R.drawable.anim_busy_white);
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.platform_connectivity_img)).getDrawable();
		anim.start();
		// Fix-it and cancel are hidden until a platform failure brings them back.
		rootView.findViewById(R.id.broadcast_fix_it).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.broadcast_cancel).setVisibility(View.INVISIBLE);
	}

	void showWifiConnected() {
		((ImageView) rootView.findViewById(R.id.wifi_connectivity_img)).setImageResource(R.drawable.broadcast_connect_happy);
		((TextView) rootView.findViewById(R.id.wifi_connectivity_text)).setText(R.string.broadcast_02_02);
	}

	void showWifiFailed() {
		((ImageView) rootView.findViewById(R.id.wifi_connectivity_img)).setImageResource(R.drawable.broadcast_connect_sad);
		rootView.findViewById(R.id.connectivity_retry).setVisibility(View.VISIBLE);
		// Setting the listener again on each failure replaces the previous one rather than adding
		// another.
		rootView.findViewById(R.id.connectivity_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onRetry();
			}
		});
	}

	void showPlatformConnected() {
		((ImageView) rootView.findViewById(R.id.platform_connectivity_img)).setImageResource(R.drawable.broadcast_connect_happy);
		((TextView) rootView.findViewById(R.id.platform_connectivity_text)).setText(R.string.broadcast_02_06);
	}

	void showPlatformFailed() {
		((ImageView) rootView.findViewById(R.id.platform_connectivity_img)).setImageResource(R.drawable.broadcast_connect_sad);
		rootView.findViewById(R.id.broadcast_fix_it).setVisibility(View.VISIBLE);
		// onFixIt picks activity step 16 or 17 depending on the stored platform.
		rootView.findViewById(R.id.broadcast_fix_it).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onFixIt();
			}
		});
		rootView.findViewById(R.id.broadcast_cancel).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.broadcast_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onCancel();
			}
		});
	}

	/**
	 * 16 fixes the second platform and 17 the first.
	 */
	void openSecondPlatformFix() {
		activityCallback.advance(16);
	}

	void openFirstPlatformFix() {
		activityCallback.advance(17);
	}

	/**
	 * The presenter calls this 500 ms after a platform check succeeds.
	 */
	public void goToStepFive(){
		parentCallback.advance(5);
	}
}
