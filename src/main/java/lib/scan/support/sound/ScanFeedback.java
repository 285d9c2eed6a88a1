package lib.scan.support.sound;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

/**
 * Beep and vibration after a successful scan, each as the settings ask.
 */
public final class ScanFeedback {
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    public ScanFeedback(Activity activity, boolean playBeep, boolean vibrate) {
        this.activity = activity;
        configure(playBeep, vibrate);
    }

    /**
     * Applies the current settings; the player is prepared only while the beep is on.
     */
    public synchronized void configure(boolean playBeep, boolean vibrate) {
        this.playBeep = playBeep;
        this.vibrate = vibrate;
        if (playBeep && mediaPlayer == null && activity != null) {
            // The volume keys then change the volume of the beep's stream.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = buildMediaPlayer(activity);
        } else if (!playBeep) {
            close();
        }
    }

    public synchronized void play() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        if (vibrate && activity != null) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns null when the sound cannot be loaded; the scan then only vibrates.
     */
    private static MediaPlayer buildMediaPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);
            player.prepare();
            return player;
        } catch (Exception e) {
            player.release();
            return null;
        }
    }
}
