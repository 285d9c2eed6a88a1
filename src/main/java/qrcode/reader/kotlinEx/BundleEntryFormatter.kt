/*
 * Formats one Bundle key as key=value text, for example a key "id" holding 5 gives "id=5".
 */
package qrcode.reader.kotlinEx

import android.os.Bundle

class BundleEntryFormatter(private val bundle: Bundle) : (String) -> CharSequence {
    override fun invoke(key: String) = "$key=${bundle.get(key)}"
}
