/*
 * Hosts the phone gallery screen as a thin view layer. It inflates the layout, builds three paged
 * fragments tied to tabs, and wires the selection bar, progress panel, floating button and loading
 * overlay to callbacks taken from a PhoneGalleryPresenter. Lifecycle calls, back presses, bus
 * events and activity results are forwarded to that presenter, which drives the screen back
 * through the public setters and hint methods here. The presenter must exist before the views are
 * set up, because the setup steps ask it for their listeners.
 */
package ui_Controller.UI_Gallery.UI_PhoneGallery;

import GeneralFunction.BaseActivity;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.Logger;
import GeneralFunction.ThumbnailToast;
import GeneralFunction.events.EventMessage;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.UI_Gallery.CustomViews.CustomTabLayout.View.CustomTabLayout;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View.CustomViewPager;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View.ViewPagerView;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.adapter.GalleryPagerAdapter;
import ui_Controller.UI_Gallery.CustomViews.SelectLayout.View.CustomSelectTitleBar;
import ui_Controller.UI_Gallery.UI_PhoneGallery.callbacks.PhoneGalleryPresenter;

/**
 * Phone gallery screen: tabs, paged views, selection bar, progress and hint overlays.
 */
public class UI_PhoneGalleryController extends BaseActivity {
    /**
     * Created in onCreate from the intent's page extra; view callbacks and lifecycle forwards all
     * go through it, so it has to be set before initViews runs.
     */
    private PhoneGalleryPresenter presenter;

    /**
     * The three pager fragments in page order; the adapter is built over this list, so positions 0
     * to 2 index both the list and the pages.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private GalleryPagerAdapter pagerAdapter;

    private CustomTabLayout tabLayout;
    private CustomViewPager viewPager;

    private LinearLayout selectLayout;
    private CustomSelectTitleBar selectTitleBar;
    private int screenWidth, screenHeight;

    private LoadingOverlay hintView;
    private FloatingActionButton floatingButton;
    private CustomProgressLayout progressLayout;

    private void log(String log, int logLevel)
    {
        Logger.print("UI_PhoneGalleryController", log, logLevel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate", 2);

        /* Set view */
        setContentView(R.layout.ui_gallery_multi);

        /* Get screen size */
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Refills dm from the window's default display, replacing the values it held from the
        // resources object before width and height are read.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Page id from the launching intent, or -1 when the extra is absent; the presenter
        // receives it unchanged.
        long galleryId = getIntent().getLongExtra("startingPage", -1L);

        presenter = new PhoneGalleryPresenter(this, galleryId);

        /* Remove Restored Fragment View */
        for(Fragment f : getSupportFragmentManager().getFragments())
        {
            // After a recreate the fragment manager restores the old pager fragments; removing
            // them first keeps them from sitting beside the fresh ones setupViewPager creates, and
            // commitAllowingStateLoss lets the removal commit even if state was already saved.
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }

