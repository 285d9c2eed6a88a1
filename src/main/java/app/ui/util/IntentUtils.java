/*
 * Launches activities from any context and logs the cause on failure, returning false instead of
 * throwing when the launch fails or the url is empty.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.ads.internal.Logger;

public class IntentUtils {
    public static final Logger LOG = new Logger(IntentUtils.class.getSimpleName());

    public static boolean startActivity(Context context, Intent intent) {
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity; the
        // flag is added to the caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(LOG.getTag(), "Unable to start activity for intent", e);
            return false;
        }
    }

    public static boolean openUrl(Context context, String urlString) {
        // TextUtils.isEmpty treats null and "" alike, so both return false before any intent is
        // built.
        if (TextUtils.isEmpty(urlString)) {
            Log.e(LOG.getTag(),"Unable to start activity for null url");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        return startActivity(context, intent);
    }
}
