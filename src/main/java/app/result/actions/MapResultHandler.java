/*
 * Opens a scanned geographic result in other apps through intents. Action 0 builds a geo: URI from
 * the coordinates plus an optional altitude and query, and action 1 builds a maps directions URL
 * whose domain suffix comes from GoogleDomainHelper. Both are launched through the base class's
 * startIntent.
 */
package app.result.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.utils.GoogleDomainHelper;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;

import java.util.Objects;

public final class MapResultHandler extends BaseResultHandler
{
    public MapResultHandler(Activity activity, ParsedResult parsedResult)
    {
        super(activity, parsedResult, null);
    }

    @Override
    public final void performAction(int i)
    {
        GeoParsedResult georesult = (GeoParsedResult)result;
        switch (i)
        {
        case 0:
        {
            // Throws right away if the result is null, before any URI text is built.
            Objects.requireNonNull(georesult);
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("geo:");
            stringbuilder.append(georesult.getLatitude());
            stringbuilder.append(',');
            stringbuilder.append(georesult.getLongitude());
            // Altitude is appended only when it is positive; zero or negative values are left out.
            if (georesult.getAltitude() > 0.0D)
            {
                stringbuilder.append(',');
                stringbuilder.append(georesult.getAltitude());
            }
            // Example: latitude 40.5, longitude -74.0, altitude 12.0 and query "cafe" give
            // "geo:40.5,-74.0,12.0?cafe"; with altitude 0 and no query, the URI is
            // "geo:40.5,-74.0".
            if (georesult.getQuery() != null)
            {
                stringbuilder.append('?');
                stringbuilder.append(georesult.getQuery());
            }
            startIntent(new Intent("android.intent.action.VIEW", Uri.parse(stringbuilder.toString())));
            break;
        }
        case 1:
        {
            double latitude = georesult.getLatitude();
            double longitude = georesult.getLongitude();
            startIntent(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("http://maps.google.").append(GoogleDomainHelper.getDomain(GoogleDomainHelper.MAPS_DOMAINS, activity)).append("/maps?f=d&daddr=").append(latitude).append(',').append(longitude).toString())));
            break;
        }
        }
    }
}
