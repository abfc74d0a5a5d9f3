/*
 * Feeds ViewPager2 from a fixed list of fragments, tied to the given manager and to the activity's
 * lifecycle.
 */
package com.weather.app.city.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 的页面：按顺序显示传入的 Fragment
 */
class ViewPagerAdapter(
    activity: FragmentActivity,
    fragmentManager: FragmentManager,
    private val fragments: List<Fragment>
) : FragmentStateAdapter(fragmentManager, activity.lifecycle) {

    override fun getItemCount(): Int = fragments.size

    /**
     * Returns the list's own instance rather than a new fragment.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]
}
