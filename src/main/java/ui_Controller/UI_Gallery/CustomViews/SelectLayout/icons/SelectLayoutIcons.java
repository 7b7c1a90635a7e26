/*
 * Holds drawable resource IDs for the selection-mode header buttons as public mutable int fields,
 * one per action, so each instance can read or swap any single icon.
 */
package ui_Controller.UI_Gallery.CustomViews.SelectLayout.icons;

import com.medion.panorama360.R;

/**
 * Defines resource IDs for icons used by the selection mode UI.
 */
public class SelectLayoutIcons {

    public int closeIcon = R.drawable.gallery_header_x;
    public int selectAllIcon = R.drawable.gallery_header_selectall;
    public int unselectAllIcon = R.drawable.gallery_headericon_unselectall;
    public int downloadIcon = R.drawable.gallery_header_download;
    public int sisIcon = R.drawable.gallery_nxn_sis;
    public int shareIcon = R.drawable.gallery_header_share;
    public int deleteIcon = R.drawable.gallery_header_delete;
}
