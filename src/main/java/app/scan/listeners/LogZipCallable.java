/*
 * Collects log files and zips them into one archive for the settings screen, returning the
 * archive's absolute path. It returns an empty string when no archive is made. It takes every file
 * that matches the archiver's default filter in the journal manager's prefix directory, plus two
 * fixed SDK log files under a directory in the app's external files area. The archive gets a
 * random UUID name inside the prefix directory.
 */
package app.scan.listeners;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipOutputStream;

import kotlin.collections.CollectionsKt;

import app.util.backup.ZipArchiver;
import qrcode.reader.ui.main.MainSettingFragment;

public final class LogZipCallable<V> implements Callable {
    public final MainSettingFragment settingFragment;

    public LogZipCallable(MainSettingFragment mainSettingFragment) {
        this.settingFragment = mainSettingFragment;
    }

    @Override
    public Object call() {
        String result = "";
        ArrayList<File> sdkLogs = new ArrayList<>();
        File externalFilesDir = settingFragment.requireContext().getExternalFilesDir("rong_log");
        File zipFile = null;
        String absolutePath;
        if (externalFilesDir != null) {
            absolutePath = externalFilesDir.getAbsolutePath();
        } else {
            absolutePath = null;
        }
        // The two SDK log paths are added without checking that the files exist. Missing ones are
        // skipped later when zipping.
        if (absolutePath != null) {
            sdkLogs.add(new File(absolutePath + "/rong_sdk.log"));
            sdkLogs.add(new File(absolutePath + "/rong_sdk_crash.log"));
        }
        ZipArchiver logFileManager = settingFragment.getJournalManager();
        List<File> extraFiles = CollectionsKt.toList(sdkLogs);
        try {
            File logDir = new File(logFileManager.prefix);
            // If the prefix directory is missing, no archive is made, even when the SDK logs
            // exist.
            if (logDir.exists() && logDir.isDirectory()) {
                File[] files = logDir.listFiles(ZipArchiver.defaultFilter);
                List<File> allFiles;
                if (files != null) {
                    allFiles = new ArrayList<>(Arrays.asList(files));
                } else {
                    allFiles = new ArrayList<>();
                }
                allFiles.addAll(extraFiles);
                // The SDK paths always count here when present, so an archive can still be written
                // with no entries if none of the listed files exist.
                if (allFiles.size() != 0) {
                    File file = new File(logDir, UUID.randomUUID().toString());
                    try (ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(file))) {
                    // 8 is ZipOutputStream.DEFLATED, so entries are compressed.
                    stream.setMethod(8);
                    for (File logFile : allFiles) {
                        if (logFile.exists()) {
                            ZipArchiver.addToZip(stream, logFile, "");
                        }
                    }
                    stream.finish();
                    // zipFile is set only after finish, so a failure while writing leaves the
                    // result as the empty string.
                    zipFile = file;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (zipFile != null) {
            String zipPath = zipFile.getAbsolutePath();
            if (zipPath != null) {
                result = zipPath;
            }
        }
        return result;
    }
}
