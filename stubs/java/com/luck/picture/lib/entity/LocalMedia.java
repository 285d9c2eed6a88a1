// Stand-in for PictureSelector (not on a served registry): one picked picture or video.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /** the content uri (or file path) the user picked */
    public String getPath() {
        return path;
    }

    /** a readable file with the picked picture (the picker copies it into the app's cache) */
    public String getCompressPath() {
        return compressPath;
    }
}
