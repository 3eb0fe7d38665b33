package display;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to pixels for the screen density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds halves up: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * density + 0.5f);
    }
}
