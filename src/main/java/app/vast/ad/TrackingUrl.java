/*
 * Pairs a tracking URL with a name and fires batches of such URLs in the background. fireUrls
 * wraps raw strings under one event name and hands them to fireAll, which schedules one executor
 * task that pings each usable URL in list order. A static counter tracks batches that are
 * scheduled but not yet finished.
 */
package app.vast.ad;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.internal.Logger;
import app.ads.internal.utils.NetworkUtils;
import app.ads.internal.utils.StringUtils;
import app.ads.internal.utils.ThreadUtils;

public class TrackingUrl {
    public static final Logger log = new Logger(TrackingUrl.class.getSimpleName());

    /**
     * Shared by all callers: fireAll raises it before scheduling and the task lowers it after its
     * last ping, so two pending batches read 2.
     */
    public static AtomicInteger activeTaskCount = new AtomicInteger(0);
    public final String name;
    public final String url;

    public TrackingUrl(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public static void fireAll(final List<TrackingUrl> list) {
        // An empty list schedules nothing and leaves the counter unchanged; a null list throws
        // NullPointerException here.
        if (!list.isEmpty()) {
            // increment active task count.
            activeTaskCount.incrementAndGet();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (TrackingUrl trackingUrl : list) {
                        // Null entries, and entries whose url StringUtils.isEmpty rejects, are
                        // skipped without stopping the rest of the batch.
                        if (trackingUrl != null && !StringUtils.isEmpty(trackingUrl.url)) {
                            if (Logger.isLoggable(Log.DEBUG)) {
                                trackingUrl.toString();
                            }
                            NetworkUtils.ping(trackingUrl.url);
                        }
                    }
                    activeTaskCount.decrementAndGet();
                }
            };
            try {
                ThreadUtils.executor.execute(runnable);
            } catch (Throwable e) {
                // the URLs are not fired if the task cannot be scheduled
            }
        }
    }

    public static void fireUrls(List<String> list, String event) {
        if (list != null) {
            if (!list.isEmpty()) {
                // Example: calling fireUrls with three non-empty URLs and event "start" builds
                // three TrackingUrl objects named "start" and schedules one task.
                List<TrackingUrl> trackingUrlList = new ArrayList<TrackingUrl>();
                for (String url : list) {
                    if (!StringUtils.isEmpty(url)) {
                        trackingUrlList.add(new TrackingUrl(event, url));
                    }
                }
                fireAll(trackingUrlList);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TrackingUrl)) {
            return false;
        }

        TrackingUrl that = (TrackingUrl) obj;
        // Both fields must be non-null, because equals and hashCode dereference them directly.
        return this.name.equals(that.name) && this.url.equals(that.url);
    }

    @Override
    public int hashCode() {
        int result = url.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
