/*
 * Turns link text into an android.net.Uri in two guarded stages: the first parse reads the scheme
 * and host, and the second rewrites the text with an http prefix or with a lowercased scheme and
 * host.
 */
package app.links.uri

import android.net.Uri
import java.util.Locale
import java.util.regex.Pattern

object LinkUriParser {
	
	private val schemeRegex = Pattern.compile("[a-zA-Z][a-zA-Z0-9+-.]+:")
	private val hostRegex = Pattern.compile("([a-zA-Z0-9\\-]+\\.){1,6}[a-zA-Z]{2,}(:\\d{1,5})?(/|\\?|$)")
	
	fun parseLink(link: String?): Uri {
		var fixedLink: String? = link?.trim()
		var scheme: String? = null
		var host: String? = null
		var hasHttp: Boolean
		try {
			if (fixedLink?.startsWith("URL:", ignoreCase = true) == true) {
				// Keeps everything after the first colon, so "url:a.b/c" becomes "a.b/c".
				fixedLink = fixedLink.substring(fixedLink.indexOf(":") + 1)
			}
			val uri = Uri.parse(fixedLink)
			scheme = uri.scheme
			host = uri.host
			hasHttp = scheme == null || scheme.isEmpty()
		} catch (t: Throwable) {
			// If the first stage throws, the trimmed text is parsed without changes, and a null
			// link gives an empty-string Uri.
			return Uri.parse(fixedLink ?: "")
		}
		try {
			if (hasHttp) {
				fixedLink = "http://$fixedLink"
			} else if (scheme != null && fixedLink != null) {
				fixedLink = fixedLink.replaceFirst(scheme, scheme.lowercase(Locale.getDefault()))
			}
			if (host != null) {
				if (fixedLink != null) fixedLink = fixedLink.replaceFirst(host, host.lowercase(Locale.getDefault()))
			}
			val uri = Uri.parse(fixedLink)
			return uri
		} catch (t: Throwable) {
			// fall back to parsing the link as it is
		}
		return Uri.parse(fixedLink)
	}

}
