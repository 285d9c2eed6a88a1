package app.scan.util

/**
 * Joins result names for the product screens' analytics events. CacheInterceptor refers to the
 * object where its connectivity check (inlined there) came from.
 */
object ListJoiner {

    @JvmField
    val instance = this

    /** The items in order, separated by [separator]; null items are skipped, null list gives "". */
    @JvmStatic
    fun join(list: List<String?>?, separator: String): String {
        return list?.filterNotNull()?.joinToString(separator) ?: ""
    }
}
