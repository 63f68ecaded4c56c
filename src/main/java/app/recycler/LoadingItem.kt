package app.recycler

/** The list footer (a line of text, none when null) is TextItemAdapter under this name. */
typealias LoadingItem = TextItemAdapter
