/*
 * Holds one shared Moshi instance, built on first use, that reads and writes Date values as RFC
 * 3339 strings.
 */
package qrcode.reader.utils

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.util.Date

object MoshiUtil {

    val moshi: Moshi by lazy {
        Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .build()
    }
}
