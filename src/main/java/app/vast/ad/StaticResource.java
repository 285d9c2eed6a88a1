package app.vast.ad;

/**
 * Represents a VAST <StaticResource/> element.
 */
public class StaticResource {

    /**
     * A plain data holder. Every field stays null until it is assigned.
     */
    public String creativeType;
    public String format;
    public String url;
}
