package app.vast.ad;

/**
 * Represents a VAST <Companion/> element.
 */
public class Companion {

    /**
     * A plain data holder. Every field stays null until it is assigned.
     */
    public CompanionResource resource;

    public String contentType;

    public String clickUrl;
}
