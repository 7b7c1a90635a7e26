/*
 * Public fields only, with no logic; it keeps the views of a grid cell so they can be reached
 * directly: the thumbnail, one badge per media type, the selection checkbox, the video duration
 * text and a loading indicator.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of one grid cell (style_grid). */
public class ItemHolder {
	public ImageView image;
	public ImageView movieIcon;
	public ImageView burstIcon;
	public ImageView timelapseIcon;
	public ImageView panoramaIcon;
	public ImageView gifIcon;
	public ImageView sisIcon;
	public ImageView checkbox;
	public ImageView video360Icon;
	public TextView videoTime;
	public LinearLayout loadingLayout;
	public ImageView loadingImage;
}
