package app.result.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * Handler for the result types without a handler of their own (text, URL, phone, Wi-Fi, ...).
 * Action 0 does what the text screen's main button does for the type: a URL opens, a phone number
 * goes to the dialer, anything else is searched on the web. Other indices do nothing.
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
        if (index != 0)
        {
            return;
        }
        if (result instanceof URIParsedResult)
        {
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI())));
        }
        else if (result instanceof TelParsedResult)
        {
            startIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI())));
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra("query", getDisplayText().toString());
            startIntent(intent);
        }
    }
}
