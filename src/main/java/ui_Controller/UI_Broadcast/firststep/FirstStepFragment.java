/*
 * Shows a choice between camera and app broadcast, with cancel and OK buttons, and passes every
 * click to a FirstStepPresenter, which calls back into this fragment's show, dialog and goTo
 * methods. onAttach runs first: it casts the host activity and the parent fragment to
 * FirstStepCallback and registers this fragment as the activity's back-press handler.
 * onViewCreated then stores the root view and builds and starts the presenter. Navigation leaves
 * as numbers: 2 and 3 go to the parent fragment, 16 goes to the activity. onDetach releases the
 * presenter and drops the reference.
 */
package ui_Controller.UI_Broadcast.firststep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.BroadcastControllerListener;
import ui_Controller.UI_Broadcast.UI_BroadcastController;
import ui_Controller.settings.CameraSession;

public class FirstStepFragment extends Fragment implements UI_BroadcastController.BackPressHandler{
	private FirstStepPresenter presenter;
	private FirstStepCallback activityCallback;
	/**
	 * Receives steps 2 and 3, while activityCallback above receives 16 for access point setup.
	 */
	private FirstStepCallback parentCallback;
	private BroadcastControllerListener backPressListener;
	/**
	 * Set in onViewCreated; every show and hide method looks up its widgets through it, so none of
	 * them may run before the view exists.
	 */
	private View rootView;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.live_broadcast_step_one_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		view.findViewById(R.id.camera_broadcast_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listeners read the presenter field only when clicked, so assigning it
				// further down, after the listeners are installed, still works.
				presenter.selectCameraMode();
			}
		});
		view.findViewById(R.id.app_broadcast_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.selectAppMode();
			}
		});
		view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onCancel();
			}
		});

		view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onOk();
			}
		});

		// Built after rootView is assigned, because start() immediately calls
		// hideCameraBroadcastArea or one of the show methods, and all of them use rootView.
		presenter = new FirstStepPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));
		presenter.start();
	}

	/**
	 * GONE rather than INVISIBLE, so the removed camera option also gives up its layout space.
	 */
	public void hideCameraBroadcastArea(){
		rootView.findViewById(R.id.camera_broadcast_area).setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			activityCallback = (FirstStepCallback) context;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with a message naming the context that lacks the
			// interface.
			throw new ClassCastException(context.toString() + " must implement FirstStepCallback");
		}
		try {
			// A fragment with no parent gives null here, which casts without error, so the check
			// only catches a parent of the wrong type.
			parentCallback = (FirstStepCallback) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("The parent must implement FirstStepCallback");
		}
		try{
			// The activity must also be a BroadcastControllerListener; this fragment is installed
			// as its back-press handler.
			BroadcastControllerListener backPress = (BroadcastControllerListener)context;
			backPressListener = backPress;
			backPressListener.setBackPressHandler(this);
		}catch (ClassCastException ex){
			throw new ClassCastException(context.toString() + " must implement SetOnBackPressedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// release() unregisters the presenter from the event bus and clears its fragment
		// reference, so no further events reach this view.
		presenter.release();
		presenter = null;
	}

	/**
	 * Highlights the camera option with a blue icon, blue text and a border, and resets the app
	 * option. showAppBroadcastSelected mirrors this, so exactly one option looks selected at a
	 * time.
	 */
	void showCameraBroadcastSelected() {
		((ImageView)rootView.findViewById(R.id.camera_broadcast_img)).setImageResource(R.drawable.broadcast_connect_camera_blue);
		((ImageView)rootView.findViewById(R.id.app_broadcast_img)).setImageResource(R.drawable.broadcast_connect_phone);
		((TextView)rootView.findViewById(R.id.camera_broadcast_text)).setTextColor(Color.parseColor("#28A7FF"));
		((TextView)rootView.findViewById(R.id.app_broadcast_text)).setTextColor(Color.parseColor("#6A6C72"));
		rootView.findViewById(R.id.camera_broadcast_area).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_border, null));
		rootView.findViewById(R.id.app_broadcast_area).setBackground(null);
	}

	void showAppBroadcastSelected() {
		((ImageView)rootView.findViewById(R.id.camera_broadcast_img)).setImageResource(R.drawable.broadcast_connect_camera);
		((ImageView)rootView.findViewById(R.id.app_broadcast_img)).setImageResource(R.drawable.broadcast_connect_phone_blue);
		((TextView)rootView.findViewById(R.id.camera_broadcast_text)).setTextColor(Color.parseColor("#6A6C72"));
		((TextView)rootView.findViewById(R.id.app_broadcast_text)).setTextColor(Color.parseColor("#28A7FF"));
		rootView.findViewById(R.id.camera_broadcast_area).setBackground(null);
		rootView.findViewById(R.id.app_broadcast_area).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_border, null));
	}

	public void showSavedApDialog(){
		// The message is a string resource, a space, the SSID saved in the CameraSession settings,
		// and a period.
		String ssid = getResources().getString(R.string.dialog_49_01) + " "+ CameraSession.getInstance().getSettings().ssid + ".";
		// Not cancelable, so the user must choose: the positive button continues to step two with
		// the saved access point, and the negative button asks the activity for access point setup
		// (16).
		new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom)
				.setTitle(R.string.dialog_49_00)
				.setCancelable(false)
				.setMessage(ssid)
				.setPositiveButton(R.string.dialog_49_03, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToStepTwo();
					}
				})
				.setNegativeButton(R.string.dialog_49_02, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestApSetup();
					}
				})
				.create().show();
	}

	public void showUnavailableDialog(){
		// Informational only; the positive button has no listener, so it just dismisses.
		new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom)
				.setTitle(R.string.dialog_21_00)
				.setCancelable(true)
				.setMessage(R.string.dialog_21_01)
				.setPositiveButton(R.string.dialog_21_02, null)
				.create().show();

	}

	public void showHelpDialog() {
		// The positive button stores the help-shown flag, so the presenter skips this dialog next
		// time, and then goes to step three. The negative button goes to step three without
		// storing the flag. The neutral button only dismisses, so the user stays on this step.
		GeneralDialog dlg = new GeneralDialog.Builder(getActivity()).setCancelable(true).setPositiveButton(R.string.dialog_17_04, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				presenter.markHelpShown();
				goToStepThree();
			}
		}).setNeutralButton(R.string.dialog_17_02, null).setNegativeButton(R.string.dialog_17_03, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToStepThree();
			}
		}).setTitle(R.string.dialog_17_00).setMessage(R.string.dialog_17_01).create();

		// Shown through the activity's support fragment manager with no tag.
		dlg.show(getActivity().getSupportFragmentManager(), null);
	}

	void goToStepThree() {
		parentCallback.advance2(3);
	}

	void goToStepTwo() {
		parentCallback.advance2(2);
	}

	void requestApSetup() {
		activityCallback.advance2(16);
	}

	@Override
	public boolean handleBackPress() {
		return false;
	}
}
