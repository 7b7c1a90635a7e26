/*
 * Builds the multi-select title bar: it inflates a layout with cancel, a count label, select-all
 * and four action icons, sizes them from the screen width, and creates a SelectLayoutPresenter for
 * the bar. setSelectedCount rewrites the label and reports the new count to the presenter. The
 * enabled and visibility setters dim or remove action icons, and dispatchClick forwards an index
 * to the SelectLayoutCallback.
 */
package ui_Controller.UI_Gallery.CustomViews.SelectLayout.View;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.SelectLayout.icons.SelectLayoutIcons;
import ui_Controller.UI_Gallery.CustomViews.SelectLayout.presenter.SelectLayoutPresenter;

public class CustomSelectTitleBar extends LinearLayout {

    private ImageView cancelIcon, downloadIcon, sisIcon, shareIcon, deleteIcon, selectAllIcon;
    private TextView countText;

    private SelectLayoutPresenter presenter;

    /**
     * The count starts at 0, which the one-argument and three-argument constructors push to the
     * label and the presenter.
     */
    private int selectedCount = 0;

    private SelectLayoutIcons icons = new SelectLayoutIcons();
    /**
     * This flag is only stored and returned here; nothing in this class reads it to change
     * behaviour.
     */
    private boolean selectMode = true;

    private SelectLayoutCallback callback;

    public CustomSelectTitleBar(Context context) {
        super(context);
        setupViews();
        setupClickHandler();
        // This call must come after setupClickHandler, since setSelectedCount calls the presenter
        // and would throw while it is null.
        setSelectedCount(selectedCount);
    }

