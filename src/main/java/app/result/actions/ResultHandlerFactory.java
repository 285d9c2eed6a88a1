package app.result.actions;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TextParsedResult;

/** Parses a scan and picks the handler for its type. */
public final class ResultHandlerFactory
{
    private ResultHandlerFactory()
    {
    }

    /** Never null: a missing scan is handled as empty text. */
    public static BaseResultHandler create(Activity activity, Result rawResult)
    {
        ParsedResult parsed = rawResult == null ? new TextParsedResult("", null) : ResultParser.parseResult(rawResult);
        switch (parsed.getType())
        {
        case EMAIL_ADDRESS:
            return new ContactResultHandler(activity, parsed);
        case GEO:
            return new MapResultHandler(activity, parsed);
        case PRODUCT:
            return new SearchResultHandler(activity, parsed, rawResult);
        default:
            return new DefaultResultHandler(activity, parsed, rawResult);
        }
    }
}
