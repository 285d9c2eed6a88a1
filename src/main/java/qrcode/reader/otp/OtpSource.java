package qrcode.reader.otp;

/**
 * A source of one-time passwords for otpauth:// URIs.
 */
public interface OtpSource {

    /**
     * Returns the current code for the otpauth URI, or null when the URI carries no usable secret.
     *
     * @param uri       an otpauth://totp/... URI with a base32 {@code secret} parameter
     * @param digits    code length; 0 means the default of 6
     * @param challenge null for a time-based code
     */
    String respondToChallenge(String uri, int digits, String challenge);

    TotpCounter getTotpCounter();

    TotpClock getTotpClock();
}
