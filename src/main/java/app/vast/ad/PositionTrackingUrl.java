package app.vast.ad;

/**
 * A TrackingUrl that also carries a playback position.
 */
public class PositionTrackingUrl extends TrackingUrl {
    /**
     * The playback position.
     */
    public int position;

    public PositionTrackingUrl(String event, String url, int position) {
        super(event, url);
        this.position = position;
    }

    @Override
    public String toString() {
        // The position is appended to the parent's text, for example TrackingEvent{name='start',
        // url='u'}(position:5). Position is not part of the inherited equals or hashCode.
        return new StringBuilder()
                .append(super.toString())
                .append("(position:").append(position).append(")")
                .toString();
    }
}
