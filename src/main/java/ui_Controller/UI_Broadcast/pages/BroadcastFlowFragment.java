/*
 * Runs a five-step broadcast setup wizard inside one parent fragment. The parent inflates a base
 * page holding a progress image and a container, then puts one child fragment per step into that
 * container. The factory methods store the starting step in the arguments, and onViewCreated calls
 * loadStep to read it and dispatch to the matching show method. Each show method records the step
 * in a static field shared by every instance, sets the progress image and installs the child.
 * Child steps move the wizard through the five callback interfaces. Only the fifth step goes onto
 * the back stack, which lets goToStep3 pop back to the fourth.
 */
package ui_Controller.UI_Broadcast.pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.medion.panorama360.R;

import ui_Controller.UI_Broadcast.firststep.FirstStepCallback;
import ui_Controller.UI_Broadcast.firststep.FirstStepFragment;
import ui_Controller.UI_Broadcast.fourthstep.FourthStepCallback;
import ui_Controller.UI_Broadcast.fourthstep.FourthStepFragment;
import ui_Controller.UI_Broadcast.pages.fifthstep.FifthStepCallback;
import ui_Controller.UI_Broadcast.pages.fifthstep.FifthStepFragment;
import ui_Controller.UI_Broadcast.pages.secondstep.SecondStepCallback;
import ui_Controller.UI_Broadcast.pages.secondstep.SecondStepFragment;
import ui_Controller.UI_Broadcast.pages.thirdstep.ThirdStepCallback;
import ui_Controller.UI_Broadcast.pages.thirdstep.ThirdStepFragment;

public class BroadcastFlowFragment extends Fragment
    implements FifthStepCallback, FirstStepCallback, FourthStepCallback, SecondStepCallback, ThirdStepCallback {
    private View rootView;
    /**
     * Static, so every instance shares it and it outlives any one fragment. loadStep falls back to
     * it when no arguments were set, which resumes at the last step shown. It starts at 1.
     */
    private static int step = 1;

    /**
     * Each factory stores its step number under "MY_KEY", and loadStep reads it once the view
     * exists. Step 5 has no factory here; it is reached through advance(5).
     */
    public static Fragment newFirstStepFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("MY_KEY", 1);
        BroadcastFlowFragment f = new BroadcastFlowFragment();
        f.setArguments(bundle);
        return f;
    }

    public static Fragment newSecondStepFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("MY_KEY", 2);
        BroadcastFlowFragment f = new BroadcastFlowFragment();
        f.setArguments(bundle);
        return f;
    }

    public static Fragment newThirdStepFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("MY_KEY", 3);
        BroadcastFlowFragment f = new BroadcastFlowFragment();
        f.setArguments(bundle);
        return f;
    }

    public static Fragment newFourthStepFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("MY_KEY", 4);
        BroadcastFlowFragment f = new BroadcastFlowFragment();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain process_img and live_broadcast_container, because every show
        // method looks them up.
        return inflater.inflate(R.layout.ui_broadcast_base_page, container, false);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // rootView must be set before loadStep runs, because each show method finds process_img
        // through it.
        rootView = view;

        loadStep();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * When there are no arguments, the static step left by an earlier instance decides the page. A
     * value outside 1 to 5 matches no case, and the container stays empty.
     */
    private void loadStep() {
        if (getArguments() != null)
            step = getArguments().getInt("MY_KEY");

        switch (step) {
            case 1:
                showFirstStep();
                break;

            case 2:
                showSecondStep();
                break;

            case 3:
                showThirdStep();
                break;

            case 4:
                showFourthStep();
                break;

            case 5:
                showFifthStep();
                break;
        }
    }

    /**
     * Uses add, and only when the container holds no child yet. restartFirstStep is the variant
     * that replaces an existing child.
     */
    private void showFirstStep() {
        step = 1;
        ImageView imageView = (ImageView)rootView.findViewById(R.id.process_img);
        imageView.setImageResource(R.drawable.connection_process_51);

        // If the child manager already holds a fragment in the container, such as one it restored,
        // adding another would stack a second first-step view on top of it.
        if (getChildFragmentManager().findFragmentById(R.id.live_broadcast_container) != null)
            return;

        getChildFragmentManager().beginTransaction()
            .add(R.id.live_broadcast_container, new FirstStepFragment())
            .commit();
    }

    /**
     * Uses replace, so it works when a later step's child is showing. The boolean argument is not
     * read.
     */
    private void restartFirstStep(boolean loadStepRequired) {
        step = 1;
        ImageView imageView = (ImageView)rootView.findViewById(R.id.process_img);
        imageView.setImageResource(R.drawable.connection_process_51);

        getChildFragmentManager().beginTransaction()
            .replace(R.id.live_broadcast_container, new FirstStepFragment())
            .commit();
    }

    @Override
    public void advance2(int to) {
        switch (to) {
            case 2:
                showSecondStep();
                break;

            case 3:
                showThirdStep();
                break;
        }

    }

    private void showSecondStep() {
        step = 2;
        ImageView imageView = (ImageView)rootView.findViewById(R.id.process_img);
        imageView.setImageResource(R.drawable.connection_process_52);

        getChildFragmentManager().beginTransaction()
            .replace(R.id.live_broadcast_container, new SecondStepFragment())
            .commit();
    }

    /**
     * from=1 goes back to the first step with restartFirstStep, and from=3 shows the third step.
     * Other values do nothing.
     */
    @Override
    public void goToStep2(int from) {
        switch (from) {
            case 1:
                restartFirstStep(true);
                break;

            case 3:
                showThirdStep();
                break;
        }
    }

    private void showThirdStep() {
        step = 3;
        ImageView imageView = (ImageView)rootView.findViewById(R.id.process_img);
        imageView.setImageResource(R.drawable.connection_process_53);

        getChildFragmentManager().beginTransaction()
            .replace(R.id.live_broadcast_container, new ThirdStepFragment())
            .commit();
    }

    /**
     * Only from=4 acts, and it shows the fourth step.
     */
    @Override
    public void goToStep(int from) {
        switch (from) {
            case 4:
                showFourthStep();
                break;
        }
    }

    private void showFourthStep() {
        step = 4;
        ImageView imageView = (ImageView)rootView.findViewById(R.id.process_img);
        imageView.setImageResource(R.drawable.connection_process_54);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.live_broadcast_container, new FourthStepFragment())
                .commit();
    }

    /**
     * Only to=5 acts, and it shows the fifth step.
     */
    @Override
    public void advance(int to) {
        switch (to) {
            case 5:
                showFifthStep();
                break;
        }
    }

    private void showFifthStep() {
        step = 5;
        ImageView imageView = (ImageView)rootView.findViewById(R.id.process_img);
        imageView.setImageResource(R.drawable.connection_process_55);

        // Unlike the earlier steps, this replace is added to the back stack. That lets
        // popBackStack in goToStep3 bring back the fourth-step child it replaced.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.live_broadcast_container, new FifthStepFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void goToStep3(int from) {
        switch (from) {
            case 4:
                // popBackStack restores the fourth-step child but not the progress image, so the
                // image is set by hand here. The static step field is left unchanged.
                ImageView imageView = (ImageView)rootView.findViewById(R.id.process_img);
                imageView.setImageResource(R.drawable.connection_process_54);

                getChildFragmentManager().popBackStack();
                break;
        }
    }
}
