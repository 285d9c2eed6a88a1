package app.result.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.utils.GoogleDomainHelper;
import j.i.f.o.a.GeoParsedResult;
import j.i.f.o.a.ParsedResult;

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
        // Indices other than 0 and 1 do nothing.
        switch (i)
        {
        case 0:
        {
            Objects.requireNonNull(georesult);
            // Builds a geo URI: latitude 48.85, longitude 2.35, altitude 0 and no query give
            // "geo:48.85,2.35".
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("geo:");
            stringbuilder.append(georesult.latitude);
            stringbuilder.append(',');
            stringbuilder.append(georesult.longitude);
            // Altitude is added only when above zero, so zero or negative values are left out.
            if (georesult.altitude > 0.0D)
            {
                stringbuilder.append(',');
                stringbuilder.append(georesult.altitude);
            }
            if (georesult.query != null)
            {
                stringbuilder.append('?');
                stringbuilder.append(georesult.query);
            }
            startIntent(new Intent("android.intent.action.VIEW", Uri.parse(stringbuilder.toString())));
            break;
        }
        // Opens directions to the point on the maps site, with the domain suffix picked by
        // GoogleDomainHelper for this activity.
        case 1:
        {
            double latitude = georesult.latitude;
            double longitude = georesult.longitude;
            startIntent(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("http://maps.google.").append(GoogleDomainHelper.getDomain(GoogleDomainHelper.MAPS_DOMAINS, activity)).append("/maps?f=d&daddr=").append(latitude).append(',').append(longitude).toString())));
            break;
        }
        }
    }
}
