package app.tracking.ui

import android.content.Context
import android.view.View
import app.deploy.PackageData
import com.xwray.groupie.viewbinding.BindableItem
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import databinding.SimpleTextItemBinding

/** A row of the revision list: the revision's number, version and message, marked when it is the installed one. */
class AppRevision private constructor(val appPackage: AppPackage, private val text: String) :
    BindableItem<SimpleTextItemBinding>(appPackage.revision.toLong()) {

    /** The query is in the row's text (number, version or message), case aside. */
    fun matches(query: String): Boolean = text.contains(query, ignoreCase = true)

    override fun getLayout(): Int = R.layout.simple_text_item

    override fun initializeViewBinding(view: View): SimpleTextItemBinding = SimpleTextItemBinding.bind(view)

    override fun bind(viewBinding: SimpleTextItemBinding, position: Int) {
        // the footer shares this layout and hides its view when it has no text
        viewBinding.text.visibility = View.VISIBLE
        viewBinding.text.text = text
        // a list narrowed by a search shows each message in full: the query may be anywhere in it
        viewBinding.text.maxLines = if (appPackage.packageName in filtered) Int.MAX_VALUE else 2
    }

    companion object {
        /** The packages whose revision list is narrowed by a search. */
        private val filtered = java.util.Collections.synchronizedSet(HashSet<String>())

        fun create(context: Context, appPackage: AppPackage, installed: PackageData?): AppRevision {
            val text = context.getString(
                R.string.app_revision_row, appPackage.revision, appPackage.versionName, appPackage.versionCode, appPackage.message
            )
            val isInstalled = installed?.attributeSet?.versionCode() == appPackage.longVersionCode
            return AppRevision(appPackage, if (isInstalled) context.getString(R.string.app_revision_installed, text) else text)
        }

        fun setLoading(packageName: String, narrowed: Boolean) {
            if (narrowed) filtered.add(packageName) else filtered.remove(packageName)
        }

        fun clearLoading(packageName: String) {
            filtered.remove(packageName)
        }
    }
}
