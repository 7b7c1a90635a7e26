/*
 * Holds a fixed size and returns it clamped into [minimum, maximum], which default to 0 and
 * Integer.MAX_VALUE. setMinTextSize and getTextSize only forward to setMinimum and getSize.
 */
package GeneralFunction.text;

/**
 * A text size clamped between an optional lower and upper bound; the setters chain.
 */
public class TextSizeCalculator {

    private final int size;
    private int minimum = 0;
    private int maximum = Integer.MAX_VALUE;

    public TextSizeCalculator(int size) {
        this.size = size;
    }

    public TextSizeCalculator setMinimum(int minimum) {
        this.minimum = minimum;
        return this;
    }

    public TextSizeCalculator setMinTextSize(int minimum) {
        return setMinimum(minimum);
    }

    public TextSizeCalculator setMaximum(int maximum) {
        this.maximum = maximum;
        return this;
    }

    public int getSize() {
        // When the bounds cross, the minimum wins: size 30 with minimum 20 and maximum 10 gives
        // max(20, min(30, 10)) = 20.
        return Math.max(minimum, Math.min(size, maximum));
    }

    public int getTextSize() {
        return getSize();
    }
}
