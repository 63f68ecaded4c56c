package app.paging

/** One page that PaginationYielder loaded: its items, and whether a next page is there. */
data class PageResult<T>(val items: List<T>, val hasMore: Boolean)
