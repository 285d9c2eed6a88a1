/*
 * Forwards each request down the chain and adjusts the caching header of the response. A response
 * that already names Cache-Control is rebuilt from its own fields. Otherwise a Cache-Control value
 * is added, and that value depends on whether the device reports an active, connected network. Any
 * exception along the way, including one from the network call, is turned into a response by
 * ApiProvider.buildErrorResponse instead of propagating.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.scan.util.ListJoiner;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CacheInterceptor implements Interceptor {
    /**
     * Used only to look up the connectivity service for responses that lack a Cache-Control
     * header.
     */
    public final Context context;

    public CacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response result;
        try {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if (response.headers().names().contains("Cache-Control")) {
                // The server already sent caching rules: rebuild the response unchanged
                Request responseRequest = response.request();
                Protocol protocol = response.protocol();
                int code = response.code();
                String message = response.message();
                Handshake handshake = response.handshake();
                Headers.Builder headersBuilder = response.headers().newBuilder();
                ResponseBody body = response.body();
                Response networkResponse = response.networkResponse();
                Response cacheResponse = response.cacheResponse();
                Response priorResponse = response.priorResponse();
                long sentRequestAtMillis = response.sentRequestAtMillis();
                long receivedResponseAtMillis = response.receivedResponseAtMillis();
                // These checks throw IllegalStateException, which the catch below converts into an
                // error response.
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
                Headers headers = headersBuilder.build();
                result = new Response.Builder().request(responseRequest).protocol(protocol).message(message).code(code)
                        .handshake(handshake).headers(headers).body(body).networkResponse(networkResponse)
                        .cacheResponse(cacheResponse).priorResponse(priorResponse)
                        .sentRequestAtMillis(sentRequestAtMillis).receivedResponseAtMillis(receivedResponseAtMillis).build();
            } else {
                ListJoiner networkUtils = ListJoiner.instance;
                Context context = this.context;
                Objects.requireNonNull(networkUtils);
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                Object systemService = context.getSystemService("connectivity");
                ConnectivityManager manager = (ConnectivityManager) (!(systemService instanceof ConnectivityManager)
                        ? null : systemService);
                NetworkInfo activeNetworkInfo;
                boolean connected;
                // A missing manager and a missing active network both count as offline.
                if (manager != null && (activeNetworkInfo = manager.getActiveNetworkInfo()) != null) {
                    connected = activeNetworkInfo.isConnected();
                } else {
                    connected = false;
                }
                if (connected) {
                    Response.Builder onlineBuilder = response.newBuilder();
                    // 300 seconds, so while online the response counts as fresh for five minutes.
                    onlineBuilder.header("Cache-Control", "public, max-age=300");
                    result = onlineBuilder.build();
                } else {
                    Response.Builder offlineBuilder = response.newBuilder();
                    // 2419200 seconds is 28 days, the staleness allowed for cached responses while
                    // offline.
                    offlineBuilder.header("Cache-Control", "public, only-if-cached, max-stale=" + 2419200);
                    result = offlineBuilder.build();
                }
            }
            return result;
        } catch (Exception e) {
            Request failedRequest = chain.request();
            return ApiProvider.buildErrorResponse(e, failedRequest);
        }
    }
}
