/*
 * Blends two colors channel by channel. The constructor splits both colors into red, green and
 * blue, and interpolate mixes them by a fraction; alpha is dropped because the result comes from
 * Color.rgb.
 */
package app.ui.color;

import android.graphics.Color;

public class ColorInterpolator {

    public int startColor;
    public int endColor;

    public int startRed;
    public int startBlue;
    public int startGreen;
    public int endRed;
    public int endBlue;
    public int endGreen;

    public ColorInterpolator(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        computeComponents();
    }

    /**
     * Must run again after startColor or endColor changes, because interpolate reads only these
     * cached components.
     */
    public final void computeComponents() {
        this.startRed = Color.red(startColor);
        this.startBlue = Color.blue(startColor);
        this.startGreen = Color.green(startColor);

        this.endRed = Color.red(endColor);
        this.endBlue = Color.blue(endColor);
        this.endGreen = Color.green(endColor);
    }

    public int interpolate(float fraction) {
        // Adding 0.5 before the int cast rounds non-negative values to nearest; e.g. red from 0 to
        // 255 at 0.5 gives 127.5 + 0.5 = 128.
        int red = (int) ((endRed - startRed) * fraction + 0.5 + startRed);
        int green = (int) ((endGreen - startGreen) * fraction + 0.5 + startGreen);
        int blue = (int) ((endBlue - startBlue) * fraction + 0.5 + startBlue);

        return Color.rgb(red, green, blue);
    }
}
