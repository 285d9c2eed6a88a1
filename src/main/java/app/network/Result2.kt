/*
 * Result of a load: Success with a value, Error with an exception plus optional status (0 by
 * default) and extra, or Loading. toString shows only the data or the exception.
 */
package app.network

sealed class Result2<out R> {
    data class Success<out T>(val data: T) : Result2<T>()
    data class Error(val exception: Exception, val status: Int = 0, val extra: Any? = null) : Result2<Nothing>()
    object Loading : Result2<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            Loading -> "Loading"

        }
    }
}
