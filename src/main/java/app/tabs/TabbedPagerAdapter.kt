/*
 * Backs a two-tab pager. The count comes from the title array. Position 0 and position 1 build
 * fragments that differ only by a boolean flag, and any other position throws. Tab titles are
 * formatted with an integer stored per position, and setTitleArg updates it and notifies the
 * adapter.
 */
package app.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.installed.InstalledAppsKt
import app.pager.BaseFragmentAdapter
import com.zenvevex.R
import com.google.android.material.tabs.TabLayout
import java.util.HashMap

class TabbedPagerAdapter(activity: FragmentActivity) : BaseFragmentAdapter(activity) {

    private val appContext: Context = activity.applicationContext
    private val titleArgs: HashMap<Int, Int> = HashMap()

    override fun getItemCount(): Int = TAB_TITLE_RES.size

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> InstalledAppsKt.createFragment(position, true)
            1 -> InstalledAppsKt.createFragment(position, false)
            else -> throw IllegalStateException("$position is not implemented")
        }
    }

    fun configureTab(tab: TabLayout.Tab, position: Int) {
        // An unset argument formats as 0. For example, position 1 with argument 5 formats
        // distributions_n with 5.
        tab.setText(appContext.getString(TAB_TITLE_RES[position], titleArgs[position] ?: 0))
    }

    fun setTitleArg(position: Int, arg: Int) {
        titleArgs[position] = arg
        notifyItemChanged(position)
    }

    companion object {

        private val TAB_TITLE_RES = intArrayOf(
            R.string.installed_n,
            R.string.distributions_n
        )
    }
}
