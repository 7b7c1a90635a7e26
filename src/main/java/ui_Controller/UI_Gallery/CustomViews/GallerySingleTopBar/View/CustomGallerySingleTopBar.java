/*
 * Builds the single-item gallery header by inflating a seven-icon layout into this bar, giving the
 * icons images and the bar a background, and resizing the icons from the screen's smaller side.
 * The constructor builds the views first and only then creates TopBarClickListener, which attaches
 * one listener to every icon and reports taps through dispatchClick to the TopBarCallback. Callers
 * hide icons with the visibility setters and dim and disable them with the enabled setters.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleTopBar.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleTopBar.Presenter.TopBarClickListener;

public class CustomGallerySingleTopBar extends LinearLayout {

    private ImageView backIcon, highLightVideoIcon,videoCutIcon,makeVideoIcon,downloadIcon,shareIcon,moreIcon;
    private TopBarClickListener clickHandler;

    private TopBarCallback callback;

    public CustomGallerySingleTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
        // Order matters here: setItemClickListener dereferences the icon fields, which stay null
        // until setupViews has run.
        setupClickHandler();
    }

    private void setupClickHandler(){
        clickHandler = new TopBarClickListener(CustomGallerySingleTopBar.this);
    }

    private void setupViews() {
        findViews();

        // layoutButtons must come after findViews, because it copies each icon's inflated layout
        // params.
        setIcons();

        // The header background is set on the bar itself, so it sits behind all seven icons.
        setBackgroundResource(R.drawable.gallery_singleview_header);

        layoutButtons();
    }

    private void findViews(){
        // Passing this as the root attaches the inflated layout to the bar and returns the bar, so
        // the lookups below search its children.
        View view = inflate(getContext(), R.layout.ui_gallery_single_topbar, this);

        backIcon = view.findViewById(R.id.IV_Toolbar_Back);
        highLightVideoIcon = view.findViewById(R.id.IV_Toolbar_HighLightVideo);
        videoCutIcon = view.findViewById(R.id.IV_Toolbar_Video_Cut);
        makeVideoIcon = view.findViewById(R.id.IV_Toolbar_Make_Video);
        downloadIcon = view.findViewById(R.id.IV_Toolbar_Download);
        shareIcon = view.findViewById(R.id.IV_Toolbar_Share);
        moreIcon = view.findViewById(R.id.IV_Toolbar_More);
    }

    private void setIcons(){
        backIcon.setImageResource(R.drawable.gallery_header_back);
        highLightVideoIcon.setImageResource(R.drawable.gallery_tool_highlightvideo_normal);
        videoCutIcon.setImageResource(R.drawable.gallery_header_videocut);
        makeVideoIcon.setImageResource(R.drawable.gallery_header_createvideo);
        downloadIcon.setImageResource(R.drawable.gallery_header_download);
        shareIcon.setImageResource(R.drawable.gallery_header_share);
        moreIcon.setImageResource(R.drawable.gallery_header_more);
    }

    private void layoutButtons(){
        // Using the smaller display side keeps the icon size the same in portrait and landscape;
        // on a 1080x1920 screen each icon is 1080*4/50 = 86 px square.
        int screenWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

        // The back icon gets its own params without the end margin that the other icons share.
        LayoutParams params = new LayoutParams(backIcon.getLayoutParams());
        params.width = screenWidth*4/50;
        params.height = screenWidth*4/50;
        params.gravity = Gravity.CENTER;
        backIcon.setLayoutParams(params);

        // One params object is shared by the six remaining icons, so changing it later changes all
        // of them; the end margin of 65 is in raw pixels, not dp.
        params = new LayoutParams(highLightVideoIcon.getLayoutParams());
        params.width = screenWidth*4/50;
        params.height = screenWidth*4/50;
        params.gravity = Gravity.CENTER;
        params.setMarginEnd(65);
        highLightVideoIcon.setLayoutParams(params);
        videoCutIcon.setLayoutParams(params);
        makeVideoIcon.setLayoutParams(params);
        downloadIcon.setLayoutParams(params);
        shareIcon.setLayoutParams(params);
        moreIcon.setLayoutParams(params);
    }

    public void setItemClickListener(OnClickListener l){
        backIcon.setOnClickListener(l);
        highLightVideoIcon.setOnClickListener(l);
        videoCutIcon.setOnClickListener(l);
        makeVideoIcon.setOnClickListener(l);
        downloadIcon.setOnClickListener(l);
        shareIcon.setOnClickListener(l);
        moreIcon.setOnClickListener(l);
    }

    public void setHighLightVideoButtonVisibility(boolean visible) {
        // GONE removes the icon from layout, so the rest of the row is laid out without its slot.
        if (visible)
            highLightVideoIcon.setVisibility(VISIBLE);
        else
            highLightVideoIcon.setVisibility(GONE);
    }

    public void setVideoCutButtonVisibility(boolean visible) {
        if (visible)
            videoCutIcon.setVisibility(VISIBLE);
        else
            videoCutIcon.setVisibility(GONE);
    }

    public void setVideoCutEnabled(boolean enabled) {
        // Alpha 255 is fully opaque, and 100 out of 255 shows the disabled icon at about 39%
        // opacity; setEnabled(false) keeps taps from reaching the click listener, so no index is
        // dispatched for that icon.
        if (enabled) {
            videoCutIcon.setImageAlpha(255);
            videoCutIcon.setEnabled(true);
        } else {
            videoCutIcon.setImageAlpha(100);
            videoCutIcon.setEnabled(false);
        }
    }

    public void setMakeVideoButtonVisibility(boolean visible) {
        if (visible)
            makeVideoIcon.setVisibility(VISIBLE);
        else
            makeVideoIcon.setVisibility(GONE);
    }

    public void setMakeVideoEnabled(boolean enabled) {
        if (enabled) {
            makeVideoIcon.setImageAlpha(255);
            makeVideoIcon.setEnabled(true);
        } else {
            makeVideoIcon.setImageAlpha(100);
            makeVideoIcon.setEnabled(false);
        }
    }

    public void setDownloadButtonVisibility(boolean visible) {
        if (visible)
            downloadIcon.setVisibility(VISIBLE);
        else
            downloadIcon.setVisibility(GONE);
    }

    public void setDownloadEnabled(boolean enabled) {
        if (enabled) {
            downloadIcon.setImageAlpha(255);
            downloadIcon.setEnabled(true);
        } else {
            downloadIcon.setImageAlpha(100);
            downloadIcon.setEnabled(false);
        }
    }

    public void setShareButtonVisibility(boolean visible) {
        if (visible)
            shareIcon.setVisibility(VISIBLE);
        else
            shareIcon.setVisibility(GONE);
    }

    public void setShareEnabled(boolean enabled) {
        if (enabled){
            shareIcon.setImageAlpha(255);
            shareIcon.setEnabled(true);
        }else {
            shareIcon.setImageAlpha(100);
            shareIcon.setEnabled(false);
        }
    }

    public void setMoreButtonVisibility(boolean visible) {
        if (visible)
            moreIcon.setVisibility(VISIBLE);
        else
            moreIcon.setVisibility(GONE);
    }

    public void setMoreEnabled(boolean enabled) {
        if (enabled) {
            moreIcon.setImageAlpha(255);
            moreIcon.setEnabled(true);
        } else {
            moreIcon.setImageAlpha(100);
            moreIcon.setEnabled(false);
        }
    }

    /**
     * Every index from TopBarClickListener, including -1, goes straight to the callback; with no
     * callback set, the click is discarded.
     */
    public void dispatchClick(int index){
        if (callback != null)
            callback.onItemClicked(index);
    }

    public void setTopBarCallback(TopBarCallback callback) {
        // This replaces any earlier callback, and passing null turns dispatch off.
        this.callback = callback;
    }

    public interface TopBarCallback{
        void onItemClicked(int index);
    }
}
