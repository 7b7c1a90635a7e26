/*
 * Shows an overlay menu with three exposure controls: a tick seek bar for EV, and horizontal lists
 * for white balance and for filter. User picks go to an EffectMenuPresenter, created in
 * onViewCreated, through setExposure, setWhiteBalance and setFilter. Public methods show or hide
 * each section and sync a selection into the view without sending it back. Each section has a
 * reset button that is highlighted and clickable only while its value differs from the default (EV
 * id 7, white balance 1, filter 0). The view starts invisible and opens and closes with a circular
 * reveal.
 */
package ui_Controller.UI_LiveView.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.medion.panorama360.R;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ui_Controller.UI_LiveView.CameraControllerProvider;
import ui_Controller.UI_LiveView.adapter.EffectMenuAdapter;
import ui_Controller.UI_LiveView.adapter.FilterEffectAdapter;
import ui_Controller.UI_LiveView.adapter.WhiteBalanceAdapter;
import ui_Controller.UI_LiveView.presenter.EffectMenuPresenter;

public class EffectMenuFragment extends Fragment {

    /**
     * Created in onViewCreated, so the listener callbacks and isPresenterVisible assume the view
     * has already been created.
     */
    private EffectMenuPresenter effectPresenter;
    /**
     * Kept so that showMenu and hideMenu can check whether the other animation is still running.
     */
    private Animator showAnimator;
    private Animator hideAnimator;
    /**
     * The adapters are created with the fragment, not with its view, so they keep their selection
     * across view recreation.
     */
    private FilterEffectAdapter filterAdapter = new FilterEffectAdapter();
    private WhiteBalanceAdapter wbAdapter = new WhiteBalanceAdapter();
    private LinearLayout evView = null;
    private LinearLayout wbView = null;
    private LinearLayout filterView = null;
    private View rootView = null;

    /**
     * Looked up only when the matching section is made visible, so they stay null until
     * setFilterVisible, setWbVisible or setEvVisible is called with true.
     */
    private RecyclerView wbRecycler;
    private RecyclerView filterRecycler;
    private TickMarkSeekBar evSeekBar;
    private TextView evValueText;

