/*
 * Shows the fifth step's busy screen and hands the work to a FifthStepController created once the
 * view exists. The controller calls back into startBusyAnimation and showCancelDialog. Cancelling
 * the dialog runs returnToPreviousStep, which asks the parent fragment through FifthStepCallback
 * to go back from step four.
 */
package ui_Controller.UI_Broadcast.pages.fifthstep;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.medion.panorama360.R;

import ui_Controller.UI_Broadcast.BroadcastControllerFactory;

public class FifthStepFragment extends Fragment {
    private View rootView;
    private FifthStepController controller;
    private FifthStepCallback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_broadcast_step_five_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        // The null check keeps a second view creation on the same instance from starting another
        // broadcast or making a second bus registration.
        if (controller == null) {
            controller = new FifthStepController(this, BroadcastControllerFactory.getInstance(getActivity()));
            controller.startBroadcast();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Uses the parent fragment, not the activity, because the wizard host is a parent
            // fragment. A parent of another type fails here at attach time. With no parent at all,
            // the cast of null succeeds and callback stays null.
            callback = (FifthStepCallback)getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FifthStepCallback");
        }
    }

    @Override
    public void onDetach() {
        // Unregisters the controller so it stops receiving bus events once the fragment leaves its
        // parent.
        controller.unregister();
        super.onDetach();
    }

    void startBusyAnimation() {
        ImageView busyIcon = (ImageView)rootView.findViewById(R.id.IV_starting_busy);
        // The IV_starting_busy drawable in the layout must be an AnimationDrawable, or this cast
        // throws.
        AnimationDrawable animation = (AnimationDrawable)busyIcon.getDrawable();
        animation.start();
    }

    void showCancelDialog() {
        // Controller callbacks can arrive after detach, and without a context no dialog can be
        // built.
        if (getContext() == null)
            return;

        new AlertDialog.Builder(getContext())
            .setTitle(R.string.dialog_19_00)
            .setMessage(R.string.dialog_19_01)
            .setPositiveButton(R.string.dialog_19_02, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The button cancels rather than dismisses, so the cancel listener runs. The
                    // button, the back key and an outside tap therefore all end in
                    // controller.onCancel.
                    dialogInterface.cancel();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    controller.onCancel();
                }
            })
            .create().show();
    }

    void returnToPreviousStep() {
        // BroadcastFlowFragment.goToStep3 acts only on 4, and it pops back to the fourth step.
        callback.goToStep3(4);
    }
}
