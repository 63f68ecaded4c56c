package app.comments

import android.content.Context
import app.paging.PaginationYielder
import app.terms.ApiClient
import app.terms.Failure
import app.terms.Loading
import app.terms.Success
import com.zenvevex.FCMMessageListenerService

/**
 * Loads the comments of one distribution page by page as CommentItem rows.
 */
class PaginateCommentsUseCase(
    private val appContext: Context,
    private val distributionId: String
) : PaginationYielder<CommentItem>() {

    private val repository: ApiClient = ApiClient(appContext)

    override suspend fun loadPage(
        page: Int
    ): Pair<Boolean, Collection<CommentItem>>? {
        // Every page load clears the pending notification for this distribution, because its
        // comments are now on screen.
        FCMMessageListenerService.cancelDistributionNotification(appContext, distributionId)

        // Loading and Failure both give null. Only Success yields a page.
        return repository.getComments(distributionId, page)
            .let { response ->
                when (response) {
                    is Loading -> null
                    is Failure -> null
                    is Success -> {
                        val payload = response.payload()
                        val entries = payload.entries
                        val comments = entries
                            .map {
                                CommentItem(
                                    comment = it,
                                    distributionId = distributionId,
                                    deviceStatus = repository.credentials,
                                    appContext
                                )
                            }

                        // With currentPage 2 and totalPages 3, hasNext is true. With 3 of 3 it is
                        // false, and with totalPages 0 it is always false.
                        val hasNext = payload.currentPage < payload.totalPages

                        Pair(hasNext, comments)
                    }
                }
            }
    }
}
