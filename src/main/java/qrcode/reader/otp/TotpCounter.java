package qrcode.reader.otp;

/**
 * Counts the time steps of RFC 6238: the counter value at time t is (t - T0) / X.
 */
public class TotpCounter {

    /** Length of one time step (X), in seconds. */
    private final long timeStep;

    /** Unix time (T0), in seconds, from which the steps are counted. */
    private final long startTime;

    public TotpCounter(long timeStep) {
        this(timeStep, 0);
    }

    public TotpCounter(long timeStep, long startTime) {
        if (timeStep < 1) {
            throw new IllegalArgumentException("Time step must be positive: " + timeStep);
        }
        this.timeStep = timeStep;
        this.startTime = startTime;
    }

    public long getTimeStep() {
        return timeStep;
    }

    public long getStartTime() {
        return startTime;
    }

    /** The counter value for the given Unix time in seconds. */
    public long getValueAtTime(long time) {
        long timeSinceStart = time - startTime;
        if (timeSinceStart >= 0) {
            return timeSinceStart / timeStep;
        }
        return (timeSinceStart - (timeStep - 1)) / timeStep;
    }

    /** The Unix time in seconds at which the given counter value starts. */
    public long getValueStartTime(long value) {
        return startTime + value * timeStep;
    }
}