        /* Setup views */
        initViews();
        // Called directly, after initViews, so the presenter can push its first state into views
        // that now exist; the activity's own onResume only asks it to reset pending state.
        presenter.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the screen closes only if the presenter finishes it.
        presenter.handleBackPressed();
    }

    public void onResume()
    {
        super.onResume();
        log("onResume", 2);
        // Runs on every return to the foreground, including right after onCreate.
        presenter.resetPendingState();
    }

    protected void onPause()
    {
        super.onPause();
        log("onPause", 2);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        log("onDestroy", 2);
        // Presenter teardown runs after the activity's own destroy has run.
        presenter.finish();
    }

    @Override
    public void onEventMainThread(EventMessage message) {
        log("onEventMainThread:" + message.getCode(), 2);
        // Every bus event is handed to the presenter unfiltered; the activity makes no decision
        // based on the code.
        presenter.dispatchEvent(message);
    }

    @Override
    protected void onActivityResult(int requestClass, int resultClass, Intent data) {
        super.onActivityResult(requestClass, resultClass, data);
        log("onActivityResult:" + requestClass + "," + resultClass, 2);
        // Request and result codes are forwarded unchanged, so all matching on them happens in the
        // presenter.
        presenter.onActivityResult(requestClass, resultClass, data);
    }

    private void findViews()
    {
        // Only these five views are looked up here; the floating button and the select top layout
        // are found in their own setup methods.
        tabLayout = (CustomTabLayout) findViewById(R.id.CT_TabLayout);
        viewPager = (CustomViewPager) findViewById(R.id.CVP_ViewPager);

        selectLayout = (LinearLayout) findViewById(R.id.LL_SelectLayout);
        selectTitleBar = (CustomSelectTitleBar) findViewById(R.id.CS_SelectTitleBar);

        progressLayout = (CustomProgressLayout) findViewById(R.id.CP_ProgressLayout);
    }

    /** Setup all views of the screen */
    private void initViews()
    {
        // Must run first, since each setup step below dereferences the fields it fills; page
        // listeners are attached only after both the tab layout and the pager are configured.
        findViews();

        setupTabLayout();
        setupViewPager();
        setupPageListeners();

        setupSelectLayout();
        setupProgressLayout();
        setupHintView();
        setupFloatingButton();
    }

    /** Setup Callback of Tab and Page to Sync the State */
    private void setupPageListeners()
    {
        // The two listeners mirror each other: a swipe selects the matching tab and a tab tap
        // moves the pager, so the page index and tab index stay equal.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /************************************ Toast Actions ***********************************************/
    public void showExitHint()
    {
        // Each hint is a 2000 ms thumbnail toast with its text from a string resource; the six
        // show methods differ only in that resource.
        new ThumbnailToast.Builder(this)
                .setText(getResources().getString(R.string.message_01_07))
                .setDuration(2000)
                .build()
                .show();
    }

    public void showStartHint()
    {
        new ThumbnailToast.Builder(this)
                .setText(getResources().getString(R.string.message_01_08))
                .setDuration(2000)
                .build()
                .show();
    }

    public void showResumeHint()
    {
        new ThumbnailToast.Builder(this)
                .setText(getResources().getString(R.string.message_01_06))
                .setDuration(2000)
                .build()
                .show();
    }

    public void showStopHint()
    {
        new ThumbnailToast.Builder(this)
                .setText(getResources().getString(R.string.message_01_09))
                .setDuration(2000)
                .build()
                .show();
    }

    public void showSelectionHint()
    {
        new ThumbnailToast.Builder(this)
                .setText(getResources().getString(R.string.message_01_10))
                .setDuration(2000)
                .build()
                .show();
    }

    public void showDeleteHint()
    {
        new ThumbnailToast.Builder(this)
                .setText(getResources().getString(R.string.message_01_14))
                .setDuration(2000)
                .build()
                .show();
    }

    /************************************ Select Layout Actions ***********************************************/
    private void setupSelectLayout()
    {
        // The title bar reports its button presses straight to the presenter.
        selectTitleBar.setSelectLayoutCallback(presenter.getTitleBarCallback());

        final LinearLayout LL_TopLayout = (LinearLayout) findViewById(R.id.LL_Select_TopLayout);
        // Returning true consumes every touch on the top strip, so taps there do not fall through
        // to the gallery views beneath it.
        LL_TopLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setSelectCount(int i)
    {
        selectTitleBar.setSelectedCount(i);
    }

    public void setSelectEnabled(boolean isSelectable)
    {
        selectTitleBar.setSelectAllChecked(isSelectable);
    }

    public void setDownloadVisible(boolean isVisible)
    {
        selectTitleBar.setDownloadIconVisibility(isVisible);
    }

    public void setSisVisible(boolean isVisible)
    {
        selectTitleBar.setSisIconVisibility(isVisible);
    }

    public void setSelectLayoutVisible(boolean isShow)
    {
        // INVISIBLE rather than GONE keeps the bar's layout space, so nothing around it moves when
        // it toggles.
        if(isShow) selectLayout.setVisibility(View.VISIBLE);
        else selectLayout.setVisibility(View.INVISIBLE);
    }

    public void setSelectMenuEnabled(boolean isEnable)
    {
        selectTitleBar.setSelectMode(isEnable);
    }

    public void setSelectDeleteEnabled(boolean isEnable)
    {
        selectTitleBar.setShareEnabled(isEnable);
    }

    public void setSelectShareEnabled(boolean isEnable)
    {
        selectTitleBar.setDownloadEnabled(isEnable);
    }

    public void setSelectMoveEnabled(boolean isEnable)
    {
        selectTitleBar.setSisEnabled(isEnable);
    }

    /************************************ ViewPager Actions ***********************************************/
    /** Set Up ViewPager: Adapter, OffScreenLimit */
    private void setupViewPager()
    {
        /** Create a new Fragment to be displayed */
        ViewPagerView f1 = ViewPagerView.newInstance(0);
        // Each page fragment is created with its own index 0, 1 or 2, matching its position in the
        // list.
        fragments.add(f1);

        ViewPagerView f2 = ViewPagerView.newInstance(1);
        fragments.add(f2);

        ViewPagerView f3 = ViewPagerView.newInstance(2);
        fragments.add(f3);

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Page-level events from the adapter are delivered to the presenter.
        pagerAdapter.setListener(presenter.getPagerListener());
        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so no
        // fragment is torn down while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setPagingEnabled(boolean isEnable)
    {
        viewPager.setSwipeEnabled(isEnable);
    }

    public void setPagerLocked(boolean isLocked)
    {
        viewPager.setLocked(isLocked);
    }

    public void setCurrentPage(int i)
    {
        viewPager.setCurrentItem(i);
    }

    /**
     * Passes the pair straight to the adapter; this class keeps no counts of its own.
     */
    public void setItemCounts(int state, int count)
    {
        pagerAdapter.updateCount(state, count);
    }

    public int getItemState(int iPosition)
    {
        return pagerAdapter.getPageState(iPosition);
    }

    public void setItemChecked(int iPosition, boolean b)
    {
        pagerAdapter.setChecked(iPosition, b);
    }

    public void removeItem(int iPosition)
    {
        pagerAdapter.remove(iPosition);
    }

    /** Selects every item of a page, or none if all are selected */
    public void selectAll(int iPosition)
    {
        pagerAdapter.toggleAll(iPosition);
    }

    public ArrayList<Group> getGroups(int iPosition)
    {
        return pagerAdapter.getGroupList(iPosition);
    }

    /** Set All Items Checked on the first page */
    public void setAllItemsChecked(boolean b)
    {
        pagerAdapter.setAllChecked(0, b);
    }

    public void setItemGallery(int iPosition, Gallery gallery)
    {
        pagerAdapter.updateGallery(iPosition, gallery);
    }

    public void setItemGroup(int iPosition, Group group)
    {
        pagerAdapter.updateGroup(iPosition, group);
    }

    /************************************ Tab Layout Actions ***********************************************/
    /** Setup Views of TabLayout */
    private void setupTabLayout()
    {
        tabLayout.setupTabs();
        // Unlike the other presenter callbacks, tabListener is read as a field rather than through
        // a getter.
        tabLayout.setTabSelectedCallback(presenter.tabListener);
    }

    public void setTabIndex(int i)
    {
        // Only the tab layout is touched; the pager's page is set separately through
        // setCurrentPage.
        tabLayout.setStartingTab(i);
    }

    /************************************ ProgressBar Actions ***********************************************/
    private void setupProgressLayout()
    {
        // Button presses on the progress panel are delivered to the presenter.
        progressLayout.setProgressLayoutCallback(presenter.getProgressCallback());
    }

    public void setProgressVisible(boolean isShow)
    {
        if(isShow) progressLayout.setVisibility(View.VISIBLE);
        else progressLayout.setVisibility(View.INVISIBLE);
    }

    public void setProgressValue(int i)
    {
        progressLayout.setProgress(i);
    }

    public void updateProgress(int i, int count)
    {
        // Shows the position and total exactly as given; no bounds are checked here.
        progressLayout.setCount(i, count);
    }

    public void setProgressButtonText(int resId)
    {
        progressLayout.setButtonText(resId);
    }

    /************************************ Hint Actions ***********************************************/
    private void setupHintView()
    {
        // Created once and reused by every showHint and hideHint call.
        hintView = new LoadingOverlay(this);
    }

    /**
     * Show hint with loading icon.
     * @param resId String resource of the text to show. 0 shows an empty text
     */
    public void showHint(int resId)
    {
        String text;
        // getString throws for id 0, so 0 is mapped to empty text instead of being looked up.
        if(resId == 0) text = "";
        else text = getString(resId);
        hintView.show(text);
    }

    public void hideHint()
    {
        hintView.hide();
    }

    /************************************ Floating Button Actions ***********************************************/
    private void setupFloatingButton()
    {
        floatingButton = (FloatingActionButton) findViewById(R.id.gallery_floating_button);
        // Clicks go to the presenter; the button has no logic of its own here.
        floatingButton.setOnClickListener(presenter.getClickListener());
    }

    public void setFabVisible(boolean isShow)
    {
        // Same INVISIBLE handling as the select and progress panels, so the layout keeps the
        // button's space.
        if(isShow) floatingButton.setVisibility(View.VISIBLE);
        else floatingButton.setVisibility(View.INVISIBLE);
    }
}
