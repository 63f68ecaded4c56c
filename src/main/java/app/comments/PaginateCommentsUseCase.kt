/*
 * Loads one page of comments for a distribution through ApiClient and wraps each entry in a
 * CommentItem for the paging base class. Before every request it cancels the distribution's
 * notification. A successful response becomes a pair of whether more pages remain and the items,
 * while any failure returns null.
 */
package app.comments

import android.content.Context
import app.paging.PaginationYielder
import app.terms.ApiClient
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import com.zenvevex.FCMMessageListenerService

class PaginateCommentsUseCase(
    private val appContext: Context,
    private val distributionId: String
) : PaginationYielder<CommentItem>() {

    /**
     * Built from the application context, and its credentials are handed to every CommentItem
     * created from a response.
     */
    private val repository: ApiClient = ApiClient(appContext)

    override suspend fun loadPage(
        page: Int
    ): Pair<Boolean, List<CommentItem>>? {
        // Runs before every page request, including later pages, not just the first.
        FCMMessageListenerService.cancelDistributionNotification(appContext, distributionId)

        // AuthFailure and ApiFailure both give null. Only ApiSuccess yields a page.
        return repository.getComments(distributionId, page)
            .let { response ->
                when (response) {
                    is AuthFailure -> null
                    is ApiFailure -> null
                    is ApiSuccess -> {
                        val payload = response.value
                        val entries = payload.entries
                        val comments = entries
                            .map {
                                // Every item carries the same distributionId and session, so item
                                // actions do not need to look them up again.
                                CommentItem(
                                    comment = it,
                                    distributionId = distributionId,
                                    userSession = repository.credentials,
                                    appContext
                                )
                            }

                        // For example currentPage 2 with totalPages 3 gives true and another page
                        // is requested, while 3 of 3 gives false.
                        val hasNext = payload.currentPage < payload.totalPages

                        Pair(hasNext, comments)
                    }
                }
            }
    }
}
