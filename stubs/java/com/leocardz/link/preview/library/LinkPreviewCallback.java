// Stand-in for the link-preview library's callback (com.leocardz.link.preview.library, served by
// no registry): onPre before the page is looked at, onPos with what was found.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
