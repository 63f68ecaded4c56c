/*
 * Backs a paged, searchable list of revisions for one tracked app and merges its state for the UI.
 * Page loads go through onRequestedNextPage, which the constructor calls once, and a one-permit
 * semaphore runs them one at a time. Each loaded page is appended to revisions and, filtered by
 * the current query, to the adapter, and then a UiState is posted. onUpdatedQuery refilters the
 * stored revisions after a debounce, or restores the full list when the query is cleared. The view
 * model also acts as a LifecycleOwner through the delegated owner, which onCleared shuts down.
 */
package app.tracking.ui

import app.debounce.TaskDebouncer
import app.lifecycle.ResumableLifecycleOwner
import com.xwray.groupie.Section
import identity.BinaryListArgs
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import app.recycler.ActionItem
import app.recycler.LoadingItem
import app.extensions.LifecycleExtensionsKt

class AppRevisionListFragmentScope(
    private val appContext: Context,
    private val appTrackId: BinaryListArgs,
    private val lifecycleOwner: ResumableLifecycleOwner = ResumableLifecycleOwner()
) : ViewModel(), LifecycleOwner by lifecycleOwner {
    /**
     * One use case serves every page load for this view model.
     */
    private val paginateUseCase = PaginateAppRevisionsUseCase(appContext, appTrackId)

    private val queryLoadingStates = MutableLiveData<UiState>()

    /**
     * With one permit, a second page request waits until the previous load and its adapter changes
     * have finished.
     */
    private val loadRequests = Semaphore(1)

    val adapter = Section()
    private var query: String? = null
    /**
     * Holds every loaded revision whatever the query; the adapter shows only the filtered subset,
     * and search results are computed from this list.
     */
    private val revisions = mutableListOf<AppRevision>()
    private val uiStates = MutableLiveData<UiState>()

    val uiStateLiveData: LiveData<UiState>

    /**
     * Query filtering goes through this with a 150 ms window before it touches the adapter.
     */
    private val debouncer = TaskDebouncer(this, 150L, TimeUnit.MILLISECONDS)

    init {
        val mediator = MediatorLiveData<UiState>()
        mediator.addSource(uiStates) { mediator.forwardUiState(it) }
        mediator.addSource(queryLoadingStates) { mediator.forwardQueryUiState(it) }
        uiStateLiveData = mediator

        LifecycleExtensionsKt.observeOnDestroy(lifecycle, ::showInitialLoading, ::hideInitialLoading)

        // Posted before the first load, so observers see initial loading with zero revisions until
        // onRequestedNextPage posts its result.
        uiStates.value = UiState(
            isInitialLoading = true,
            revisionCount = 0,
            hasLoadingError = false
        )

        onRequestedNextPage()
    }

    private fun MediatorLiveData<UiState>.forwardUiState(state: UiState) {
        value = state
    }

    private fun MediatorLiveData<UiState>.forwardQueryUiState(state: UiState) {
        value = state
    }

    private fun showInitialLoading() {
        AppRevision.setLoading(appTrackId.appName, false)
    }

    private fun hideInitialLoading() {
        AppRevision.clearLoading(appTrackId.appName)
    }

    fun onUpdatedQuery(query: String?) {
        this.query = query

        // Before the first page arrives there is nothing to filter; the stored query is applied
        // when that page is added in onRequestedNextPage.
        if (this.revisions.isEmpty()) return

        if (query.isNullOrEmpty()) {
            viewModelScope.launch {
                debouncer.awaitDelay()

                AppRevision.setLoading(appTrackId.appName, false)

                adapter.update(revisions)
                adapter.notifyChanged()
            }
        } else {
            debouncer.submit {
                // Filtering runs on Dispatchers.Default while page loads may still append to
                // revisions, so a copy is filtered instead of the live list.
                val snapshot = ArrayList(this@AppRevisionListFragmentScope.revisions)
                val matchedRevisions = withContext(Dispatchers.Default) {
                    // filter a snapshot copy of the list
                    snapshot
                        .filter { it.matches(query) }
                }

                AppRevision.setLoading(appTrackId.appName, true)

                adapter.update(matchedRevisions)
                adapter.notifyChanged()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        lifecycleOwner.shutdown()
    }

    fun onRequestedNextPage() {
        // Read before the coroutine starts, so this is the page value at the time of the call, not
        // the value after waiting for the permit.
        val page = paginateUseCase.page

        viewModelScope.launch {
            val (itemCount, hasError) = loadRequests.withPermit {
                // An empty adapter means nothing has been shown yet, so loading starts again at
                // page 1; for example, both the first call and a retry after a failed first load
                // request page 1.
                val requestedPage = if (adapter.itemCount == 0) 1 else page
                val result = paginateUseCase.yieldNext(requestedPage)

                if (result != null && result.items.isNotEmpty()) {
                    revisions.addAll(result.items)
                    val activeQuery = query
                    adapter.addAll(
                        if (activeQuery.isNullOrEmpty()) result.items
                        else result.items.filter { it.matches(activeQuery) }
                    )
                }

                // A successful page with hasMore gets a LoadingItem footer and a failed load (null
                // result) gets the secondary ActionItem; an empty adapter or a last page removes
                // the footer.
                if (adapter.itemCount != 0 && (result == null || result.hasMore)) {
                    // a failed load shows the secondary action footer instead of the loading footer
                    adapter.setFooter(
                        if (result != null) LoadingItem(null) else ActionItem(ActionItem.ItemType.Secondary)
                    )
                } else {
                    adapter.removeFooter()
                }

                // The count and the failure flag leave the permit together, so the UiState posted
                // below matches this load.
                adapter.itemCount to (result == null)
            }

            uiStates.value = UiState(
                isInitialLoading = false,
                revisionCount = itemCount,
                hasLoadingError = hasError
            )
        }
    }

    class ViewModelFactory(
        private val appContext: Context,
        private val appTrackId: BinaryListArgs,
    ) : ViewModelProvider.Factory {
        /**
         * Returns a new scope whatever modelClass asks for, with an unchecked cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AppRevisionListFragmentScope(appContext, appTrackId) as T
        }
    }

    /**
     * Only isInitialLoading has a default; each state posted in this class sets all three fields.
     */
    data class UiState(
        val isInitialLoading: Boolean = false,
        val revisionCount: Int,
        val hasLoadingError: Boolean
    )
}
