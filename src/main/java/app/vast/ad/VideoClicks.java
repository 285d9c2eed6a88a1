/*
 * Holds the click-through URL and two lists of click URLs, and builds a debug string from all
 * three.
 */
package app.vast.ad;

import java.util.List;

/**
 * Represents the VAST <VideoClicks/> element.
 */
public class VideoClicks {

    public String clickThrough;

    public List<String> clickTrackingUrls;

    public List<String> customClickUrls;

    @Override
    public String toString() {
        // A null field or list is printed as the word null.
        return new StringBuilder()
                .append("VideoClicks:[")
                .append("clickThrough:").append(clickThrough).append(";")
                .append("clickTrackingUrls:").append(clickTrackingUrls).append(";")
                .append("customClickUrls:").append(customClickUrls).append(";")
                .append("]")
                .toString();
    }
}
