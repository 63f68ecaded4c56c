/*
 * Lists packages from the content provider in a RecyclerView through CursorLoader 0. The URI and
 * selection come from the "installed" argument and the current search text. Each change to the
 * search text is stored in filter and restarts the loader, which runs onCreateLoader again;
 * finished cursors are swapped into the adapter. Counts from the adapter's position observer go to
 * the activity together with this tab's "index" argument. A tap opens the detail screen for the
 * row under it.
 */
package app.installed

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import app.database.provider.ProviderContract
import app.model.AppPackageStore
import com.zenvevex.R

/**
 * One tab of the main screen: the installed apps ("installed") or the apps the account can install, searchable by
 * name or owner. Its count goes to the activity as [Listener]; a row opens the app's detail.
 */
class InstalledAppsFragment : Fragment(R.layout.app_package_list), LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Implemented by the hosting activity; when it is not, counts are dropped.
     */
    interface Listener {
        fun onCountChanged(index: Int, count: Int)
    }

    private lateinit var adapter: AppPackageAdapter
    /**
     * Null until the first query change. It is read each time the loader is created.
     */
    private var filter: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = AppPackageAdapter(requireContext(), null)
        // requireArguments throws when the fragment has no arguments; a missing "index" reads as
        // 0.
        adapter.setPositionObserver { count ->
            (activity as? Listener)?.onCountChanged(requireArguments().getInt("index"), count)
        }
        // A position with no cursor behind it does nothing.
        adapter.setClickListener { v, _, _, position ->
            adapter.getCursorAt(position)?.let { cursor ->
                // the app as it stands now (its latest revision, where the update is offered), not the installed record
                val row = AppPackageStore.fromCursor(cursor)
                // Starts the activity by class name, with owner name, package name and
                // distribution id as extras.
                v.context.startActivity(
                    Intent().setClassName(v.context, "com.zenvevex.activity.DetailActivity").putExtra("appAuthorId", row.appOwner.name)
                        .putExtra("appPackageName", row.packageName).putExtra("appDistributionId", row.distributionId)
                )
            }
        }
        (view as RecyclerView).adapter = adapter
        // initLoader reuses a loader 0 that already exists, keeping its last cursor instead of
        // querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filter, menu)
        val item = menu.findItem(R.id.search)
        item.setOnActionExpandListener(SearchViewMenuListener(menu))
        (item.actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's own handling; filtering already
            // happens on each change.
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                filter = newText
                // restartLoader replaces the running loader, so the new filter is used.
                LoaderManager.getInstance(this@InstalledAppsFragment).restartLoader(0, null, this@InstalledAppsFragment)
                return true
            }
        })
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val installed = requireArguments().getBoolean("installed")
        val (selection, selectionArgs) = InstalledAppsKt.buildInstalledQuery(installed, filter)
        // The installed tab queries the installed-with-latest URI, the other tab the package URI.
        val uri = if (installed) ProviderContract.installedWithLatestUri else ProviderContract.packageUri
        return CursorLoader(requireContext(), uri, null, selection, selectionArgs, null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) = adapter.swapCursor(data)

    /**
     * Drops the adapter's reference before the loader closes the cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) = adapter.swapCursor(null)
}
