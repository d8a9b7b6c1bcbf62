package app.core.base.common.data.layout;

/**
 * How an image is placed in its rect: the sides it fills, and a gravity (0 to 8, a 3x3 grid by
 * rows) for the sides it does not.
 */
public class ImagePlacement {

    public enum ScaleMode {
        WIDTH,
        HEIGHT,
        FULL_SIZE
    }

    public ScaleMode scaleMode;
    public int gravity;
}
