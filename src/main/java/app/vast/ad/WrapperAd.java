/*
 * Adds the adTagUri field to Ad and, in toString, appends it after Ad's own text.
 */
package app.vast.ad;

/**
 * A {@code <Wrapper>} VAST tag.
 */
public class WrapperAd extends Ad {

    public String adTagUri;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder()
                .append("WrapperAd:[")
                .append(super.toString())
                .append("adTagURI:").append(adTagUri)
                .append(";")
                .append("]");
        return builder.toString();
    }
}