    /**
     * White-balance picks go to the presenter's setWhiteBalance. Value 1 is what updateWbButton
     * treats as the default.
     */
    private EffectMenuAdapter.OnItemClickListener wbListener = new EffectMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int index, int value) {
            wbAdapter.setSelected(value);
            effectPresenter.setWhiteBalance(value);
            updateWbButton();
        }
    };

    /**
     * Filter picks go to setFilter. Value 0 is what updateFilterButton treats as the default.
     */
    private EffectMenuAdapter.OnItemClickListener filterListener = new EffectMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int index, int value) {
            filterAdapter.setSelected(value);
            effectPresenter.setFilter(value);
            updateFilterButton();
        }
    };

    private TickMarkSeekBar.OnTickSelectionListener evListener = new TickMarkSeekBar.OnTickSelectionListener() {
        @Override
        public void onTickSelected(int itemId, double itemValue) {
            // The tick id, not the displayed value, goes to the presenter.
            effectPresenter.setExposure(itemId);

            // With %s, 0.0 would print as "0.0", so it is shown as "0". Other values print as they
            // are; for example, id 9 shows "-0.7".
            if(itemValue==0) {
                evValueText.setText("0");
            }
            else
            {
                evValueText.setText(String.format("%s",itemValue));
            }
            // A non-default id such as 9 highlights the EV reset button; id 7 dims it.
            updateEvButton(itemId);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.effect_menu_fragment, container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes touches only while the fragment's view is shown. Returning false lets
                // the touch go on to other handlers.
                return isVisible();
            }
        });
        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Starts hidden; showMenu makes it visible.
        view.setVisibility(View.INVISIBLE);

        evView = (LinearLayout) view.findViewById(R.id.ev_fragment_view);
        wbView = (LinearLayout) view.findViewById(R.id.wb_fragment_view);
        filterView  = (LinearLayout) view.findViewById(R.id.effect_filter_fragment_view);
        rootView= view;
        // The presenter gets the camera controller for the hosting activity. It is started only
        // after the section containers and rootView are assigned, so anything it triggers can
        // reach them.
        effectPresenter = new EffectMenuPresenter(this, CameraControllerProvider.getController(getActivity()));
        effectPresenter.start();

    }

    public void setEvVisible(boolean visible) {
        if (!visible) {
            evView.setVisibility(View.GONE);
        } else {
            evView.setVisibility(View.VISIBLE);

            // The views and listeners are looked up again on each visible call; a repeat call
            // replaces the listener rather than adding another.
            evSeekBar = rootView.findViewById(R.id.ev);
            evSeekBar.setOnSeekBarChangeListener(evListener);

            rootView.findViewById(R.id.ev_button).setOnClickListener(evClickListener);
            evValueText = (TextView) rootView.findViewById(R.id.text_ev_value);
        }
    }

    public void setFilterVisible(boolean visible) {
        if (!visible) {
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.filter_button).setOnClickListener(filterClickListener);
            filterRecycler = (RecyclerView) rootView.findViewById(R.id.filter_recyclerview);

            // A horizontal, non-reversed list. The adapter and its listener are attached again
            // each time the section is shown.
            filterRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            filterAdapter.setOnItemClickListener(filterListener);
            filterRecycler.setAdapter(filterAdapter);
        }
    }

    public void setWbVisible(boolean visible) {
        if (!visible) {
            wbView.setVisibility(View.GONE);
        } else {
            wbView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.wb_button).setOnClickListener(wbClickListener);
            wbRecycler = (RecyclerView) rootView.findViewById(R.id.wb_recyclerview);

            wbRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            wbAdapter.setOnItemClickListener(wbListener);
            wbRecycler.setAdapter(wbAdapter);
        }
    }

    /**
     * Syncs the selection without calling the presenter, unlike wbListener.
     */
    public void onWbSelected(int value) {
        wbAdapter.setSelected(value);
        updateWbButton();
    }

    public void onFilterSelected(int value) {
        filterAdapter.setSelected(value);
        // Requires setFilterVisible(true) first, since filterRecycler is null until then. The list
        // scrolls so that the selected item comes into view.
        filterRecycler.smoothScrollToPosition(filterAdapter.selectedIndex());
        updateFilterButton();
    }

    public void onEvSelected(int value) {
        // Requires setEvVisible(true) first. Through the tick bar's callback this also runs
        // evListener, which sends setExposure back to the presenter.
        evSeekBar.setSelectedItemID(value);
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets to the default filter 0 and scrolls the list to the start. The button is
            // clickable only while a non-default filter is selected.
            filterAdapter.setSelected(0);
            filterRecycler.smoothScrollToPosition(0);
            effectPresenter.setFilter(0);
            updateFilterButton();
        }
    };

    private View.OnClickListener wbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // White balance resets to 1, its default value, and the list scrolls back to position
            // 0.
            wbAdapter.setSelected(1);
            wbRecycler.smoothScrollToPosition(0);
            effectPresenter.setWhiteBalance(1);
            updateWbButton();
        }
    };

    private View.OnClickListener evClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 7 is the default id, paired with 0.0 at index 6 in TickMarkSeekBar. The tick
            // callback that follows sends setExposure(7) and dims the button.
            evSeekBar.setSelectedItemID(7);
        }
    };

    private void updateFilterButton() {
        // For a non-default selection, the button gets a blue tint and blue text and is clickable.
        // For the default, the tint is cleared with setColorFilter(0), the text turns white and
        // the button is not clickable.
        if (filterAdapter.getSelected() != 0) {
            ((ImageButton) getView().findViewById(R.id.filter_button)).setColorFilter(Color.parseColor("#28A7FF"));
            ((ImageButton) getView().findViewById(R.id.filter_button)).setClickable(true);
            ((TextView) getView().findViewById(R.id.text_filter)).setTextColor(Color.parseColor("#28A7FF"));
        } else {
            ((ImageButton) getView().findViewById(R.id.filter_button)).setColorFilter(0);
            ((ImageButton) getView().findViewById(R.id.filter_button)).setClickable(false);
            ((TextView) getView().findViewById(R.id.text_filter)).setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    private void updateWbButton() {
        // Same logic as updateFilterButton, with 1 as the default value.
        if (wbAdapter.getSelected() != 1) {
            ((ImageButton) getView().findViewById(R.id.wb_button)).setColorFilter(Color.parseColor("#28A7FF"));
            ((ImageButton) getView().findViewById(R.id.wb_button)).setClickable(true);
            ((TextView) getView().findViewById(R.id.text_wb)).setTextColor(Color.parseColor("#28A7FF"));
        } else {
            ((ImageButton) getView().findViewById(R.id.wb_button)).setColorFilter(0);
            ((ImageButton) getView().findViewById(R.id.wb_button)).setClickable(false);
            ((TextView) getView().findViewById(R.id.text_wb)).setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    private void updateEvButton(int itemId) {
        // Same logic, with EV id 7 (paired with 0.0) as the default.
        if (itemId != 7) {
            ((ImageButton) getView().findViewById(R.id.ev_button)).setColorFilter(Color.parseColor("#28A7FF"));
            ((ImageButton) getView().findViewById(R.id.ev_button)).setClickable(true);
            ((TextView) getView().findViewById(R.id.text_ev)).setTextColor(Color.parseColor("#28A7FF"));
        } else {
            ((ImageButton) getView().findViewById(R.id.ev_button)).setColorFilter(0);
            ((ImageButton) getView().findViewById(R.id.ev_button)).setClickable(false);
            ((TextView) getView().findViewById(R.id.text_ev)).setTextColor(Color.parseColor("#FFFFFF"));
        }
    }


    public void showMenu() {
        // A repeat call is ignored while the show animation runs. A running hide animation is
        // cancelled without letting it make the view invisible.
        if ((showAnimator != null) && showAnimator.isRunning())
            return;
        if ((hideAnimator != null) && hideAnimator.isRunning()) {
            // Animator.cancel calls onAnimationEnd, so the listener is removed first. Otherwise it
            // would set the view INVISIBLE right as it is being shown again.
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
        }
        // get the center for the clipping circle
        int cx = getView().getWidth() * 7/10;
        // Multiplying before dividing keeps 7/10 from truncating to 0. For example, a 1000 by 400
        // view gives cx 700 and cy 400, the bottom edge. The radius max(1000, 400) = 1000 exceeds
        // the distance to the far corner at (0,0), about 806, so the circle covers the whole view.
        int cy = getView().getHeight();
        // get the final radius for the clipping circle
        int finalRadius = Math.max(getView().getWidth(), getView().getHeight());
        // create the animator for this view (the start radius is zero)
        showAnimator = ViewAnimationUtils.createCircularReveal(getView(), cx, cy, 0, finalRadius);
        // make the view visible and create the animation
        getView().setVisibility(View.VISIBLE);
        // start the animation
        showAnimator.setDuration(300);
        showAnimator.start();
        // Event 102 is posted as the animation starts, not when it ends.
        EventBusHelper.post(new EventMessage(102));
    }

    public void hideMenu() {
        // A repeat call is ignored while the hide animation is running.
        if ((hideAnimator != null) && hideAnimator.isRunning())
                return;

        // get the center for the clipping circle
        int cx = getView().getWidth() * 7/10;
        int cy = getView().getHeight();

        // get the initial radius for the clipping circle
        int initialRadius = Math.max(getView().getWidth(), getView().getHeight());

        // create the animation (the final radius is zero)
        hideAnimator =
                ViewAnimationUtils.createCircularReveal(getView(), cx, cy, initialRadius, 0);

        // make the view invisible when the animation is done
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View view = getView();
                // The fragment's view may be gone by the time the 300 ms animation ends, so it is
                // checked before use.
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        // start the animation
        hideAnimator.setDuration(300);
        hideAnimator.start();
        // Event 119 is posted at the start of the hide, before the view becomes invisible.
        EventBusHelper.post(new EventMessage(119));
    }

    /**
     * Set in onAttach and cleared in onDetach. getContext returns this field, so it gives null
     * outside attachment.
     */
    private Context context;

    @Override
    public Context getContext(){
        return context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }



    public boolean isPresenterVisible() {
        // Returns the result of the presenter's hideIfVisible. Valid only after onViewCreated has
        // created the presenter.
        return effectPresenter.hideIfVisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context=null;
        // The context is cleared before the presenter stops, so anything stop does sees
        // getContext() as null.
        effectPresenter.stop();
    }


}
