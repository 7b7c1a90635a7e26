package ui_Controller.UI_Gallery.CustomViews.CustomViewPager.model;

import GeneralFunction.GreenDAO.Gallery;

import ui_Controller.settings.GallerySelection;

/**
 * Where a gallery page reads its gallery from: the media database (0 camera, 1 phone, 2 snapshots).
 */
public class GalleryStore {
    public Gallery getGallery(int galleryId) {
        return GallerySelection.getInstance().getGallery(galleryId);
    }
}
