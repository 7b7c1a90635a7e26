/*
 * Bundles the gallery grid's look as public, mutable fields: one overlay colour and a set of
 * drawable resource IDs from the app's R class, plus a position index kept behind a getter and
 * setter. Callers can read or overwrite any field directly, so one shared instance carries
 * whatever values were last assigned.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model;

import com.medion.panorama360.R;

public class GalleryIcons {
	/**
	 * As an Android ARGB int, alpha 0xBF (191 of 255, about 75% opaque) over black.
	 */
	public int overlayColor = 0xBF000000;
	
	public int videoIconNormal = R.drawable.gallery_nxn_file_video_normal;
	public int timelapseIcon = R.drawable.gallery_filetype_timelapse;
	public int phoneSelectYes = R.drawable.gallery_nxn_phone_select_yes;
	public int phoneSelectNo = R.drawable.gallery_nxn_phone_select_no;
	public int albumSelectYes = R.drawable.gallery_nxn_myalbum_select_yes;
	public int albumSelectNo = R.drawable.gallery_nxn_myalbum_select_no;
	public int loadingBackground = R.drawable.gallery_nxn_loading_background;
	public int loadingIcon1xn = R.drawable.gallery_1xn_loading;
	public int loadingImage = R.drawable.anim_loading_image;
	public int selectDateYes = R.drawable.gallery_selectdate_yes;
	public int selectDateNo = R.drawable.gallery_selectdate_no;
	public int errorFile = R.drawable.gallery_errorfile;
	public int fileError1xn = R.drawable.gallery_1xn_fileerror;
	
	/**
	 * Starts at -1 until setPosition is called; the setter accepts any int without a range check.
	 */
	private int position = -1;
	
	public void setPosition(int pos){
		position = pos;
	}
	
	public int getPosition(){
		return position;
	}
	
}
