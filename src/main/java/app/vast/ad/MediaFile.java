package app.vast.ad;

/**
 * A class representing the data got from the {@code <MediaFile>}
 * element.
 * <p>
 * It has metadata about the downloadable video file, such as where
 * to get the file and some information about the file itself.
 */

public class MediaFile {
    /**
     * apiFramework from the <MediaFile/> element.
     */
    public String apiFramework;
    /**
     * URL for the ad file.
     */
    public String url;
    /**
     * Media file delivery type from the <MediaFile/> element.
     */
    public String delivery;
    /**
     * MIME type for the media file.
     */
    public String contentType;
    /**
     * The width of the ad from the <MediaFile/> element.
     */
    public int width;
    /**
     * The height of the ad from the <MediaFile/> element.
     */
    public int height;
    /**
     * The bit rate for the media file.
     */
    public int bitrate;
    /**
     * Indicates whether the original aspect ratio of the video
     * should be preserved when scaling.
     */
    public boolean maintainAspectRatio;

    @Override
    public String toString() {
        // Each field is written as name:value; and null strings print as null. For example, width
        // 640 and height 360 give "width:640;height:360;", and the result ends with "]". The field
        // order here is fixed and does not follow the declaration order.
        return new StringBuilder()
                .append("MediaFile:[")
                .append("url:").append(url).append(";")
                .append("contentType:").append(contentType).append(";")
                .append("delivery:").append(delivery).append(";")
                .append("apiFramework:").append(apiFramework).append(";")
                .append("width:").append(width).append(";")
                .append("height:").append(height).append(";")
                .append("bitrate:").append(bitrate).append(";")
                .append("maintainAspectRatio:").append(maintainAspectRatio).append(";")
                .append("]")
                .toString();
    }
}
