/*
 * Accepts a name only when it equals a key of ZipArchiver.filterMap; ZipArchiver keeps it as
 * defaultFilter.
 */
package app.util.backup;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class RegisteredNameFilter implements FilenameFilter {
    public static final RegisteredNameFilter instance = new RegisteredNameFilter();

    @Override
    public final boolean accept(final File file, final String name) {
        boolean accepted = false;
        // With the one key "live", only that exact name passes; an empty map accepts nothing.
        for (String key : ZipArchiver.filterMap.keySet()) {
            accepted = TextUtils.equals(key, name);
            if (accepted) {
                break;
            }
        }
        return accepted;
    }
}
