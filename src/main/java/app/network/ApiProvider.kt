/*
 * Builds and caches the Retrofit clients used for product, location and DNS lookups, all parsing
 * with the shared Moshi instance. It also offers helpers that turn failures into synthetic HTTP
 * 200 responses carrying a JSON error body. getRepository lazily creates the product and location
 * APIs under the object's lock and hands them, with the database, to a new repository. Each
 * client's OkHttp chain includes an interceptor that can redirect requests to an override host
 * read from LocalConfig on every request.
 */
package app.network

import android.content.Context
import app.network.geo.GeoApi
import app.network.geo.GeoUrls
import app.repository.ProductRepository
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.ResponseBody.Companion.toResponseBody
import qrcode.reader.base.WalkieApplication
import qrcode.reader.repository.DefaultWalkieRepository
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.remote.CustomDns
import qrcode.reader.utils.MoshiUtil
import qrcode.reader.utils.RxEventBus
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import timber.log.Timber

object ApiProvider {
    @JvmStatic
    val eventBus = RxEventBus.instance

    @Volatile
    private var saasApi: SaasApi? = null

    @Volatile
    private var locationApi: GeoApi? = null

    @Volatile
    private var dnsApi: DnsApi? = null

    @Volatile
    private var repository: ProductRepository? = null

    fun createMoshiConverterFactory(): Converter.Factory {
        val moshi = MoshiUtil.moshi
        return MoshiConverterFactory.create(moshi)
    }

    @JvmStatic
    fun buildErrorResponse(e: Exception, request: Request): Response {
        // redact() keeps scheme and host but strips credentials, query and fragment and replaces
        // the path with /..., so request details stay out of the log.
        Timber.e(e, "Exception from Http layer. " + request.url.redact())
        // URL-encoding keeps the message from breaking the JSON string: bad "x" becomes
        // bad+%22x%22, and a null message becomes an empty string.
        val errorBody =
                ("""{"code": -1, "msg": "${if (Charset.isSupported("UTF-8")) {
                    URLEncoder.encode(e.message
                            ?: "", "UTF-8")
                } else {
                    URLEncoder.encode(e.message
                            ?: "")
                }}", "data": null}""").toResponseBody()
        // Because the status is 200, callers get an ordinary response and must read the body's
        // code field (-1 here) to notice the failure.
        return Response.Builder()
                .code(200)
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .message("Response.error()")
                .body(errorBody)
                .build()
    }

    @JvmStatic
    fun buildHttpErrorResponse(error: Response): Response {
        Timber.d("Http Error: ${error.request.url.redact()} ${error.code}")

        // Example: a 404 whose message is Not Found becomes {"code": 404, "msg": "Not Found",
        // "data": null}, with the message inserted as it is.
        val errorBody =
                """{"code": ${error.code}, "msg": "${error.message}", "data": null}""".toResponseBody()

        // Closing releases the original body; the rebuilt response keeps the original request,
        // headers and protocol but gets the new body and status.
        error.close()
        return error.newBuilder()
                .code(200)
                .body(errorBody)
                .build()
    }

    @JvmStatic
    fun copyResponse(errorResponse: Response): Response {
        val originBody = errorResponse.body
        // string() reads the whole body into memory and consumes the original stream, so only the
        // rebuilt body can be read afterwards; a null body stays null.
        val body = originBody?.string()
                ?.let { bodyStr ->
                    bodyStr.toResponseBody(originBody.contentType())
                }
        return errorResponse.newBuilder()
                .body(body)
                .build()
    }

    fun getRepository(context: Context): ProductRepository {
        // Each client is created on the first call and reused afterwards; the lock stops two
        // threads from building it at once.
        val saas = synchronized(this) {
            saasApi
                    ?: createSaasApi(context).also { saasApi = it }
        }
        val geoApi = synchronized(this) {
            locationApi
                    ?: createLocationApi().also {
                        locationApi = it
                    }
        }
        val db = QRCodeDatabase.getInstance(context)
        // A new repository object is built on every call; only the API clients and the database
        // instance are shared.
        return DefaultWalkieRepository(saas, geoApi, null, db)
    }

