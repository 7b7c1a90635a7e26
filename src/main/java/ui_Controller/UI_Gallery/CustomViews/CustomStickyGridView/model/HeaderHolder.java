package ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one date header (style_grid_header). */
public class HeaderHolder {
	public ImageView selectIcon;
	public TextView title;
	public View restSpace;
}
