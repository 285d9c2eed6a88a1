/*
 * Tests the OkHttp interceptors by calling intercept directly with a fake chain, so no network is
 * used. Each fake chain's server is a lambda that returns a built response or throws.
 * UnauthorizedInterceptor is expected to wrap non-200 answers in a JSON code body served as 200,
 * and to post one IntegerHolder event on 401. CacheInterceptor is expected to answer failures
 * locally and mark successes as cacheable. The last test sets a system property for the base URL
 * and checks that the request is redirected.
 */
package app.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.event.IntegerHolder
import app.util.TypeUtilsKt
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterceptorsTest {

    /** A chain whose server answers with [answer] (or throws), no network. */
    private class FakeChain(private val answer: (Request) -> Response) : Interceptor.Chain {
        /**
         * A fixed request URL, whose path the base-URL test expects to keep.
         */
        private val request = Request.Builder().url("https://api.service.example/product/1").build()
        override fun request() = request
        override fun proceed(request: Request) = answer(request)
        override fun connection(): Connection? = null
        /**
         * The interceptors tested here are expected never to ask for the call; if one did, the
         * test would fail with this exception.
         */
        override fun call(): Call = throw UnsupportedOperationException()
        override fun connectTimeoutMillis() = 0
        override fun withConnectTimeout(timeout: Int, unit: TimeUnit) = this
        override fun readTimeoutMillis() = 0
        override fun withReadTimeout(timeout: Int, unit: TimeUnit) = this
        override fun writeTimeoutMillis() = 0
        override fun withWriteTimeout(timeout: Int, unit: TimeUnit) = this
    }

    /**
     * An HTTP/1.1 response for the given request, with status, message and a plain body.
     */
    private fun response(request: Request, code: Int, message: String, body: String) = Response.Builder()
        .request(request).protocol(Protocol.HTTP_1_1).code(code).message(message).body(body.toResponseBody()).build()

    @Test
    fun httpErrorsAndFailuresBecomeCodeBodies() {
        TypeUtilsKt.appContext = ApplicationProvider.getApplicationContext()
        val interceptor = UnauthorizedInterceptor()
        // A 404 answer becomes status 200, and its code and message move into the JSON body.
        val notFound = interceptor.intercept(FakeChain { response(it, 404, "Not Found", "") })
        assertEquals(200, notFound.code)
        assertEquals("""{"code": 404, "msg": "Not Found", "data": null}""", notFound.body!!.string())

        val events = ArrayList<Any>()
        // Subscribed before the 401 call, so the event that call posts is caught.
        ApiProvider.eventBus.observe(IntegerHolder::class.java).subscribe { events.add(it) }
        val unauthorized = interceptor.intercept(FakeChain { response(it, 401, "Unauthorized", """{"code": 7}""") })
        // The server's own 401 body is replaced by the code body.
        assertEquals("""{"code": 401, "msg": "Unauthorized", "data": null}""", unauthorized.body!!.string())
        // Exactly one event: the 404 and 200 calls post none.
        assertEquals(1, events.size)

        val ok = interceptor.intercept(FakeChain { response(it, 200, "OK", """{"a":1}""") })
        // A 200 answer keeps the server's body as it was.
        assertEquals("""{"a":1}""", ok.body!!.string())

        // A failing call is answered locally: status 200 with code -1 and the URL-encoded message.
        val failed = CacheInterceptor(ApplicationProvider.getApplicationContext()).intercept(FakeChain { throw IOException("no route") })
        assertEquals(200, failed.code)
        // The space in "no route" is URL-encoded as '+'.
        assertEquals("""{"code": -1, "msg": "no+route", "data": null}""", failed.body!!.string())
        // Robolectric reports a connected network: responses may be cached for five minutes.
        val cached = CacheInterceptor(ApplicationProvider.getApplicationContext()).intercept(FakeChain { response(it, 200, "OK", "x") })
        // 300 seconds is the five minutes.
        assertEquals("public, max-age=300", cached.header("Cache-Control"))
    }

    @Test
    fun baseUrlOverrideRedirectsEveryRequest() {
        TypeUtilsKt.appContext = ApplicationProvider.getApplicationContext()
        // Points every request at a local server for the duration of the test.
        System.setProperty("qrcode.reader.api_base_url", "http://127.0.0.1:8089/")
        try {
            var sent: Request? = null
            ApiProvider.createBaseUrlOverrideInterceptor().intercept(FakeChain { sent = it; response(it, 200, "OK", "") })
            // Only scheme, host and port change; the /product/1 path is kept.
            assertEquals("http://127.0.0.1:8089/product/1", sent!!.url.toString())
        } finally {
            // Cleared in finally, so later tests see the default base URL even if this one fails.
            System.clearProperty("qrcode.reader.api_base_url")
        }
    }
}
