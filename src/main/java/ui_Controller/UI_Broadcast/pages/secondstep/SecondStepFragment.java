/*
 * Second step of the live broadcast flow. When the view is created it builds a SecondStepPresenter
 * tied to the broadcast service, wires the cancel button to it and at once asks it for the Wi-Fi
 * info. The presenter reacts to event bus messages by calling back into this fragment to show
 * dialogs, hide the loading overlay or change page. Page changes go to the parent fragment through
 * SecondStepCallback with page 1 or 3. onAttach requires both the host activity and the parent to
 * implement that interface.
 */
package ui_Controller.UI_Broadcast.pages.secondstep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.UI_BroadcastController;

public class SecondStepFragment extends Fragment implements UI_BroadcastController.BackPressHandler {

	private SecondStepCallback callback;
	private SecondStepCallback parentCallback;
	private SecondStepPresenter presenter;
	/**
	 * Created in onAttach and set to null by dismissLoading, so one overlay serves one attach.
	 */
	private LoadingOverlay loadingDialog = null;
	private View rootView;

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
		@Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_broadcast_step_two_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// If the view is created again while the fragment stays attached, the old presenter would
		// stay subscribed to the event bus, so it is unregistered before the new one replaces it.
		if (presenter != null) {
			presenter.unregister();
		}
		presenter = new SecondStepPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));
		rootView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				presenter.onWifiCancelled();
			}
		});
		// Starts the exchange: the presenter posts code 12882, and its own subscriber answers by
		// sending the connect request.
		presenter.requestWifiInfo();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		loadingDialog = new LoadingOverlay(context);
		try {
			// The cast is rethrown with a message that names the interface the host must
			// implement.
			callback = (SecondStepCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SecondStepCallback");
		}
		try {
			// getParentFragment returns null for a fragment added directly to an activity, and
			// casting null does not throw, so in that case parentCallback is null.
			parentCallback = (SecondStepCallback) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Parent must implement SecondStepCallback");
		}
	}

	@Override
	public void onDetach() {
		// Stops event delivery before detaching, so the presenter no longer calls into this
		// fragment.
		presenter.unregister();
		super.onDetach();
	}

	/**
	 * Shown when the connect result is non-zero. The dialog is not cancelable, so only its button
	 * closes it, and that button returns to page 1.
	 */
	public void showStopDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
		builder.setTitle(R.string.dialog_50_00);
		builder.setCancelable(false);
		builder.setMessage(R.string.dialog_50_01);
		builder.setPositiveButton(R.string.dialog_50_02, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goToPreviousStep();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Shown when code 12887 carries a non-zero value. Like the stop dialog, its only button
	 * returns to page 1.
	 */
	public void showStartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
		builder.setTitle(R.string.dialog_21_00);
		builder.setCancelable(false);
		builder.setMessage(R.string.dialog_21_01);
		builder.setPositiveButton(R.string.dialog_21_02, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goToPreviousStep();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void cancelBroadcast() {
		// Shows the overlay with an empty message. It stays up until the presenter gets code 12885
		// with its flag set and calls dismissLoading.
		loadingDialog.show("");
	}

	public void dismissLoading() {
		// The null check makes repeated calls harmless. After the first call the overlay is gone
		// until the next onAttach creates another.
		if (loadingDialog != null) {
			loadingDialog.hide();
			loadingDialog = null;
		}
	}

	public void goToPreviousStep() {
		// The parent decides what page 1 means. Both dialogs and code 12885 lead here.
		parentCallback.goToStep2(1);
	}

	public void goToNextStep() {
		parentCallback.goToStep2(3);
	}

	@Override
	public boolean handleBackPress() {
		// Returns false and does nothing else.
		return false;
	}
}
