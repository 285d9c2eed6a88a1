/*
 * Resolves host names for OkHttp in up to three stages: the system resolver, then a lookup through
 * the DNS API from ApiProvider, then a per-host address list read from the remote config key
 * dns_config. A stage runs only when the one before it throws UnknownHostException; other
 * exceptions pass straight through. Both fallback stages turn dotted address strings into
 * InetAddress objects through ipToBytes.
 */
package qrcode.reader.repository.remote

import app.analytics.RemoteConfigHelper
import app.network.ApiProvider
import com.squareup.moshi.Types
import java.net.InetAddress
import java.net.UnknownHostException
import app.util.TypeUtilsKt
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import qrcode.reader.utils.MoshiUtil
import timber.log.Timber

class CustomDns : Dns {

    // Falls back from the system resolver to Google DNS, then to addresses from remote config.
    override fun lookup(hostname: String): List<InetAddress> {

        return try {
            Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            try {
                lookupByGoogleDns(hostname)
            } catch (e: UnknownHostException) {
                val json = RemoteConfigHelper.remoteConfig.getString("dns_config")

                // A parse failure is logged and treated like a missing entry, so the lookup still
                // ends in UnknownHostException rather than a JSON error.
                val data = try {
                    MoshiUtil.moshi.adapter<Map<String, List<String>>>(
                        Types.newParameterizedType(Map::class.java, String::class.java, List::class.java)
                    ).fromJson(json) as Map<String, List<String>>
                } catch (e: Exception) {
                    Timber.e(e, "Failed to parse dns_config.")
                    null
                }

                val remoteLookup = data?.get(hostname)
                // A null map, an unknown host and an empty list all end here.
                if (remoteLookup.isNullOrEmpty()) {
                    throw UnknownHostException("Broken remote config lookup of $hostname")
                }
                remoteLookup.map {
                    InetAddress.getByAddress(ipToBytes(it))
                }
            }
        }
    }

    fun ipToBytes(ip: String): ByteArray {
        return ip.split(".").map { it.toInt().toByte() }.toByteArray()
    }

    fun lookupByGoogleDns(hostname: String): List<InetAddress> {
        val dnsApi = ApiProvider.getDnsApi(TypeUtilsKt.getAppContext())

        // runBlocking holds the calling thread until the API call returns, since lookup must
        // return synchronously.
        val ipList = runBlocking {
            val data = dnsApi.resolveHost(hostname).answer
            // A null answer list makes ipList null, which the empty check below also rejects; only
            // entries whose type equals 1 are kept.
            val ips = data?.toMutableList()
                ?.filter { it.type == 1 }
                ?.mapNotNull { it.data }

            ips
        }
        if (ipList.isNullOrEmpty()) {
            throw UnknownHostException("Broken Google dns lookup of $hostname")
        }
        return ipList.map { InetAddress.getByAddress(ipToBytes(it)) }
    }
}
