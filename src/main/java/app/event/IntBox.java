/*
 * Holds one immutable int, which is zero when built with no argument.
 */
package app.event;

public final class IntBox {
    public final int value;

    public IntBox() {
        this.value = 0;
    }

    public IntBox(int value) {
        this.value = value;
    }
}
