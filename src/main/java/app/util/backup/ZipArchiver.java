/*
 * Writes files, and directories whose names have a registered filter, into a ZipOutputStream.
 * addToZip recurses into such a directory with its name appended to the entry prefix and writes
 * each accepted file as one entry.
 */
package app.util.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {

    public static final Map<String, FilenameFilter> filterMap;

    public static final FilenameFilter defaultFilter;

    static {
        filterMap = new HashMap<>();

        filterMap.put("live", LiveNameFilter.instance);

        defaultFilter = RegisteredNameFilter.instance;
    }

    public String prefix;

    public ZipArchiver(final String prefix) {
        this.prefix = prefix;
    }

    // Directories are only descended into when a filter is registered for their name.
    public static void addToZip(final ZipOutputStream zipOutputStream, final File file, final String string) throws IOException {
        FileInputStream fis = null;
        try {
            // A directory with no registered filter, or whose filtered listing is null or empty,
            // adds nothing, not even an entry of its own; e.g. directory "live" under prefix ""
            // adds "live/a_lj.txt".
            if (file.isDirectory()) {
                FilenameFilter filter = filterMap.get(file.getName());
                if (filter != null) {
                    File[] files = file.listFiles(filter);
                    if (files == null || files.length == 0) {
                        return;
                    }
                    for (int i = 0; i < files.length; i++) {
                        addToZip(zipOutputStream, files[i], string + file.getName() + "/");
                    }
                }
            } else {
                // Files are copied in 8 KB chunks into a single entry named prefix plus file name.
                byte[] buffer = new byte[8192];
                fis = new FileInputStream(file);
                zipOutputStream.putNextEntry(new ZipEntry(string + file.getName()));
                while (true) {
                    int length = fis.read(buffer);
                    if (length == -1) {
                        break;
                    }
                    zipOutputStream.write(buffer, 0, length);
                }
                zipOutputStream.closeEntry();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
