/*
 * Shows the paged comment list for one distribution and turns the user's actions on it into calls
 * to the CommunicationBoardScope view model. onViewCreated binds the layout and builds a
 * GroupieAdapter around the view model's commentList group. It also sets up a scroll-based paging
 * delegate that asks the view model for the next page, and begins observing UiState, side effects
 * and report URLs. Each UiState is drawn by renderState into the progress bar, the list, the
 * empty-state text and the new-comment indicator. Side effects show toasts and are acknowledged
 * back through onReceivedSideEffect. onDestroyView detaches the shared comment group and clears
 * the view references that onViewCreated set.
 */
package app.comments

import logging.AppLogHub
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.BrowserLauncher
import app.extensions.FragmentArgumentsKt
import app.extensions.ViewExtensionsKt
import app.recycler.ActionItem
import app.recycler.ScrollBasedPagingDelegation
import app.ui.binding.ProgressListBinding
import com.zenvevex.R
import com.zenvevex.activity.CommentImageViewerActivity
import com.zenvevex.api.entity.Comment
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.Item
import kotlinx.coroutines.launch

class CommunicationBoardFragment : Fragment(R.layout.progress_with_notice_and_list) {
    companion object {
        @JvmStatic
        fun newInstance(distributionId: String) =
            CommunicationBoardFragment().apply {
                // newInstance writes the id under "k.DI", the same key distributionId reads, so a
                // fragment built any other way must supply that key itself.
                arguments =
                    Bundle().apply { putString("k.DI", distributionId) }
            }
    }

    private val distributionId: String
            by FragmentArgumentsKt.lazyRequiredString(this, "k.DI", null)

    /**
     * Holds a value only between onViewCreated and onDestroyView; the callbacks use the binding
     * captured in onViewCreated rather than this field.
     */
    private var binding: ProgressListBinding? = null

    private var paginationController: ScrollBasedPagingDelegation? = null

    /**
     * The factory receives the application context rather than the fragment, so the view model,
     * which outlives the view, does not hold on to the activity.
     */
    private val viewModel: CommunicationBoardScope by viewModels { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val applicationContext = requireContext().applicationContext
        return CommunicationBoardScope.Factory(applicationContext, distributionId)
    }

    /**
     * Null when the host activity does not implement CommentSelectionListener, in which case
     * opening a comment does nothing.
     */
    private val listener: CommentSelectionListener?
        get() = activity as? CommentSelectionListener

    /**
     * A click on a CommentItem is routed by the clicked view's id, and views with other ids are
     * ignored. An ActionItem click requests the next page, the same call the scroll paging
     * delegate makes.
     */
    private fun onItemClicked(item: Item<*>, clickableView: View) {
        val host = activity ?: return
        when {
            item is CommentItem -> {
                when {
                    clickableView.id == R.id.icbc_action -> {
                        ViewExtensionsKt.showContextMenu(clickableView, R.menu.communication_board_item_menu) {
                            populateMenu(item, it)
                        }
                    }

                    clickableView.id == R.id.image_view -> {
                        // The image URL is read from the view's tag under R.id.item_tag, and a
                        // missing or non-String tag throws instead of opening an empty viewer.
                        val url = clickableView.getTag(R.id.item_tag) as? String
                            ?: throw IllegalArgumentException("item_tag is missing")
                        val intent = Intent(host, CommentImageViewerActivity::class.java).apply {
                            putExtra("imageUrl", url)
                        }
                        startActivity(intent)
                    }
                }
            }

            item is ActionItem -> {
                viewModel.onRequestedNextPage()
            }
        }
    }

    /**
     * The cast to CommentItem holds because this is only called from the CommentItem branch of
     * onItemClicked.
     */
    private fun populateMenu(
        item: Item<*>,
        menu: Menu
    ) {
        // Each menu entry is shown or hidden by its own flag on the item, so the menu differs per
        // comment.
        menu.findItem(R.id.action_open)
            .isVisible = (item as CommentItem).isVisible

        menu.findItem(R.id.action_hide)
            .isVisible = item.isReplyable

        menu.findItem(R.id.action_report)
            .isVisible = item.isReportable

        menu.findItem(R.id.action_delete)
            .isVisible = item.isSelf

        // Each listener returns true from its handler, marking the menu click as consumed.
        menu.findItem(R.id.action_open)
            .setOnMenuItemClickListener { onOpenCommentClicked(item, it) }

        menu.findItem(R.id.action_report)
            .setOnMenuItemClickListener { onMarkReadClicked(item, it) }

        menu.findItem(R.id.action_delete)
            .setOnMenuItemClickListener { onDeleteClicked(item, it) }

        menu.findItem(R.id.action_hide)
            .setOnMenuItemClickListener { onHideClicked(item, it) }
    }

    private fun onOpenCommentClicked(item: Item<*>, menuItem: MenuItem): Boolean {
        listener?.onCommentSelected((item as CommentItem).comment)
        return true
    }

    private fun onMarkReadClicked(item: Item<*>, menuItem: MenuItem): Boolean {
        viewModel.onRequestedReportComment(item as CommentItem)
        return true
    }

    private fun onDeleteClicked(item: Item<*>, menuItem: MenuItem): Boolean {
        viewModel.onRequestedDeleteComment(item as CommentItem)
        return true
    }

    private fun onHideClicked(item: Item<*>, menuItem: MenuItem): Boolean {
        viewModel.onRequestedMuteComment(item as CommentItem)
        return true
    }

