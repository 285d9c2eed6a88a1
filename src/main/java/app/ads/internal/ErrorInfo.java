package app.ads.internal;

/**
 * A publicly accessible information wrapper for all error metadata.
 *
 *
 */
public final class ErrorInfo {

    /**
     * Origin of the error. Usually holds a class or component name.
     */
    public final String who;

    /**
     * A descriptive text corresponding to the event that caused the error.
     */
    public final String description;

    /**
     * A numeric value corresponding to the error.
     */
    public final int errorCode;

    /**
     * Constructor.
     *
     * @param who         origin of the error.
     * @param description descriptive text.
     * @param errorCode   numeric error code.
     */
    public ErrorInfo(String who, String description, int errorCode) {
        // All fields are final and stored as given; who and description may be null.
        this.who = who;
        this.description = description;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null field prints as 'null' while the code
        // prints bare.
        final StringBuilder sb = new StringBuilder("ErrorInfo{");
        sb.append("who='").append(who).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", errorCode=").append(errorCode);
        sb.append('}');
        return sb.toString();
    }
}
