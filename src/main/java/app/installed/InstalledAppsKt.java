package app.installed;

import android.os.Bundle;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class InstalledAppsKt {
    /**
     * The fragment gets its tab index under "index" and the tab kind under "installed".
     */
    public static final InstalledAppsFragment createFragment(int tabIndex, boolean installed) {
        InstalledAppsFragment installedAppsFragment = new InstalledAppsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("index", tabIndex);
        arguments.putBoolean("installed", installed);
        installedAppsFragment.setArguments(arguments);
        return installedAppsFragment;
    }

    /**
     * Build the query condition of the cursor to be shown based on the tab and search word.
     *
     * Search matches the app name and the author.
     *
     * @param installed  whether this query is on the installed tab or not
     * @param filter     the search keyword
     * @return the query condition and the params for the statement
     */
    public static final Pair<String, String[]> buildInstalledQuery(boolean installed, String filter) {
        // For example, installed=true with filter "cam" gives "installed_serial IS NOT NULL AND
        // (app1.name LIKE ? OR author LIKE ?)" and params {"%cam%", "%cam%"}.
        StringBuilder where = new StringBuilder();

        where.append("installed_serial");
        if (installed) {
            where.append(" IS NOT NULL");
        } else {
            where.append(" IS NULL");
        }

        // A null or empty filter leaves params null and adds no LIKE clause.
        String[] params = null;
        if (filter != null && filter.length() > 0) {
            String prefix = installed ? "app1." : "";
            where.append(" AND (")
                    .append(prefix).append("name")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append("author")
                    .append(" LIKE ?)");

            params = new String[2];
            // Both placeholders bind the same pattern, so name and author match the same
            // substring.
            params[0] = params[1] = "%" + filter + "%";
        }

        String query = where.toString();

        return TuplesKt.to(query, params);
    }
}
