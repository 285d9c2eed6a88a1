/*
 * Looks up a scanned product code in other apps. performAction first gets a product id from the
 * parsed result and then picks one of three lookups by index: a product search web page, a
 * WEB_SEARCH intent, or the shopping intent built by the base class. Only product and expanded
 * product results are accepted.
 */
package app.result.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.utils.GoogleDomainHelper;
import com.google.zxing.Result;
import com.google.zxing.client.result.ExpandedProductParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;

public final class SearchResultHandler extends BaseResultHandler
{
    public SearchResultHandler(Activity activity, ParsedResult parsedResult, Result scanResult)
    {
        super(activity, parsedResult, scanResult);
    }

    @Override
    public final void performAction(int i)
    {
        // The product id is resolved before the switch, so an unsupported result type throws even
        // for an index no case handles.
        ParsedResult parsedResult = result;
        String productId;
        if (parsedResult instanceof ProductParsedResult)
        {
            // Plain product results use the normalized id; expanded product results use the raw
            // scanned text.
            productId = ((ProductParsedResult)parsedResult).getNormalizedProductID();
        }
        else
        {
            if (!(parsedResult instanceof ExpandedProductParsedResult))
            {
                throw new IllegalArgumentException(parsedResult.getClass().toString());
            }
            productId = ((ExpandedProductParsedResult)parsedResult).getRawText();
        }
        switch (i)
        {
        case 0:
            startIntent(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("http://www.google.").append(GoogleDomainHelper.getDomain(GoogleDomainHelper.PRODUCT_DOMAINS, activity)).append("/m/products?q=").append(productId).append("&source=zxing").toString())));
            break;
        case 1:
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            // The id goes in the "query" extra read by apps that handle WEB_SEARCH.
            intent.putExtra("query", productId);
            startIntent(intent);
            break;
        case 2:
            // Launched through startIntentSafely, unlike the other two cases, which use
            // startIntent.
            startIntentSafely(buildShoppingIntent(productId));
            break;
        }
    }
}
