/*
 * Loads pages in order from a subclass's loadPage, tracking the next page number and whether more
 * pages remain. A single-permit semaphore makes reset and each load run one at a time, so
 * concurrent calls take pages in turn. An IOException from a load turns into a null result.
 */
package app.paging

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

abstract class PaginationYielder<T> {
    private val mutex = Semaphore(1)
    private var currentPage = 1
    private var hasNextPage = true

    val page: Int
        get() = currentPage

    suspend fun reset() {
        mutex.withPermit {
            currentPage = 1
            hasNextPage = true
        }
    }

    // A request for a page other than the next one to load yields an empty result.
    suspend fun yieldNext(requestedPage: Int?): PageResult<T>? = try {
        when {
            // This check reads hasNextPage without taking the permit. Once it is false, every call
            // returns an empty final result until reset runs.
            !hasNextPage -> PageResult(emptyList(), false)
            else -> mutex.withPermit {
                when {
                    // Example: with currentPage 3, yieldNext(2) returns an empty list without
                    // loading, while yieldNext(3) or yieldNext(null) loads page 3.
                    requestedPage != null && requestedPage != currentPage -> PageResult(
                        emptyList(), hasNextPage
                    )

                    else -> {
                        withContext(Dispatchers.IO) {
                            // If loadPage returns null, the counters stay unchanged and the result
                            // is null.
                            loadPage(currentPage)
                        }?.let { (hasMore, data) ->
                            currentPage++
                            hasNextPage = hasMore
                            PageResult(data, hasNextPage)
                        }
                    }
                }
            }
        }
    } catch (_: IOException) {
        null
    }

    abstract suspend fun loadPage(page: Int): Pair<Boolean, List<T>>?
}
