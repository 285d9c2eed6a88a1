/*
 * Computes time-based one-time codes from an otpauth URI. respondToChallenge reads the base32
 * secret from the URI's query and decodes it with decodeBase32. It then takes a counter either
 * from the current time, through the shared TotpCounter and TotpClock, or from a decimal
 * challenge, and hands key, counter and length to computePin. The counter and clock given at
 * construction are exposed so that a countdown can follow the same time steps as the codes.
 * Unusable input ends in null rather than an exception.
 */
package qrcode.reader.otp;

import android.net.Uri;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238) over HOTP (RFC 4226) with HMAC-SHA1, for otpauth://totp
 * URIs in the Key URI format: otpauth://totp/Label?secret=BASE32SECRET&digits=6&period=30.
 */
public class OtpProvider implements OtpSource {

    public static final int DEFAULT_DIGITS = 6;
    public static final int DEFAULT_PERIOD = 30;
    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private final TotpCounter totpCounter;
    private final TotpClock totpClock;

    public OtpProvider(int period, TotpClock totpClock) {
        this.totpCounter = new TotpCounter(period);
        this.totpClock = totpClock;
    }

    @Override
    public TotpCounter getTotpCounter() {
        return totpCounter;
    }

    @Override
    public TotpClock getTotpClock() {
        return totpClock;
    }

    @Override
    public String respondToChallenge(String uri, int digits, String challenge) {
        if (uri == null) {
            return null;
        }
        String secret;
        try {
            // getQueryParameter throws on a non-hierarchical (opaque) URI, hence the catch.
            secret = Uri.parse(uri).getQueryParameter("secret");
        } catch (RuntimeException e) {
            return null;
        }
        byte[] key = decodeBase32(secret);
        // An empty key is refused here because SecretKeySpec rejects it with an
        // IllegalArgumentException, which computePin's catch does not handle.
        if (key == null || key.length == 0) {
            return null;
        }
        long counter;
        if (challenge == null) {
            // The time in whole seconds goes to the counter, so every call within one time step
            // yields the same counter value and code.
            counter = totpCounter.getValueAtTime(totpClock.nowMillis() / 1000);
        } else {
            try {
                // A challenge must be a decimal counter value; anything else gives null.
                counter = Long.parseLong(challenge);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // A length of 0 or less falls back to 6 digits.
        return computePin(key, counter, digits > 0 ? digits : DEFAULT_DIGITS);
    }

    /**
     * HOTP value of RFC 4226: HMAC-SHA1 over the 8-byte big-endian counter, dynamic truncation,
     * then the low {@code digits} decimal digits, zero-padded.
     */
    public static String computePin(byte[] key, long counter, int digits) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "RAW"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low 4 bits of the last byte pick an offset of 0 to 15. With a 20-byte SHA-1
            // hash, offset + 3 is at most 18, so the read stays in range.
            int offset = hash[hash.length - 1] & 0x0f;
            // Masking the top byte with 0x7f clears the sign bit, giving a non-negative 31-bit
            // value.
            int binary = ((hash[offset] & 0x7f) << 24)
                    | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8)
                    | (hash[offset + 3] & 0xff);
            // For example, digits = 6 gives a modulus of 1,000,000, so 1234567 becomes 234567.
            long modulus = 1;
            for (int i = 0; i < digits; i++) {
                modulus *= 10;
            }
            String pin = Long.toString(binary % modulus);
            // Restores leading zeros lost by toString; for example, 42 with 6 digits becomes
            // "000042".
            StringBuilder padded = new StringBuilder();
            for (int i = pin.length(); i < digits; i++) {
                padded.append('0');
            }
            return padded.append(pin).toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Decodes RFC 4648 base32 (case-insensitive; spaces, dashes and '=' padding ignored). Returns
     * null for a null secret or a character outside the alphabet.
     */
    public static byte[] decodeBase32(String secret) {
        if (secret == null) {
            return null;
        }
        String clean = secret.replace(" ", "").replace("-", "").replace("=", "").toUpperCase(Locale.US);
        // Each character carries 5 bits and partial bytes are dropped, so 16 characters give 80
        // bits, which is 10 bytes.
        ByteBuffer out = ByteBuffer.allocate(clean.length() * 5 / 8);
        int buffer = 0;
        int bitsLeft = 0;
        for (int i = 0; i < clean.length(); i++) {
            int value = BASE32_ALPHABET.indexOf(clean.charAt(i));
            if (value < 0) {
                return null;
            }
            // Bits accumulate at the low end; the int may shift old bits out, but only the newest
            // bits are read.
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                // Emits the oldest 8 unread bits. After two characters (10 bits), one byte is
                // written and 2 bits wait for the next character.
                out.put((byte) (buffer >> (bitsLeft - 8)));
                bitsLeft -= 8;
            }
        }
        return out.array();
    }
}
