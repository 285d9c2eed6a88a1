package app.vast.ad;

/**
 * Per-creative options. The value of skippable is false until it is set.
 */
public class Options {

    public boolean skippable;

}
