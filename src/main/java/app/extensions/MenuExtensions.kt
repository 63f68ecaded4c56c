@file:JvmName("MenuExtensions")

package app.extensions

import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView

/** The item's action view is a SearchView: shows the hint and hands each change of the query to onQuery. */
fun MenuItem.setUpSearchView(@StringRes hint: Int, onQuery: (String) -> Boolean) {
    val searchView = actionView as SearchView
    searchView.queryHint = searchView.context.getString(hint)
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean = onQuery(query)

        override fun onQueryTextChange(newText: String): Boolean = onQuery(newText)
    })
}
