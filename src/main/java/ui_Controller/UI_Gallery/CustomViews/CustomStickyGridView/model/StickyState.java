/*
 * Holds an active flag, starting false, and a last scroll time, starting zero; each changes only
 * through its setter.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model;

public class StickyState {
	private long lastScrollTime = 0;
	private boolean active = false;
	
	public boolean getActive(){
		return active;
	}
	
	public void setLastScrollTime(long time){
		lastScrollTime = time;
	}
	
	public void setActive(boolean flag){
		active = flag;
	}
}
