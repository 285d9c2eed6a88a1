package app.camera;

import java.util.ArrayList;

import app.scan.DecodeResult;

public class ScanResultHolder {

    /**
     * Static and shared across the process; null until something assigns a list.
     */
    public static ArrayList<DecodeResult> results;
}
