package app.ads.internal;

import android.net.Uri;
import android.os.Parcelable;
import android.view.AbsSavedState;
import android.view.SurfaceView;

/**
 * Playback contract for ad video; as an AdComponent it can be returned by
 * ComponentRegistry.create.
 */
public interface VideoPlayer extends AdComponent {


    void release();

    /**
     * Creates the saved instance state for the given parcelable.
     *
     * @return android.view.AbsSavedState
     */
    AbsSavedState createSavedState(Parcelable parcel);

    /**
     * Stops playback.
     */
    void stop();

    /**
     * Sets the data source
     * @param source android.net.Uri
     */
    void setSource(Uri source);
    /**
     * Prepares this player instance for playback.
     */
    void prepare();

    /**
     * Gets the duration of the media in milliseconds (ms).
     * @return the duration in milliseconds
     */
    int getDuration();

    /**
     * Gets the current playback position in milliseconds (ms).
     * @return the current playback position in milliseconds (ms)
     */
    int getCurrentPosition();

    /**
     * Gets the current video player state
     * @return the player state
     */
    int getState();

    /**
     * Sets the volume for this player.
     * @param volume Volume scalar between 0.0 and 1.0
     */
    void setVolume(float volume);

    /**
     * Returns the current relative volume for this player.
     * @return the volume for this player
     */
    float getVolume();

    /**
     * Restore state from the provided saved instance state
     *
     * @param instanceState saved instance state
     */
    void restoreState(AbsSavedState instanceState);

    /**
     * Set the SurfaceView for video playback.
     *
     * @param surfaceView - SurfaceView to use as the playback display
     */
    void setDisplay(SurfaceView surfaceView);

    /**
     * Register a callback for this player.
     * @param listener - the callback
     */
    void setListener(PlayerListener listener);

    /**
     * Callback interface for this player.
     */
    interface PlayerListener { }

    /**
     * Buffer progress as a percentage, alongside the millisecond values from getDuration and
     * getCurrentPosition.
     */
    int getBufferPercent();

    void pause();

    void play();

    void reset();
}
