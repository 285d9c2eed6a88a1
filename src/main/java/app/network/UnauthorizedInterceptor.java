package app.network;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONObject;

import qrcode.reader.utils.RxEventBus;

import app.analytics.EventTracker;
import app.event.IntegerHolder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Rebuilds the request from copies of its parts and sends it on. A 401 is reported on the event
 * bus and logged before the response is mapped.
 */
public final class UnauthorizedInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response result;
        Request request = chain.request();
        // The copy has the same url, method, headers, body and tags; the tags map is copied, so
        // the new request does not share the original's map.
        Request newRequest = request.newBuilder().build();
        try {
            Response response = chain.proceed(newRequest);
            if (response.code() == 401) {
                RxEventBus rxEventBus = ApiProvider.getEventBus();
                ResponseBody responseBody = response.body();
                Integer jsonCode = null;
                String bodyText = responseBody != null ? responseBody.string() : null;
                // A null or blank body text leaves jsonCode null without parsing.
                if (bodyText == null || bodyText.trim().isEmpty()) {
                    jsonCode = null;
                } else {
                    try {
                        // Invalid JSON, or no integer "code", also leaves jsonCode null.
                        jsonCode = new JSONObject(bodyText).getInt("code");
                    } catch (Exception ignored) {
                    }
                }
                // Posted on every 401, even when jsonCode is null.
                rxEventBus.post(new IntegerHolder(jsonCode));
                EventTracker.logEvent("auth_error_401");
            }
            // A 401 still reaches this branch after being reported.
            if (response.isSuccessful()) {
                result = ApiProvider.copyResponse(response);
            } else {
                result = ApiProvider.buildHttpErrorResponse(response);
            }
            return result;
        } catch (Exception e) {
            // Covers failures in proceed and in the 401 handling alike, using newRequest.
            return ApiProvider.buildErrorResponse(e, newRequest);
        }
    }
}
