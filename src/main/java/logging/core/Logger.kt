package logging.core

import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * The app's debug log, written through Timber (nothing is written until a tree is planted) and
 * appended to the journal file in [journal], the folder whose files Settings → Contact zips.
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

    /** The journal folder (WalkieApplication sets it); while null no journal is written. */
    var journal: File? = null

    /** "lj" in the name: the contact zip takes only such files from the folder. */
    private const val JOURNAL_FILE = "app.lj"

    @Synchronized
    private fun write(line: String?) {
        val folder = journal ?: return
        try {
            folder.mkdirs()
            File(folder, JOURNAL_FILE).appendText("$line\n")
        } catch (e: IOException) {
            Timber.w(e)
        }
    }

    @JvmStatic
    fun log(msg: String?) {
        Timber.d(msg)
        write(msg)
    }

    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Timber.tag(tag ?: "").d(msg)
        write("$tag: $msg")
    }

    @JvmStatic
    fun d(msg: String?) {
        Timber.d(msg)
        write(msg)
    }

    @JvmStatic
    fun debug(msg: String?) {
        Timber.d(msg)
        write(msg)
    }

    @JvmStatic
    fun i(msg: String?) {
        Timber.i(msg)
        write(msg)
    }
}
