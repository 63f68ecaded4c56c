/*
 * Backs a comment board for one distribution id: it pages comments from PaginateCommentsUseCase
 * into a CommentList and merges two UiState sources into one observable uiState, namely results
 * written by its own loaders and local broadcasts announcing a new comment. Other local broadcasts
 * (post finished, comment removed, display name changed) become SideEffect values, and
 * onReceivedSideEffect reloads from the first page. Page loads and reloads share the single permit
 * of requestLimiter, so only one of them touches commentSource and the list at a time. Delete,
 * mute and report go through ApiClient; mute and report outcomes surface as snackMessage, and
 * report URLs go out on reportUrls. The class is its own LifecycleOwner through a
 * ResumableLifecycleOwner that onCleared shuts down.
 */
package app.comments

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lifecycle.ResumableLifecycleOwner
import app.livedata.keyed.LocalBroadcastLiveData
import app.livedata.keyed.LiveDataKt
import app.recycler.ActionItem
import app.recycler.LoadingItem
import app.terms.ApiClient
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import com.zenvevex.R
import logging.AppLogHub
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * This scope allows receivers' callers to connect to the same {@link ResumableLifecycleOwner} instance.
 * */
class CommunicationBoardScope(
    private val appContext: Context,
    private val distributionId: String,
    private val lifecycleOwner: ResumableLifecycleOwner = ResumableLifecycleOwner()
) : ViewModel(), LifecycleOwner by lifecycleOwner {
    // data section
    private val commentSource = PaginateCommentsUseCase(appContext, distributionId)
    /**
     * Single permit: onRequestedNextPage and onReceivedSideEffect acquire it before touching
     * commentSource and commentList and release it in finally, so a second request suspends until
     * the first finishes instead of interleaving page fetches.
     */
    private val requestLimiter = Semaphore(1)

    /**
     * Maps the new-comment action to a UiState with this scope as the LifecycleOwner; a broadcast
     * for another distribution maps to null, which the `it != null` predicate passed with the
     * mapper tests for.
     */
    private val commentReceiver = LocalBroadcastLiveData(
        appContext,
        this,
        IntentFilter().apply {
            addAction("com.zenvevex.action.NEW_COMMUNICATION_BOARD_COMMENT")
        },
        { it != null },
        { _: Context, intent: Intent ->
            when (intent.action) {
                "com.zenvevex.action.NEW_COMMUNICATION_BOARD_COMMENT" -> {
                    // Count and error flag are copied from the merged state so that only
                    // hasNewComment changes; currentState relies on uiState already holding a
                    // value.
                    if (distributionId == intent.getStringExtra("e.DI")) {

                        UiState(
                            isInitialLoading = false,
                            hasNewComment = true,
                            commentCount = currentState().commentCount,
                            hasLoadingError = currentState().hasLoadingError
                        )
                    } else {
                        null
                    }
                }
                else -> throw IllegalStateException("dead code")
            }
        }
    )

    // UI section
    val commentList = CommentList()

    private val uiStateLiveData = MutableLiveData<UiState>()

    /**
     * Whichever source changed last wins: a loader result sets hasNewComment to false, and a
     * matching broadcast sets it to true while keeping the count and error flag. MediatorLiveData
     * forwards from its sources only while uiState itself has an active observer.
     */
    val uiState: LiveData<UiState> = MediatorLiveData<UiState>().apply {
        addSource(uiStateLiveData) {
            this.value = it
        }
        addSource(commentReceiver) {
            this.value = it
        }
    }

    // vm section
    sealed class SideEffect {
        data class CommentPost(val isSuccessful: Boolean) : SideEffect()
        object CommentRemoved : SideEffect()
        object DisplayNameChanged : SideEffect()
    }

    /**
     * isInitialLoading is true only in the state set by init. Loaders build a fresh UiState, so
     * snackMessage falls back to null and a later load clears a message set by mute or report.
     */
    data class UiState(
        val isInitialLoading: Boolean = false,
        val hasNewComment: Boolean = false,
        val commentCount: Int,
        val hasLoadingError: Boolean,
        val snackMessage: String? = null
    )

    // current merged UI state; expected to be set already
    private fun currentState(): UiState {
        /**
         * Throws NullPointerException if the mediator has not forwarded any value yet.
         */
        return this.uiState.value!!
    }

    /**
     * Each action yields a SideEffect only when its extra matches distributionId; the POST_DONE
     * and display-name actions read the "distributionId" extra, while removal reads "e.DI" as the
     * new-comment receiver does.
     */
    val sideEffects = LiveDataKt.toMediator(LocalBroadcastLiveData(
        appContext,
        this,
        IntentFilter().apply {
            addAction("com.zenvevex.distribution.comment.POST_DONE")
            addAction("com.zenvevex.action.REMOVE_COMMUNICATION_BOARD_COMMENT")
            addAction("distributionDisplayNameChanged")
        },
        { it != null },
        { _: Context, intent: Intent ->
            AppLogHub.log("SideEffectNotification#onReceived $intent")

            when (intent.action) {
                "com.zenvevex.distribution.comment.POST_DONE" -> {
                    if (distributionId == intent.getStringExtra("distributionId")) {
                        // Success is the inverse of the error extra, which defaults to false, so a
                        // POST_DONE broadcast without that extra counts as a successful post.
                        SideEffect.CommentPost(!intent.getBooleanExtra("distributionCommentResponseError", false))
                    } else {
                        null
                    }
                }
                "com.zenvevex.action.REMOVE_COMMUNICATION_BOARD_COMMENT" -> {
                    if (distributionId == intent.getStringExtra("e.DI")) {
                        SideEffect.CommentRemoved
                    } else {
                        null
                    }
                }
                "distributionDisplayNameChanged" -> {
                    if (distributionId == intent.getStringExtra("distributionId")) {
                        SideEffect.DisplayNameChanged
                    } else {
                        null
                    }
                }
                else -> throw IllegalStateException("dead code")
            }
        }
    ))

    /**
     * No replay and no buffer: emit suspends until every current collector takes the URL, and a
     * URL emitted while nothing collects is dropped.
     */
    private val reportUrlChannel = MutableSharedFlow<String>()
    val reportUrls = reportUrlChannel.asSharedFlow()

    private val commentApi = ApiClient(appContext)

    init {
        // The starting state has isInitialLoading true and a count of zero; it is set before the
        // first page request is launched so that state exists for currentState and for the copy
        // calls.
        uiStateLiveData.value = UiState(
            isInitialLoading = true,
            commentCount = 0,
            hasLoadingError = false
        )

        onRequestedNextPage()
    }

    override fun onCleared() {
        super.onCleared()

        // Ends the lifecycle this scope delegates LifecycleOwner to, once the ViewModel is
        // cleared.
        lifecycleOwner.shutdown()
    }

    /**
     * Resets the source and refetches page 1. With refresh the list is cleared and refilled;
     * otherwise replaceAll is used. Example: page 1 returns 20 items with hasMore false, so the
     * list gets those items, the footer becomes LoadingItem(null), and the state carries
     * commentList.size() with hasLoadingError false.
     */
    fun onReceivedSideEffect(refresh: Boolean) {
        this.viewModelScope.launch {
            requestLimiter.acquire()

            val (commentCount, hasLoadingError) = try {
                commentSource.reset()

                val pageData = commentSource.yieldNext(1)

                // A null page is treated as a failed fetch: the current list is kept and only the
                // footer and error flag change.
                if (pageData != null) {
                    if (refresh) {
                        commentList.clear()
                        commentList.addAll(pageData.items)
                    } else {
                        commentList.replaceAll(pageData.items)
                    }
                }

                // For a non-empty list, a failed fetch shows the Secondary ActionItem footer and a
                // last page shows LoadingItem(null); an empty list, or a page with more to come,
                // has no footer.
                if (commentList.size() != 0 && (pageData == null || !pageData.hasMore)) {
                    commentList.setFooter(
                        if (pageData == null) {
                            ActionItem(ActionItem.ItemType.Secondary)
                        } else {
                            LoadingItem(null)
                        }
                    )
                } else {
                    commentList.removeFooter()
                }

                // The pair is the value of the try, so uiState is written only after the permit is
                // released; if yieldNext throws, the permit is still released and no state is
                // written.
                commentList.size() to (pageData == null)
            } finally {
                requestLimiter.release()
            }

            uiStateLiveData.value = UiState(
                isInitialLoading = false,
                hasNewComment = false,
                commentCount = commentCount,
                hasLoadingError = hasLoadingError
            )
        }
    }

    fun onRequestedDeleteComment(item: CommentItem) {
        this.viewModelScope.launch {
            // Failures are only logged and leave the list unchanged; on success the item is
            // removed locally, without a reload.
            when (commentApi.deleteComment(distributionId, item.commentId)) {
                is AuthFailure -> {
                    AppLogHub.log("failed to delete the comment due to the client")
                }
                is ApiFailure -> {
                    AppLogHub.log("failed to delete the comment due to the server")
                }
                is ApiSuccess -> {
                    commentList.remove(item)
                }
            }
        }
    }

    fun onRequestedMuteComment(item: CommentItem) {
        this.viewModelScope.launch {
            val result = commentApi.muteComment(distributionId, item.commentId)

            when (result) {
                is AuthFailure, is ApiFailure -> {
                    // The Elvis return leaves the coroutine without writing when there is no state
                    // yet; otherwise the copy keeps every field except snackMessage.
                    uiStateLiveData.value = uiStateLiveData.value?.copy(
                        snackMessage = appContext.getString(R.string.dg_message_deds_communication_comment_mute_failed)
                    ) ?: return@launch
                    return@launch
                }
                is ApiSuccess -> {
                    commentList.remove(item)

                    uiStateLiveData.value = uiStateLiveData.value?.copy(
                        snackMessage = appContext.getString(R.string.dg_message_deds_toast_member_blocking)
                    ) ?: return@launch
                    return@launch
                }
            }
        }
    }

    /**
     * Asks for page 1 while the list is empty and otherwise for the page number commentSource
     * currently holds. Empty items add nothing, but the footer and state updates still run.
     */
    fun onRequestedNextPage() {
        this.viewModelScope.launch {
            requestLimiter.acquire()

            val (commentCount, hasLoadingError) = try {
                val pageData = commentSource.yieldNext(
                    if (commentList.size() == 0) {
                        1
                    } else {
                        commentSource.page
                    }
                )

                if (pageData != null && pageData.items.isNotEmpty()) {
                    commentList.addAll(pageData.items)
                }

                if (commentList.size() != 0 && (pageData == null || !pageData.hasMore)) {
                    commentList.setFooter(
                        if (pageData == null) {
                            ActionItem(ActionItem.ItemType.Secondary)
                        } else {
                            LoadingItem(null)
                        }
                    )
                } else {
                    commentList.removeFooter()
                }

                commentList.size() to (pageData == null)
            } finally {
                requestLimiter.release()
            }

            uiStateLiveData.value = UiState(
                isInitialLoading = false,
                hasNewComment = false,
                commentCount = commentCount,
                hasLoadingError = hasLoadingError
            )
        }
    }

    fun onRequestedReportComment(item: CommentItem) {
        this.viewModelScope.launch {
            when (val result = commentApi.fetchCommentViolationReportUrl(distributionId, item.commentId)) {
                is AuthFailure -> {
                    AppLogHub.log("failed to fetch the comment violation report URL due to the client")

                    // Unlike the ApiFailure branch, this sets the value directly through setValue.
                    uiStateLiveData.value = uiStateLiveData.value?.copy(
                        snackMessage = appContext.getString(R.string.dg_message_deds_communication_comment_reporting_failed)
                    ) ?: return@launch
                }
                is ApiFailure -> {
                    AppLogHub.log("failed to fetch the comment violation report URL due to the server")

                    // postValue queues the update rather than setting it immediately as the
                    // AuthFailure branch does.
                    uiStateLiveData.postValue(
                        uiStateLiveData.value?.copy(
                            snackMessage = appContext.getString(R.string.dg_message_deds_communication_comment_reporting_failed)
                        ) ?: return@launch
                    )
                }
                is ApiSuccess -> {
                    // Suspends this coroutine until current collectors of reportUrls receive the
                    // URL.
                    reportUrlChannel.emit(result.value)
                }
            }
        }
    }

    class Factory(
        private val appContext: Context,
        private val distributionId: String
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a CommunicationBoardScope with the default
         * ResumableLifecycleOwner.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CommunicationBoardScope(
                appContext,
                distributionId
            ) as T
        }
    }
}
