package app.event;

/**
 * Has no fields or behaviour; instances carry no state.
 */
public final class Placeholder {
    public Placeholder() {
    }
}
