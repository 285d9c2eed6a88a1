// Stand-in for the analytics SDK `eventlog.sdk` (EventLogger), as far as the app calls it.
// No server is reached: every tracked event is kept in memory, so a test can read what was logged.
package eventlog.sdk.core;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EventLogger {

    /** One tracked event as the app handed it over. */
    public static final class Event {
        public final String name;
        public final String adid;
        public final String pub;
        public final Map<String, Object> ext;
        public final boolean realtime;

        Event(String name, String adid, String pub, Map<String, Object> ext, boolean realtime) {
            this.name = name;
            this.adid = adid;
            this.pub = pub;
            this.ext = ext;
            this.realtime = realtime;
        }

        @Override
        public String toString() {
            return name + "(adid=" + adid + ", pub=" + pub + ", ext=" + ext + ")";
        }
    }

    private static final EventLogger INSTANCE = new EventLogger();

    public boolean enableCloudLog;
    public boolean enableLogSwitch;
    private Application application;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private EventLogger() {
    }

    public static EventLogger getInstance() {
        return INSTANCE;
    }

    public EventLogger init(Application application, String channel) {
        this.application = application;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public void track(String event, String adid, String pub, Map<String, Object> ext, boolean realtime) {
        events.add(new Event(event, adid, pub, ext, realtime));
    }

    private String resumedPage;

    /** The page (screen) in front, set on resume and cleared on pause. */
    public void onPageResume(android.app.Activity activity, String page) {
        resumedPage = page;
    }

    public void onPagePause(String page) {
        if (page != null && page.equals(resumedPage)) {
            resumedPage = null;
        }
    }

    public String getResumedPage() {
        return resumedPage;
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void clearTrackedEvents() {
        events.clear();
    }
}
