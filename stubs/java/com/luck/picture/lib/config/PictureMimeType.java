// Stand-in for PictureSelector (not on a served registry): the media kinds the picker offers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** the MIME pattern of a media kind */
    public static String mimeOf(int chooseMode) {
        return chooseMode == ofVideo() ? "video/*" : "image/*";
    }
}
