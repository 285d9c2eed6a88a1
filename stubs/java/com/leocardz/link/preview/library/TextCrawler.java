// Stand-in for the link-preview library's crawler (com.leocardz.link.preview.library, served by no
// registry). This build has no page crawler and reaches no network: every preview is answered as
// empty (isNull = true), which the result screens handle by hiding the preview card.
package com.leocardz.link.preview.library;

public class TextCrawler {
    private boolean cancelled;

    public void makePreview(LinkPreviewCallback callback, String url) {
        cancelled = false;
        callback.onPre();
        SourceContent content = new SourceContent();
        content.setUrl(url == null ? "" : url);
        if (!cancelled) {
            callback.onPos(content, true);
        }
    }

    /** The address as shown under a preview: without scheme, "www." and a trailing slash. */
    public String displayUrl(String url) {
        if (url == null) return "";
        String shown = url.replaceFirst("(?i)^[a-z][a-z0-9+.-]*://", "").replaceFirst("(?i)^www\\.", "");
        return shown.endsWith("/") ? shown.substring(0, shown.length() - 1) : shown;
    }

    public void cancel() {
        cancelled = true;
    }
}
