package app.vast.ad;

import com.verizon.ads.vastcontroller.VASTParser$TrackableEvent;

/**
 * This class represents a {@code <Tracking>} element in an {@code <Ad>} of a
 * VAST document.
 * <p>
 * This data comes from a {@code <TrackingEvents>}'s {@code <Tracking>} element
 * in an {@code <InLine>}'s{@code <Linear>} element.
 */

public class TrackingEvent {
    /**
     * This field is the URL to track
     */
    public String url;
    /**
     * This is an enum that corresponds to the VAST {@code event} attribute of {@code <Tracking>}
     */
    public VASTParser$TrackableEvent event;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TrackingEvent)) {
            return false;
        }

        TrackingEvent that = (TrackingEvent) obj;
        // The event is compared with ==, while url is compared by value. A null url on this side
        // throws NullPointerException.
        return event == that.event && url.equals(that.url);
    }

    @Override
    public int hashCode() {
        // This must stay consistent with equals because both use url and event. A null url or
        // event throws here. The result is 31 × url hash + event hash.
        int result = url.hashCode();
        result = 31 * result + event.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TrackingEvent:[")
                .append("event:").append(event).append(";")
                .append("url:").append(url).append(";")
                .append("]")
                .toString();
    }
}
