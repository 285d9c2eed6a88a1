package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.verizon.ads.EnvironmentInfo;

import app.ads.internal.Logger;

public class ViewUtils {
    public static final Logger LOG = new Logger(ViewUtils.class.getSimpleName());

    /**
     * -1 means the density has not been read yet; convertPixelsToDips reads it once and reuses it
     * for every later call.
     */
    public static volatile float density = -1f;

    /**
     * Attaches a view to a viewGroup with layout parameters as well as unmounting from any other parent it might be mounted to
     *
     * @param view The view to attach;
     */
    public static void attachView(ViewGroup root_ViewGroup, View view, ViewGroup.LayoutParams layoutParams) {
        // A view may have only one parent, and addView throws if it is still attached elsewhere.
        if (view.getParent() != null) {
            ViewUtils.detachFromParent(view);
        }

        Context viewContext = view.getContext();
        // Re-points a MutableContextWrapper at the new parent's context, so the view uses the
        // context it is now shown in. Other context types are left as they are.
        if (viewContext instanceof MutableContextWrapper) {
            Context contextToSet = root_ViewGroup.getContext();
            if (viewContext != contextToSet) {
                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) viewContext;
                mutableContextWrapper.setBaseContext(contextToSet);
            }
        }

        if (layoutParams != null) {
            root_ViewGroup.addView(view, layoutParams);
        } else {
            root_ViewGroup.addView(view);
        }
    }

    /**
     * Convert dip to physical pixels
     *
     * @param context Context to access resources from
     * @param dip     Integer device independent pixels
     * @return (int) Physical pixels
     */
    public static int dipToPx(Context context, int dip) {
        float dipsAsPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        // Rounds up, so a partial pixel counts as a whole one: 3 dip at density 1.5 is 4.5, which
        // gives 5 px.
        return (int) Math.ceil(dipsAsPx);
    }

    /**
     * Converts a Rect in physical pixels to a Rect in device independent pixels
     *
     * @param context The context
     * @param rect    The Rect in pixels to be converted to dips
     */
    public static void convertPixelsToDips(Context context, Rect rect) {
        if (density == -1) {
            density = new EnvironmentInfo(context).d_3.d.c;
        }
        // Width and height are truncated separately from the origin, and right and bottom are
        // rebuilt from them. With density 2, left 3 and right 8 give left 1 and width 2, so right
        // is 3 and not 8/2 = 4.
        int imageWidth = (int) ((rect.right - rect.left) / density);
        int imageHeight = (int) ((rect.bottom - rect.top) / density);

        rect.left = (int) (rect.left / density);
        rect.top = (int) (rect.top / density);
        rect.right = rect.left + imageWidth;
        rect.bottom = rect.top + imageHeight;

        if (Logger.isLoggable(Log.DEBUG)) {
            String.format("Converted dimensions from pixels to dips: %s", rect.flattenToString());
        }
    }

    /**
     * Find activity by walking up context tree
     *
     * @param view The view to search from
     * @return The activity or {@code null} if the view does not have a context that is or belongs to an Activity.
     */
    public static Activity findActivity(View view) {
        // Walk up the context wrappers to find the nearest activity
        Activity activity = null;
        if (view != null) {
            boolean hasActivity = false;
            Context context = view.getContext();
            // Stops at the first Activity, or when a context is neither an Activity nor a wrapper.
            // A null base context also ends the walk with no result.
            while (!hasActivity && context != null) {
                if (context instanceof Activity) {
                    hasActivity = true;
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    Context baseCtx = ((ContextWrapper) context).getBaseContext();
                    context = baseCtx;
                } else {
                    context = null;
                }
            }
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            String.format("Found activity <%s> for view <%s>", activity, view);
        }
        return activity;
    }

    /**
     * Detaches a view from its current parent regardless of Viewgroup type
     *
     * @param view The view to detach
     */
    public static void detachFromParent(View view) {
        ViewParent oldParent = view.getParent();
        // Only a ViewGroup parent can remove a child. With any other parent type, the view stays
        // attached.
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(view);
        }
    }

    /**
     * Sets the requested orientation on an activity, ignoring an {@link IllegalStateException}.
     *
     * @param activity The activity to setRequestedOrientation on
     */
    public static void setOrientationSafely(final Activity activity, final int orientation) {
        try {
            // If this throws IllegalStateException, the orientation is left unchanged and the
            // caller is not told.
            activity.setRequestedOrientation(orientation);
        } catch (IllegalStateException exception) {
            LOG.getTag();
        }
    }

}
