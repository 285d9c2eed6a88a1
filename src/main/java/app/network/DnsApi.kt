/*
 * Retrofit interface that resolves a host name through GET resolve?name=host.
 */
package app.network

import qrcode.reader.repository.remote.IpResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface DnsApi {
    @GET("resolve")
    suspend fun resolveHost(@Query("name") name: String): IpResponse

    companion object {}
}
