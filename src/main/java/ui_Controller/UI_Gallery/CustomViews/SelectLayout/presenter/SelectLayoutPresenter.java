/*
 * Turns clicks on the selection title bar's buttons into numeric action codes and enables or
 * disables the bar's actions by selection count. The constructor registers the click listener, and
 * a click reaches the bar's dispatchClick only while the bar reports select mode.
 */
package ui_Controller.UI_Gallery.CustomViews.SelectLayout.presenter;

import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.SelectLayout.View.CustomSelectTitleBar;

/**
 * Handles click events for the selection mode top bar buttons.
 */
public class SelectLayoutPresenter {

    private CustomSelectTitleBar titleBar;

    public SelectLayoutPresenter(CustomSelectTitleBar titleBar) {
        this.titleBar = titleBar;
        // clickListener is a field initializer, and field initializers run before the constructor
        // body, so it is already non-null here even though it is declared further down.
        this.titleBar.setItemClickListener(clickListener);
    }

    public void updateSelection(int count) {
        // Only a count of exactly zero disables the actions, and any other value, a negative one
        // included, enables them.
        if (count == 0) {
            titleBar.setActionsEnabled(false);
        } else {
            titleBar.setActionsEnabled(true);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int buttonId = view.getId();
            int action;
            switch (buttonId) {
                case R.id.IV_SelectLayout_Cancel:
                    action = 0;
                    break;
                case R.id.IV_SelectLayout_SelectAll:
                    action = 1;
                    break;
                case R.id.IV_SelectLayout_Download:
                    action = 2;
                    break;
                case R.id.IV_SelectLayout_Share:
                    action = 3;
                    break;
                case R.id.IV_SelectLayout_Delete:
                    action = 4;
                    break;
                case R.id.IV_SelectLayout_Sis:
                    action = 5;
                    break;
                default:
                    action = -1;
                    break;
            }

            // View IDs that match no case map to -1, and that value is still dispatched when
            // select mode is on.
            if (titleBar.isSelectMode()) {
                titleBar.dispatchClick(action);
            }
        }
    };
}
