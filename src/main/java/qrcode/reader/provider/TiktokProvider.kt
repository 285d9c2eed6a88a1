/*
 * Adds nothing to FileProvider; it only gives it a separate, open class name.
 */
package qrcode.reader.provider

import androidx.core.content.FileProvider

open class TiktokProvider : FileProvider()