    /**
     * Hides the indicator at once, without the fade-out renderState would use, and acknowledges to
     * the view model with true.
     */
    private fun onNoticeClicked(viewBinding: ProgressListBinding, view: View) {
        viewBinding.titleText.visibility = View.GONE
        viewModel.onReceivedSideEffect(true)
    }

    /**
     * Runs on every UiState emission, so every view it touches is set explicitly to VISIBLE or
     * GONE rather than assumed from the previous state.
     */
    private fun renderState(
        viewBinding: ProgressListBinding,
        paging: ScrollBasedPagingDelegation,
        uiState: CommunicationBoardScope.UiState
    ) {
        // list
        viewBinding.progressBar.visibility = if (uiState.isInitialLoading) View.VISIBLE else View.GONE
        // The list is hidden whenever there are no comments, even while the first load is still
        // running.
        viewBinding.recyclerView.visibility = if (uiState.commentCount != 0) View.VISIBLE else View.GONE

        // empty state
        if (!uiState.isInitialLoading && uiState.commentCount == 0) {
            if (uiState.hasLoadingError) {
                viewBinding.subtitleText.setText(R.string.icbc__could_not_load)
            } else {
                viewBinding.subtitleText.setText(R.string.icbc__no_messages)
            }
            viewBinding.subtitleText.visibility = View.VISIBLE
        } else {
            viewBinding.subtitleText.visibility = View.GONE
        }

        // indicator
        if (uiState.hasNewComment
            && (viewBinding.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0
        ) {
            viewBinding.titleText.visibility = View.VISIBLE
            viewBinding.titleText.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in)
            )
        } else {
            // The fade-out is played only if the indicator was visible, so repeated renders
            // without new comments start no animation.
            val extinuish = viewBinding.titleText.visibility == View.VISIBLE
            viewBinding.titleText.visibility = View.GONE
            if (extinuish) {
                viewBinding.titleText.startAnimation(
                    AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out)
                )
            }
        }

        // Refreshed on every render so the paging threshold follows the list's current size.
        paging.scheduleThresholdUpdate(viewBinding.recyclerView)
        // The message is toasted each time a state carrying it is rendered.
        uiState.snackMessage?.let {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleSideEffect(
        notification: CommunicationBoardScope.SideEffect
    ) {
        // CommentPost is acknowledged with false, while CommentRemoved and DisplayNameChanged are
        // acknowledged with true. Because the when is used as an expression through let, a new
        // SideEffect case must get a branch here.
        AppLogHub.log("notification " + notification)
        when (notification) {
            is CommunicationBoardScope.SideEffect.CommentPost -> {
                if (notification.isSuccessful) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.icbc__comment_added),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.icbc__failed_to_add_comment),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                viewModel.onReceivedSideEffect(false)
            }

            CommunicationBoardScope.SideEffect.CommentRemoved -> {
                viewModel.onReceivedSideEffect(true)
            }

            CommunicationBoardScope.SideEffect.DisplayNameChanged -> {
                viewModel.onReceivedSideEffect(true)
            }
        }.let { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding: ProgressListBinding =
            requireNotNull(ProgressListBinding.bind(view).also { this.binding = it })

        // The delegate is tied to viewLifecycleOwner and watches this RecyclerView, calling
        // onRequestedNextPage when scrolling nears the end.
        val paging = ScrollBasedPagingDelegation(
            viewLifecycleOwner, binding.recyclerView
        ) {
            viewModel.onRequestedNextPage()
        }
        paginationController = paging

        val adapter = GroupieAdapter()
        // commentList belongs to the view model and survives view recreation, so it is added to
        // each new adapter and removed again in onDestroyView.
        adapter.add(viewModel.commentList)
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener { item, view -> onItemClicked(item, view) }
        // bind divider
        ContextCompat.getDrawable(
            requireContext(),
            android.R.drawable.divider_horizontal_bright
        )?.let { divider ->
            DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL).apply {
                setDrawable(divider)
                binding.recyclerView.addItemDecoration(this)
            }
        }

        binding.titleText.setOnClickListener {
            onNoticeClicked(binding, it)
        }

        // repeatOnLifecycle cancels collection when the fragment leaves RESUMED and restarts it on
        // resume, so URLs only open a browser while the screen is in front.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // open each emitted url in the browser
                viewModel.reportUrls
                    .collect { reportUrl ->
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(reportUrl)
                        ).let {
                            BrowserLauncher.openInBrowser(
                                requireContext(),
                                it,
                                true
                            )
                        }
                    }
            }
        }

        // Observed with viewLifecycleOwner so rendering stops once the view, and the binding
        // captured here, are destroyed.
        viewModel.uiState.observe(viewLifecycleOwner, {
            renderState(binding, paging, it)
        })

        // Unlike uiState, this observation uses the fragment itself as owner, and passes a key
        // string.
        viewModel.sideEffects.observe(this, "side-effect-notification") { it?.let(::handleSideEffect) }
    }

    override fun onDestroyView() {
        (binding?.recyclerView?.adapter as? GroupieAdapter)?.remove(viewModel.commentList)
        binding?.recyclerView?.adapter = null
        binding = null
        paginationController = null
        super.onDestroyView()
    }

    /**
     * Implemented by the host activity to receive the comment chosen through the Open menu entry.
     */
    interface CommentSelectionListener {
        fun onCommentSelected(comment: Comment)
    }
}
