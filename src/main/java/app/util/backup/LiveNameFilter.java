/*
 * Accepts files whose names contain "lj"; ZipArchiver registers it for directories named "live".
 */
package app.util.backup;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

public final class LiveNameFilter implements FilenameFilter {
    public static final LiveNameFilter instance = new LiveNameFilter();

    @Override
    public final boolean accept(final File file, final String name) {
        // touches ZipArchiver so that its filter table is initialized
        Map<String, FilenameFilter> filters = ZipArchiver.filterMap;
        // The check is case-sensitive and substring based, so "Lj" fails while "xljx" passes.
        return name.contains("lj");
    }
}
