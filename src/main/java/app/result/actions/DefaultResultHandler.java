package app.result.actions;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handler for the result types whose actions live on their result screens (text, URL, Wi-Fi, ...):
 * the scanner only reads its parsed result and display text, so no action index does anything here.
 */
public final class DefaultResultHandler extends BaseResultHandler
{
    public DefaultResultHandler(Activity activity, ParsedResult parsedResult, Result rawResult)
    {
        super(activity, parsedResult, rawResult);
    }

    @Override
    public void performAction(int index)
    {
        // No type-specific actions: the result screens offer copy, share and open themselves.
    }
}
