package app.network;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import qrcode.reader.utils.RxEventBus;

import app.analytics.EventTracker;
import app.event.IntegerHolder;

import r.b0.p_2;
import r.q.m0;
import r.w.b.Intrinsics;

import v.Headers;
import v.HttpUrl;
import v.Interceptor;
import v.Request;
import v.RequestBody;
import v.Response;
import v.ResponseBody;
import v.f0.Util;
import v.f0.g.RealInterceptorChain;

/**
 * Rebuilds the request from copies of its parts and sends it on. A 401 is reported on the event
 * bus and logged before the response is mapped.
 */
public final class UnauthorizedInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws UnsupportedEncodingException {
        Response result;
        Intrinsics.f(chain, "chain");
        Request request = ((RealInterceptorChain) chain).f;
        Intrinsics.f(request, "request");
        new LinkedHashMap();
        HttpUrl url = request.b;
        String method = request.c;
        RequestBody body = request.e;
        Map mutableMap;
        // The tags are copied, so the new request does not share the original's map.
        if (request.f_2.isEmpty()) {
            mutableMap = new LinkedHashMap();
        } else {
            Map tags = request.f_2;
            Intrinsics.e(tags, "$this$toMutableMap");
            mutableMap = new LinkedHashMap(tags);
        }
        Headers.Builder headersBuilder = request.d_3.p();
        // This throw happens before the try, so a null url propagates instead of becoming an error
        // response.
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        Headers headers = headersBuilder.d();
        byte[] emptyByteArray = Util.a;
        Intrinsics.f(mutableMap, "$this$toImmutableMap");
        Map immutableMap;
        if (mutableMap.isEmpty()) {
            immutableMap = m0.c();
        } else {
            // The read-only wrapper over a fresh copy keeps later edits to mutableMap out of the
            // request.
            immutableMap = Collections.unmodifiableMap(new LinkedHashMap(mutableMap));
            Intrinsics.b(immutableMap, "Collections.unmodifiableMap(LinkedHashMap(this))");
        }
        Request newRequest = new Request(url, method, headers, body, immutableMap);
        try {
            Response response = ((RealInterceptorChain) chain).proceed(newRequest);
            if (response.e == 401) {
                ApiProvider apiProvider = ApiProvider.instance;
                RxEventBus rxEventBus = ApiProvider.eventBus;
                ResponseBody responseBody = response.h;
                Integer jsonCode = null;
                String bodyText = responseBody != null ? responseBody.f() : null;
                Objects.requireNonNull(apiProvider);
                // A null body text, or one p_2.j accepts, leaves jsonCode null without parsing.
                if ((bodyText == null || p_2.j(bodyText) ? 1 : 0) != 0) {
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
                EventTracker.logEvent(EventTracker.instance, "auth_error_401", null, null, null, null, 30);
            }
            // A 401 still reaches this branch after being reported.
            if (response.e()) {
                ApiProvider apiProvider2 = ApiProvider.instance;
                result = ApiProvider.copyResponse(apiProvider2, response);
            } else {
                ApiProvider apiProvider3 = ApiProvider.instance;
                result = ApiProvider.buildHttpErrorResponse(apiProvider3, response);
            }
            return result;
        } catch (Exception e) {
            // Covers failures in proceed and in the 401 handling alike, using newRequest.
            ApiProvider apiProvider4 = ApiProvider.instance;
            return ApiProvider.buildErrorResponse(apiProvider4, e, newRequest);
        }
    }
}
