package app.vast.ad;

import com.verizon.ads.vastcontroller.VASTParser$TrackableEvent;

import java.util.List;
import java.util.Map;

/**
 * Represents a VAST <Linear/> element.
 */

public class Linear {

    /**
     * The duration from the <Duration/> element.
     */
    public String duration;

    /**
     * The video clicks from the <VideoClicks/> element.
     */

    public VideoClicks videoClicks;
    /**
     * List of tracking events.
     */

    public Map<VASTParser$TrackableEvent, List<TrackingEvent>> trackingEvents;

    /**
     * Candidate media files for this linear ad. Each one carries its own URL, type, size and bit
     * rate.
     */
    public List<MediaFile> mediaFiles;

    /**
     * List of all <Icon/> items.
     */

    public List<Icon> icons;

}
