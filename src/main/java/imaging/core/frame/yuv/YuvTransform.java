package imaging.core.frame.yuv;

/**
 * Operations on the luma (Y) plane of a camera frame.
 */
public final class YuvTransform {

    private YuvTransform() {
    }

    /**
     * Writes the inverted luma of src into dst (dark becomes light): dst[i] = 255 - src[i] for the
     * width * height luma bytes. Used for codes printed light on dark.
     */
    public static void flip(byte[] src, int width, int height, byte[] dst) {
        int size = width * height;
        for (int i = 0; i < size; i++) {
            dst[i] = (byte) (255 - (src[i] & 0xff));
        }
    }
}
