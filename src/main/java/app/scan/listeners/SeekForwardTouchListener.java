/*
 * Steps the zoom seekBar up by 10 progress units on every touch event the view receives, and
 * consumes the event.
 */
package app.scan.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;

public final class SeekForwardTouchListener implements View.OnTouchListener {
    public final ScannerFragment scannerFragment;

    public SeekForwardTouchListener(ScannerFragment scannerFragment) {
        this.scannerFragment = scannerFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        SeekBar seekBar = (SeekBar) this.scannerFragment.findCachedView(R.id.seekBar);
        SeekBar seekBar2 = (SeekBar) this.scannerFragment.findCachedView(R.id.seekBar);
        // Each touch event of a gesture (down, any moves, up) steps again, so one tap can step
        // more than once; SeekBar clamps at its maximum.
        seekBar.setProgress(seekBar2.getProgress() + 10);
        return true;
    }
}