    fun createSaasApi(context: Context): SaasApi {
        val builder = Retrofit.Builder().apply {
            // The debug flag is read only when the client is built, so a cached client keeps its
            // base URL even if the flag changes later.
            baseUrl(if (LocalConfig.isDebugMode) ApiUrls.devBaseUrl else ApiUrls.baseUrl)

            val okhttpClientBuilder = OkHttpClient.Builder().apply {
                // 设置客户端最多同时执行多少个请求
                val dispatcher = Dispatcher().apply {
                    maxRequests = 128
                    // 设置每个主机最多同时执行多少个请求（此值代表scheme+hostname+port都相同的，非hostname相同即可）
                    maxRequestsPerHost = 10
                }
                dispatcher(dispatcher)
                dns(CustomDns())
                // 连接超时时间
                connectTimeout(20, TimeUnit.SECONDS)
                // 读取超时时间
                readTimeout(30, TimeUnit.SECONDS)
                // 写入超时时间
                writeTimeout(30, TimeUnit.SECONDS)

                // OkHttp runs application interceptors in the order added, so cache handling comes
                // first and the base URL override runs last before the request leaves.
                addInterceptor(CacheInterceptor(context))
                addInterceptor(UnauthorizedInterceptor())
                // Every call to createLoggingInterceptor in this object passes false, so these
                // clients log no traffic.
                addInterceptor(ApiProvider.createLoggingInterceptor(false))
                addInterceptor(createBaseUrlOverrideInterceptor())
                // the application context must be a WalkieApplication
                val application = context.applicationContext as WalkieApplication
            }

            client(okhttpClientBuilder.build())
            addConverterFactory(createMoshiConverterFactory())
            // call adapter factory
            addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        }

        return builder.build().create(SaasApi::class.java)
    }

    fun createLocationApi(): GeoApi {
        val builder = Retrofit.Builder().apply {
            baseUrl(GeoUrls.baseUrl)
            // A plain client with OkHttp's default timeouts and system DNS; only the base URL override.
            client(OkHttpClient.Builder().addInterceptor(createBaseUrlOverrideInterceptor()).build())
            addConverterFactory(createMoshiConverterFactory())
            // call adapter factory
            addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        }

        return builder.build().create(GeoApi::class.java)
    }

    fun createDnsApi(context: Context): DnsApi {
        val builder = Retrofit.Builder().apply {
            baseUrl(DnsConfig.baseUrl)
            // Uses the system DNS, OkHttp's default dispatcher and timeouts, and no call adapter
            // factory, so DnsApi relies on Retrofit's own suspend support.
            val okhttpClientBuilder = OkHttpClient.Builder().apply {
                addInterceptor(CacheInterceptor(context))
                addInterceptor(ApiProvider.createLoggingInterceptor(false))
                addInterceptor(createBaseUrlOverrideInterceptor())
                // the application context must be a WalkieApplication
                val application = context.applicationContext as WalkieApplication
            }

            client(okhttpClientBuilder.build())
            addConverterFactory(ApiProvider.createMoshiConverterFactory())
        }

        return builder.build().create(DnsApi::class.java)
    }

    /**
     * The DNS client CustomDns asks when the system resolver fails; built once.
     */
    fun getDnsApi(context: Context): DnsApi {
        return synchronized(this) {
            // The same lock as getRepository guards this cache, so the DNS client is built once
            // per process.
            dnsApi ?: createDnsApi(context).also { dnsApi = it }
        }
    }

    // request/response logging: request line and status when isDev, else nothing
    fun createLoggingInterceptor(isDev: Boolean): Interceptor =
            HttpLoggingInterceptor().apply {
                level = if (isDev) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
            }

    /**
     * When LocalConfig.apiBaseUrlOverride is set (e.g. a local stub server), every request goes to
     * its scheme, host and port instead, with path and query kept; otherwise requests pass as built.
     */
    fun createBaseUrlOverrideInterceptor(): Interceptor = Interceptor { chain ->
        val base = LocalConfig.apiBaseUrlOverride?.toHttpUrlOrNull()
        // An override that does not parse as an http or https URL becomes null, so requests pass
        // unchanged.
        val request = chain.request()
        if (base == null) {
            chain.proceed(request)
        } else {
            val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

}
