/*
 * Turns a tap on one of the indication bar's two arrow icons into an index the bar dispatches:
 * previous gives 0, next gives 1, and any other view id gives -1.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleIndicationBar.Presenter;

import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleIndicationBar.View.CustomGallerySingleIndicationBar;

public class IndicationBarClickListener {

    private CustomGallerySingleIndicationBar bar;

    public IndicationBarClickListener(CustomGallerySingleIndicationBar bar){
        this.bar = bar;
        // The bar overrides setOnClickListener to attach this one listener to both icons instead
        // of to the frame itself.
        bar.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = -1;
            switch (v.getId()) {
                case R.id.SingleIndicationBar_Previous:
                    index = 0;
                    break;
                case R.id.SingleIndicationBar_Next:
                    index = 1;
                    break;
            }
            bar.dispatchIndex(index);
        }
    };
}
