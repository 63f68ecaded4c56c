/*
 * Collects URIs reported through the UriNotifier callbacks into lists kept in one map, keyed by
 * three private keys. notifyAuthorChanged fills the delete list, notifyPackageChanged the insert
 * list and notifyDistributionChanged the update list. Subclasses read these lists through uriLists
 * and the lookup*Key functions.
 */
package app.database.provider

import android.net.Uri

abstract class UriStore : UriNotifier {

    protected val uriLists: MutableMap<String, MutableList<Uri>> = HashMap()
    private val listFactory: () -> MutableList<Uri> = { ArrayList() }

    /**
     * The list is created on the first call, even when no URIs are passed. Duplicate URIs are kept
     * in the order they arrive.
     */
    override fun notifyAuthorChanged(vararg uris: Uri) {
        var l = uriLists[keyDelete]
        if (l == null) {
            l = listFactory()
            uriLists[keyDelete] = l
        }

        l.addAll(uris)
    }

    override fun notifyPackageChanged(vararg uris: Uri) {
        var l = uriLists[keyInsert]
        if (l == null) {
            l = listFactory()
            uriLists[keyInsert] = l
        }
        l.addAll(uris)
    }

    override fun notifyDistributionChanged(vararg uris: Uri) {
        var l = uriLists[keyUpdate]
        if (l == null) {
            l = listFactory()
            uriLists[keyUpdate] = l
        }
        l.addAll(uris)
    }

    companion object {
        private val keyInsert = "k.I"
        private val keyUpdate = "k.U"
        private val keyDelete = "k.D"

        /**
         * Lets subclasses find the list in uriLists without exposing the key constants.
         */
        @JvmStatic
        protected fun lookupDeleteKey(): String {
            return keyDelete
        }

        @JvmStatic
        protected fun lookupUpdateKey(): String {
            return keyUpdate
        }

        @JvmStatic
        protected fun lookupInsertKey(): String {
            return keyInsert
        }
    }
}
