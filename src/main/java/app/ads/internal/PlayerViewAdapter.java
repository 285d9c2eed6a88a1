/*
 * A VideoPlayer.PlayerListener built from a VideoPlayerView, holding no state.
 */
package app.ads.internal;

import com.verizon.ads.VideoPlayerView;

public class PlayerViewAdapter implements VideoPlayer.PlayerListener {

    public PlayerViewAdapter(VideoPlayerView videoPlayerView) {
    }

}