    /**
     * Unlike the other two constructors, this one does not call setSelectedCount, so the label
     * keeps its inflated text and the presenter gets no initial count until a caller sets one.
     */
    public CustomSelectTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
        setupClickHandler();
    }

    public CustomSelectTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
        setupClickHandler();
        setSelectedCount(selectedCount);
    }

    private void setupClickHandler(){
        presenter = new SelectLayoutPresenter(this);
    }

    private void setupViews() {
        findViews();
        layoutButtons();
        setIcons();
    }

    private void findViews(){
        View view = inflate(getContext(), R.layout.ui_gallery_multi_select_layout, this);

        cancelIcon = view.findViewById(R.id.IV_SelectLayout_Cancel);
        countText = view.findViewById(R.id.TV_SelectLayout_Count);
        selectAllIcon = view.findViewById(R.id.IV_SelectLayout_SelectAll);
        downloadIcon = view.findViewById(R.id.IV_SelectLayout_Download);
        sisIcon = view.findViewById(R.id.IV_SelectLayout_Sis);
        shareIcon = view.findViewById(R.id.IV_SelectLayout_Share);
        deleteIcon = view.findViewById(R.id.IV_SelectLayout_Delete);
    }

    private void setIcons(){
        cancelIcon.setImageResource(icons.closeIcon);
        selectAllIcon.setImageResource(icons.selectAllIcon);
        downloadIcon.setImageResource(icons.downloadIcon);
        sisIcon.setImageResource(icons.sisIcon);
        shareIcon.setImageResource(icons.shareIcon);
        deleteIcon.setImageResource(icons.deleteIcon);
        countText.setTextColor(getResources().getColor(R.color.white, null));
    }

    private void layoutButtons(){
        // The size comes from the full display width, not the smaller side as in the gallery bars:
        // a width of 1080 px gives 1080*4/50 = 86 px icons, and 1920 px gives 153 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        LayoutParams params = new LayoutParams(cancelIcon.getLayoutParams());
        params.height = screenWidth * 4 / 50;
        params.width = screenWidth * 4 / 50;
        params.gravity = Gravity.CENTER;
        cancelIcon.setLayoutParams(params);

        LayoutParams textParams = new LayoutParams(countText.getLayoutParams());
        // A start margin of 25 raw pixels spaces the count label from whatever comes before it.
        textParams.setMarginStart(25);
        countText.setLayoutParams(textParams);

        params = new LayoutParams(selectAllIcon.getLayoutParams());
        params.height = screenWidth * 4 / 50;
        params.width = screenWidth * 4 / 50;
        params.gravity = Gravity.CENTER;
        // One params object with a 65 px end margin is shared by these five icons, so changing it
        // later changes all of them.
        params.setMarginEnd(65);
        selectAllIcon.setLayoutParams(params);
        downloadIcon.setLayoutParams(params);
        sisIcon.setLayoutParams(params);
        shareIcon.setLayoutParams(params);
        deleteIcon.setLayoutParams(params);
    }

    public void setDownloadIconVisibility(boolean visible) {
        if (visible)
            downloadIcon.setVisibility(VISIBLE);
        else
            downloadIcon.setVisibility(GONE);
    }

    public void setSisIconVisibility(boolean visible) {
        if (visible)
            sisIcon.setVisibility(VISIBLE);
        else
            sisIcon.setVisibility(GONE);
    }

    public void setActionsEnabled(boolean enabled) {
        // Only the four action icons are switched; cancel and select-all are left as they are.
        setDownloadEnabled(enabled);
        setSisEnabled(enabled);
        setShareEnabled(enabled);
        setDeleteEnabled(enabled);
    }

    public void setDownloadEnabled(boolean enabled) {
        // Alpha 100 out of 255 draws a disabled icon at about 39% opacity, and setEnabled(false)
        // keeps taps from reaching its click listener.
        if (enabled)
            downloadIcon.setImageAlpha(255);
        else
            downloadIcon.setImageAlpha(100);
        downloadIcon.setEnabled(enabled);
    }

    public void setSisEnabled(boolean enabled) {
        if (enabled)
            sisIcon.setImageAlpha(255);
        else
            sisIcon.setImageAlpha(100);
        sisIcon.setEnabled(enabled);
    }

    public void setShareEnabled(boolean enabled) {
        if (enabled)
            shareIcon.setImageAlpha(255);
        else
            shareIcon.setImageAlpha(100);
        shareIcon.setEnabled(enabled);
    }

    public void setDeleteEnabled(boolean enabled) {
        if (enabled)
            deleteIcon.setImageAlpha(255);
        else
            deleteIcon.setImageAlpha(100);
        deleteIcon.setEnabled(enabled);
    }

    public void setItemClickListener(OnClickListener l) {
        // The count label gets no listener, so only these six icons can produce clicks.
        cancelIcon.setOnClickListener(l);
        selectAllIcon.setOnClickListener(l);
        downloadIcon.setOnClickListener(l);
        sisIcon.setOnClickListener(l);
        shareIcon.setOnClickListener(l);
        deleteIcon.setOnClickListener(l);
    }

    public void setSelectedCount(int count){
        selectedCount = count;
        // The count is the format argument of the gallery_02_00 string and is then handed to the
        // presenter; calling this before the presenter exists throws.
        countText.setText(getResources().getString(R.string.gallery_02_00, selectedCount));
        presenter.updateSelection(selectedCount);
    }

    public void setSelectAllChecked(boolean checked) {
        // When checked, the icon switches to the unselect-all image, so the same button shows the
        // opposite action.
        if (checked)
            selectAllIcon.setImageResource(icons.unselectAllIcon);
        else
            selectAllIcon.setImageResource(icons.selectAllIcon);
    }

    public void setSelectMode(boolean isSelectMode) {
        selectMode = isSelectMode;
    }

    public boolean isSelectMode()
    {
        return selectMode;
    }

    public void dispatchClick(int index){
        // With no callback set, the index is dropped silently.
        if (callback != null)
            callback.onItemClicked(index);
    }

    public void setSelectLayoutCallback(SelectLayoutCallback callback) {
        this.callback = callback;
    }

    public interface SelectLayoutCallback{
        void onItemClicked(int index);
    }
}
