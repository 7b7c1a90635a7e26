package ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model;

import GeneralFunction.GreenDAO.Group;

/**
 * One cell of the gallery grid: a group, the date section it sits in and whether it is selected.
 */
public class GalleryItem {
	private final Group group;
	private int section;
	private boolean selected = false;

	public GalleryItem(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
