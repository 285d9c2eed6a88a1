/*
 * Supplies a color value when asked, reading color_fff0394b from the resources of the activity
 * that the LottieLoadListener owner holds; position picks the branch.
 */
package app.scan.listeners;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

public final class ColorValueCallback<T> implements j.a.a.c0.e {
    public final int position;
    public final Object owner;

    public ColorValueCallback(int i, Object obj) {
        this.position = i;
        this.owner = obj;
    }

    @Override
    public final Object a(j.a.a.c0.b frameInfo) {
        switch (this.position) {
            case 0:
                return Integer.valueOf(((LottieLoadListener) this.owner).activity.getResources().getColor(R.color.color_fff0394b));
            case 1:
                return Integer.valueOf(((LottieLoadListener) this.owner).activity.getResources().getColor(R.color.color_fff0394b));
            // Only positions 0 and 1 are handled; any other position throws a NullPointerException
            // when a value is requested.
            default:
                throw null;
        }
    }
}
