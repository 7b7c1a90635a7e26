/*
 * Holds a frame range, a current position, a step and a looping flag as public mutable fields.
 * copy builds a new instance from those five values, and clone delegates to copy.
 */
package ui_Controller.UI_Gallery.CustomViews.state;

public class FrameState implements Cloneable {
    public int startFrame = 0;
    public int endFrame = 0;
    public int currentFrame = -1;
    public int frameStep = 0;
    public boolean looping = true;

    @Override
    public Object clone()
    {
        // Goes through copy instead of super.clone, so there is no checked
        // CloneNotSupportedException to handle.
        return this.copy();
    }

    public FrameState()
    {
    }

    public FrameState(int startFrame, int endFrame, int currentFrame, int frameStep, boolean looping) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.currentFrame = currentFrame;
        this.frameStep = frameStep;
        this.looping = looping;
    }

    public FrameState copy()
    {
        return new FrameState(startFrame, endFrame, currentFrame, frameStep, looping);
    }
}
