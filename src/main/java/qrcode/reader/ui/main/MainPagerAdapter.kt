/*
 * Serves the main pages to the pager from a list kept in insertion order, so the order of
 * addFragment calls sets each page's position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
 * visible page is resumed, and a position past the list makes getItem throw.
 */
package qrcode.reader.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
    fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    @JvmField
    val fragments: MutableList<MainBaseFragment>

    fun addFragment(baseFragment: MainBaseFragment) {
        fragments.add(baseFragment)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    init {
        fragments = ArrayList()
    }
}
