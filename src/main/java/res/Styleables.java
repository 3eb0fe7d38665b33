package res;

/**
 * The styleable array the game item views pass to obtainStyledAttributes. They read no
 * attribute, so the array is empty.
 */
public class Styleables {
    /**
     * Zero-length, so obtainStyledAttributes gives back no values to read.
     */
    public static int[] attrs = new int[0];
}
