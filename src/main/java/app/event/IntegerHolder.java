/*
 * Accepts an Integer in its constructor but keeps no field or state.
 */
package app.event;

public final class IntegerHolder {
    public IntegerHolder(Integer value) {
    }
}
