package app.vast.ad;

import java.util.List;

/**
 * The common wrapper for VAST content
 */

public class Creative {

    /**
     * Playback options for this creative, such as whether it is skippable.
     */
    public Options options;

    public List<Extension> extensions;

    public MediaBundle mediaBundle;
}
