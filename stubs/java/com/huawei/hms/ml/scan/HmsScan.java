// Stand-in for Huawei Scan Kit's HmsScan (not served by Maven Central): one decoded code, as the
// app builds and reads it (text, scan type, displayed value, content form).
package com.huawei.hms.ml.scan;

import android.graphics.Point;

public class HmsScan extends HmsScanBase {
    public static final int PURE_TEXT_FORM = 0;
    public static final int ARTICLE_NUMBER_FORM = 1;

    private final String showResult;
    private final int scanTypeForm;

    public HmsScan(String originalValue, int scanType, String showResult, int scanTypeForm,
                   byte[] originValueByte, Point[] cornerPoints, Object details) {
        super(originalValue, scanType);
        this.showResult = showResult;
        this.scanTypeForm = scanTypeForm;
    }

    public String getShowResult() {
        return showResult;
    }

    public int getScanTypeForm() {
        return scanTypeForm;
    }
}
