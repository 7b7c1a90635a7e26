package GeneralFunction.gesture;

/** The gestures a screen hands to its presenter. */
public class GestureHelper {
    public interface GestureListener {
        /** The controls hide on their own; remain is what is left of their time (ms). */
        void onAutoHide(int remain);
    }
}
