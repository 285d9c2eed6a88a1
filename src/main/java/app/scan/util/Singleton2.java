/*
 * Holds one eager instance of a class with no state or behavior.
 */
package app.scan.util;

public final class Singleton2 {

    public static final Singleton2 instance = new Singleton2();

    private Singleton2() {
    }
}
