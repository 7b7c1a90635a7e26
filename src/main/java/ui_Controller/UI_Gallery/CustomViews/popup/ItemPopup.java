package ui_Controller.UI_Gallery.CustomViews.popup;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;

import GeneralFunction.display.ScreenAdapter;
import ui_Controller.UI_Gallery.CustomViews.state.FrameState;

/**
 * Shows a popup list of items below an anchor view.
 */
public class ItemPopup {

    private ArrayList<FrameState> items;
    private PopupWindow popupWindow;
    private boolean shown = false;

    public ItemPopup(Context context, ArrayList<FrameState> sourceItems, View anchorView, PopupCallback popupCallback) {
        // Keeps a copy of the caller's list. reset() clears only the copy, so the caller's list
        // stays intact after a dismissal while a callback was set.
        items = new ArrayList<>(sourceItems);

        //font size and padding
        float fontSize = ScreenAdapter.scaleToScreen(60.0f);
        float itemPadding = ScreenAdapter.scaleToScreen(57.0f);
        // One item padding is added to both the popup width and its height.
        float space = 1 * itemPadding;

        //create the item layout to be used in the popup
        LinearLayout popupLayout = new LinearLayout(context);
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        // Items are sized from the shorter screen side, so rotation does not change them; a 1080
        // px side gives 635 x 152 px per item.
        int sideSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        int longestTextSize = 0;

        //create each item inside the popup
        for (FrameState item : items) {
            //configure text view
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams((int) (sideSize / 1.7), (int) (sideSize / 7.1)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            textView.setTextColor(context.getColor(R.color.black));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(item.endFrame);
            longestTextSize = Math.max(longestTextSize, context.getResources().getString(item.endFrame).length());
            //add the icon to the left of the text
            textView.setCompoundDrawablesWithIntrinsicBounds(item.startFrame, 0, 0, 0);
            int pixelSize = ScreenAdapter.spToPx(context, itemPadding);
            textView.setCompoundDrawablePadding(pixelSize);
            textView.setPadding(pixelSize, 0, 0, 0);
            //assign the specified id and click listener for the item
            textView.setId(item.frameStep);
            textView.setOnClickListener(itemClickListener);

            //if the item is not enabled, change its alpha
            if (!item.looping) {
                textView.setEnabled(false);
                textView.setAlpha(0.3f);
            }

            popupLayout.addView(textView);
        }

        //set the background for the layout
        popupLayout.setBackgroundResource(getBackgroundResource(items.size()));

        //create popup window and show it
        popupWindow = new PopupWindow(popupLayout, (int)(sideSize / 1.7 + space), (int)(sideSize / 7.1 * items.size() + space));
        // The window is one item wide and all items tall, plus the space each way; three items on
        // a 1080 side with space 57 give about 692 x 513.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true); //enable dismiss when clicked outside
        popupWindow.setOnDismissListener(dismissListener);
        // The popup is visible from here, yet isShown() stays false until refresh() is called.
        popupWindow.showAsDropDown(anchorView);

        //save callback
        callback = popupCallback;
    }

    public void refresh() {
        popupWindow.update();
        shown = true;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShown() {
        return shown;
    }

    private void reset() {
        shown = false;
        items.clear();
        callback = null;
    }

    private PopupCallback callback;

    /**
     * Returns the currentFrame of the last item whose frameStep matches, or -1 when none does.
     */
    private int findItemValue(int itemId) {
        int itemValue = -1; //by default no matching item found
        for (FrameState item : items) {
            if (item.frameStep == itemId) {
                itemValue = item.currentFrame;
            }
        }
        return itemValue;
    }

    /**
     * Only 1 to 3 items have a background; any other count returns 0, which leaves the layout
     * without one.
     */
    private int getBackgroundResource(int itemCount) {
        switch (itemCount) {
            case 1:
                return R.drawable.gallery_morelist_list_1;
            case 2:
                return R.drawable.gallery_morelist_list_2;
            case 3:
                return R.drawable.gallery_morelist_list_3;
            default:
                return 0;
        }
    }

    /**
     * Interface called when an item is clicked, or the popup is dismissed.
     */
    public interface PopupCallback {
        void onItemClicked(int id, int value);
        void onDismissed();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                int itemId = v.getId();
                int itemValue = findItemValue(itemId);
                callback.onItemClicked(itemId, itemValue);
            }
            // When a callback is set, dismissing fires onDismissed after onItemClicked and then
            // resets the popup.
            dismiss();
        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // reset() runs only while a callback is present. Afterwards callback is null, so later
            // dismissals report nothing.
            if (callback != null) {
                callback.onDismissed();
                reset();
            }
        }
    };
}
