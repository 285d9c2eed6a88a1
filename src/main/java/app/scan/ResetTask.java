/*
 * A timer task that clears its owner CodeScanner's scanned flag when it runs.
 */
package app.scan;

import java.util.TimerTask;

public class ResetTask extends TimerTask {
	public final CodeScanner owner;
	public ResetTask(CodeScanner _owner) {super(); owner = _owner; }

	@Override
	public void run() {
		owner.scanned = false;
	}
}
