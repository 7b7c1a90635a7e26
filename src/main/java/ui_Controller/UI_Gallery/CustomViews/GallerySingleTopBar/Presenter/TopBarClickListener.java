/*
 * Turns a tap on one of the single-view top bar's seven icons into an index from 0 (back) to 6
 * (more), in the order of the cases below, and passes it to the bar's dispatchClick.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleTopBar.Presenter;

import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleTopBar.View.CustomGallerySingleTopBar;

public class TopBarClickListener {

    private CustomGallerySingleTopBar bar;

    public TopBarClickListener(CustomGallerySingleTopBar bar){
        this.bar = bar;
        // The listener is registered through setItemClickListener, so the same instance serves all
        // seven icons and the view id tells them apart.
        bar.setItemClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index stays -1 if the id matches none of the cases, and -1 is still dispatched.
            int index = -1;
            switch (v.getId()) {
                case R.id.IV_Toolbar_Back:
                    index = 0;
                    break;
                case R.id.IV_Toolbar_HighLightVideo:
                    index = 1;
                    break;
                case R.id.IV_Toolbar_Video_Cut:
                    index = 2;
                    break;
                case R.id.IV_Toolbar_Make_Video:
                    index = 3;
                    break;
                case R.id.IV_Toolbar_Download:
                    index = 4;
                    break;
                case R.id.IV_Toolbar_Share:
                    index = 5;
                    break;
                case R.id.IV_Toolbar_More:
                    index = 6;
                    break;
            }
            bar.dispatchClick(index);
        }
    };
}
