/*
 * Loads one page of app revisions for the tracked app from ApiClient and turns each entry into an
 * AppRevision. The list view model drives it through the inherited page and yieldNext, and
 * loadPage supplies each page's items and whether more pages remain.
 */
package app.tracking.ui

import android.content.Context
import app.deploy.PackageInspector
import app.paging.PaginationYielder
import identity.BinaryListArgs
import app.terms.ApiClient
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure

class PaginateAppRevisionsUseCase(
    private val context: Context,
    private val appTrackId: BinaryListArgs
) : PaginationYielder<AppRevision>() {
    private val remoteSource = ApiClient(context)
    /**
     * Loaded once at construction and shared by every AppRevision created, across all pages.
     */
    private val store = PackageInspector.getOrCreate(context).loadPackageData(appTrackId.appName)

    /**
     * Returns null on ApiFailure or AuthFailure. Otherwise the flag says more pages remain: page 2 of
     * 3 gives true, page 3 of 3 gives false.
     */
    override suspend fun loadPage(page: Int): Pair<Boolean, List<AppRevision>>? {
        val result = remoteSource.getAppRevisions(appTrackId, page)

        return when (result) {
            is ApiFailure, is AuthFailure -> {
                null // Error state
            }

            is ApiSuccess -> {
                val response = result.value
                val packages = response.entries

                (response.currentPage < response.totalPages) to packages.map {
                    AppRevision.create(context, it, store)
                }
            }
        }
    }
}
