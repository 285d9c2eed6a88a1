/*
 * Holds one AdResponse session in a final field set at construction.
 */
package app.ads.internal;

public class AdRequestHolder {
    public final AdResponse session;

    public AdRequestHolder(AdResponse session) {
        this.session = session;
    }
}
