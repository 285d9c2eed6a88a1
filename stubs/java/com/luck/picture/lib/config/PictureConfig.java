// Stand-in for PictureSelector (com.github.LuckSiege.PictureSelector 2.x, not on a served registry):
// the selection modes the app passes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
