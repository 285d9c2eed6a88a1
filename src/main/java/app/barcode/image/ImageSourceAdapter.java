/*
 * Exposes one camera frame held in FrameBuffers as ZXing luminance sources over its raw, binary
 * and rotated buffers. The views over the rotated buffer and over its flipped copy swap width and
 * height. The flipped copy is written into the shared scratch array at most once per FrameBuffers,
 * guarded by its flippedCached flag.
 */
package app.barcode.image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import imaging.core.frame.yuv.YuvTransform;

public class ImageSourceAdapter implements ImageSource {
    public final FrameBuffers source;

    public ImageSourceAdapter(FrameBuffers source) {
        this.source = source;
    }

    @Override
    public LuminanceSource getFlipped() {
        // The flag is set before scratch is filled, so later calls on any adapter over the same
        // buffers reuse the copy instead of flipping again.
        if (!source.flippedCached) {
            source.flippedCached = true;
            YuvTransform.flip(source.rotatedBuffer(), source.width, source.height, source.scratch);
        }
        return new PlanarYUVLuminanceSource(source.scratch, source.height, source.width, 0, 0, source.height, source.width, false);
    }

    @Override
    public LuminanceSource getRotated() {
        return new PlanarYUVLuminanceSource(source.binaryBuffer(), source.width, source.height, 0, 0, source.width, source.height, false);
    }

    @Override
    public LuminanceSource getOriginal() {
        return new PlanarYUVLuminanceSource(source.rawBuffer(), source.width, source.height, 0, 0, source.width, source.height, false);
    }

    @Override
    public LuminanceSource getInverted() {
        return new PlanarYUVLuminanceSource(source.rotatedBuffer(), source.height, source.width, 0, 0, source.height, source.width, false);
    }
}
