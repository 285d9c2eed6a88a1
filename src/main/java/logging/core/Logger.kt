package logging.core

import timber.log.Timber

/**
 * The app's debug log, written through Timber (nothing is written until a tree is planted).
 * [tree], [instance], [root] and [Logger] are this same object, for the forms the callers use.
 */
object Logger {
    @JvmField
    val tree = this

    @JvmField
    val instance = this

    @JvmField
    val root = this

    @JvmField
    val Logger = this

    @JvmStatic
    fun log(msg: String?) {
        Timber.d(msg)
    }

    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Timber.tag(tag ?: "").d(msg)
    }

    @JvmStatic
    fun d(msg: String?) {
        Timber.d(msg)
    }

    @JvmStatic
    fun debug(msg: String?) {
        Timber.d(msg)
    }

    @JvmStatic
    fun i(msg: String?) {
        Timber.i(msg)
    }
}
