/*
 * Scores one preview size against a surface for CameraState's size choice. For a 1280x720 size, a
 * surface ratio of 1.778 and maxSide 1920, ratioError is about 0 and maxSideDistance is 640.
 */
package app.camera;

/**
 * 尺寸得分
 */
public class SizeScore {

    public final PreviewSize size;

    //尺寸长边
    public final int longerSide;

    //宽高比与surface宽高比的差距
    public final float ratioError;

    //长边与maxSide的差距
    public final float maxSideDistance;

    public SizeScore(PreviewSize size, float surfaceRatio, int maxSide) {
        this.size = size;
        int large = size.width > size.height
                ? size.width
                : size.height;
        this.longerSide = large;
        // The size's ratio is taken long side over short side, so orientation does not change the
        // error.
        this.ratioError = Math.abs(
                surfaceRatio - (size.width > size.height ? size.width / (float) size.height : size.height / (float) size.width)
        );
        this.maxSideDistance = Math.abs(
                (float) (maxSide) - (float) (size.width > size.height ? size.width : size.height));

    }


}
