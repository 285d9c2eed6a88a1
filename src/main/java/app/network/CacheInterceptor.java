package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.scan.util.ListJoiner;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import okhttp3.Handshake;
import okhttp3.Protocol;

import r.w.b.Intrinsics;

import v.Headers;
import v.Interceptor;
import v.Request;
import v.Response;
import v.ResponseBody;
import v.f0.f.Exchange;
import v.f0.g.RealInterceptorChain;

/**
 * Adds a Cache-Control header to responses that lack one, chosen by connectivity. Any exception
 * becomes an error response instead of being thrown.
 */
public final class CacheInterceptor implements Interceptor {
    public final Context context;

    public CacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws UnsupportedEncodingException {
        Response result;
        Intrinsics.f(chain, "chain");
        try {
            Request request = ((RealInterceptorChain) chain).f;
            Response response = ((RealInterceptorChain) chain).proceed(request);
            if (response.g.f().contains("Cache-Control")) {
                Intrinsics.f(response, "response");
                // The server already sent caching rules: rebuild the response unchanged
                Request responseRequest = response.b;
                Protocol protocol = response.c;
                int code = response.e;
                String message = response.d_3;
                Handshake handshake = response.f;
                Headers.Builder headersBuilder = response.g.p();
                ResponseBody body = response.h;
                Response networkResponse = response.i;
                Response cacheResponse = response.j_3;
                Response priorResponse = response.k;
                long sentRequestAtMillis = response.l;
                long receivedResponseAtMillis = response.m;
                Exchange exchange = response.n;
                // These checks throw on a negative code or a missing request, protocol or message.
                // The catch below turns that into an error response.
                if (code < 0) {
                    throw new IllegalStateException("code < 0: " + code);
                }
                if (responseRequest == null) {
                    throw new IllegalStateException("request == null");
                }
                if (protocol == null) {
                    throw new IllegalStateException("protocol == null");
                }
                if (message == null) {
                    throw new IllegalStateException("message == null");
                }
                Headers headers = headersBuilder.d();
                result = new Response(responseRequest, protocol, message, code, handshake, headers, body,
                        networkResponse, cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis,
                        exchange);
            } else {
                ListJoiner networkUtils = ListJoiner.instance;
                Context context = this.context;
                Objects.requireNonNull(networkUtils);
                Intrinsics.e(context, "context");
                // A missing service, or one of another type, yields null, which counts as offline.
                Object systemService = context.getSystemService("connectivity");
                ConnectivityManager manager = (ConnectivityManager) (!(systemService instanceof ConnectivityManager)
                        ? null : systemService);
                NetworkInfo activeNetworkInfo;
                boolean connected;
                // No active network also counts as offline.
                if (manager != null && (activeNetworkInfo = manager.getActiveNetworkInfo()) != null) {
                    connected = activeNetworkInfo.isConnected();
                } else {
                    connected = false;
                }
                if (connected) {
                    Response.Builder onlineBuilder = new Response.Builder(response);
                    // Online: caches may reuse the response for 300 seconds, which is 5 minutes.
                    onlineBuilder.d("Cache-Control", "public, max-age=300");
                    result = onlineBuilder.a();
                } else {
                    Response.Builder offlineBuilder = new Response.Builder(response);
                    // Offline: 2419200 seconds of max-stale is 28 days (2419200 / 86400).
                    offlineBuilder.d("Cache-Control", "public, only-if-cached, max-stale=" + 2419200);
                    result = offlineBuilder.a();
                }
            }
            return result;
        } catch (Exception e) {
            // Built for the request taken from the chain, whether proceed or header rewriting
            // failed.
            Request failedRequest = ((RealInterceptorChain) chain).f;
            ApiProvider apiProvider = ApiProvider.instance;
            return ApiProvider.buildErrorResponse(apiProvider, e, failedRequest);
        }
    }
}
