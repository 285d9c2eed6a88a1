/*
 * Wraps a product of type R with a status code and message.
 */
package qrcode.reader.repository.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Response<R>(
    val status: Int = 1,
    val status_verbose: String = "",
    val product: R
)
