/*
 * Supplies Vision frames of one image, either unchanged or with inverted colors.
 */
package app.barcode.vision;

import com.google.android.gms.vision.Frame;

public interface FrameSource {
	Frame createInvertedFrame();

	Frame createFrame();
}
