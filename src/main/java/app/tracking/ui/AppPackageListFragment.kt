/*
 * Shows a searchable, paged list of app packages for one BinaryListArgs value and passes a tapped
 * package to the parent fragment or host activity that implements the selection listener. The view
 * model owns the list group, which is plugged into a Groupie adapter. It also emits UI states that
 * switch between the progress bar, the list and an empty or error message. Search text and
 * next-page requests go straight to the model. View-bound objects are created in onViewCreated and
 * released in onDestroyView.
 */
package app.tracking.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import identity.BinaryListArgs
import app.extensions.setUpSearchView
import app.recycler.ActionItem
import app.recycler.ScrollBasedPagingDelegation
import app.ui.binding.RecyclerListBinding
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.Item
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage

class AppPackageListFragment : Fragment(R.layout.fragment_recycler_list) {
    companion object {
        private const val KEY_APPTRACK_ID = "k.ATI"

        @JvmStatic
        fun newInstance(appTrackId: BinaryListArgs): AppPackageListFragment {
            return AppPackageListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_APPTRACK_ID, appTrackId)
                }
            }
        }
    }

    interface OnAppPackageSelectedListener {
        fun onAppPackageSelected(appPackage: AppPackage)
    }

    /**
     * requireNotNull throws if the arguments bundle lacks the parcelable.
     */
    private val appTrackId by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(BundleCompat.getParcelable(requireArguments(), KEY_APPTRACK_ID, BinaryListArgs::class.java))
    }

    private val listener: OnAppPackageSelectedListener?
        // the host activity picks when no parent fragment does
        get() = parentFragment as? OnAppPackageSelectedListener ?: activity as? OnAppPackageSelectedListener

    /**
     * The factory needs appTrackId, so the first access to model also reads the arguments.
     */
    private val model: AppRevisionListFragmentScope by viewModels {
        AppRevisionListFragmentScope.ViewModelFactory(requireContext().applicationContext, appTrackId)
    }

    private var binding: RecyclerListBinding? = null
    private var paginator: ScrollBasedPagingDelegation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and the search field never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filter, menu)

        // The !! requires the filter menu to define a search item.
        val item = menu.findItem(R.id.search)!!
        item.setUpSearchView(R.string.label_search_build_metadata, this::onQueryChanged)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = requireNotNull(RecyclerListBinding.bind(view).also {
            this.binding = it
        })

        // The paginator is bound to the view lifecycle and calls loadNextPage as scrolling nears
        // the end of the list.
        val paginator = ScrollBasedPagingDelegation(viewLifecycleOwner, binding.recyclerView, this::loadNextPage).also {
            this.paginator = it
        }

        val adapter = GroupieAdapter().apply {
            add(model.adapter)
            setHasStableIds(true)
        }

        binding.recyclerView.adapter = adapter

        adapter.setOnItemClickListener { item, _ ->
            onItemClicked(item)
        }

        ContextCompat.getDrawable(requireContext(), android.R.drawable.divider_horizontal_bright)?.also { divider ->
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).also { decoration ->
                decoration.setDrawable(divider)
                binding.recyclerView.addItemDecoration(decoration)
            }
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // captured binding and paginator stay valid.
        model.uiStateLiveData.observe(viewLifecycleOwner) { uiState ->
            renderState(binding, paginator, uiState)
        }
    }

    override fun onDestroyView() {
        (binding?.recyclerView?.adapter as? GroupieAdapter)?.remove(model.adapter)
        binding?.recyclerView?.adapter = null
        binding = null
        paginator = null
        super.onDestroyView()
    }

    private fun onQueryChanged(newText: String): Boolean {
        model.onUpdatedQuery(newText)
        // Returning true marks the query as handled by this listener.
        return true
    }

    private fun loadNextPage() {
        model.onRequestedNextPage()
    }

    private fun onItemClicked(item: Item<*>) {
        when (item) {
            is AppRevision -> listener?.onAppPackageSelected(item.appPackage)
            is ActionItem -> loadNextPage()
        }
    }

    private fun renderState(
        binding: RecyclerListBinding,
        paginator: ScrollBasedPagingDelegation,
        uiState: AppRevisionListFragmentScope.UiState
    ) {
        binding.progressBar.isVisible = uiState.isInitialLoading
        binding.recyclerView.isVisible = uiState.revisionCount != 0
        binding.titleText.apply {
            // The message shows only after loading ends with no items. For example,
            // isInitialLoading false, revisionCount 0 and hasLoadingError true give the failure
            // text. The same state without an error gives the empty text.
            if (!uiState.isInitialLoading && uiState.revisionCount == 0) {
                val message = if (uiState.hasLoadingError) {
                    R.string.text_failed_to_load_app_package_list
                } else {
                    R.string.text_empty_app_revision
                }

                setText(message)
                isVisible = true
            } else {
                isVisible = false
            }
        }

        // This runs after every state change, so paging is rechecked against the updated list.
        paginator.scheduleThresholdUpdate(binding.recyclerView)
    }
}
