/*
 * Feeds a ViewPager three pages, each a new blank View made from the activity context.
 */
package br.com.rennetec.android.adapters

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

class EcardSwipeAdapter internal constructor(internal var context: Activity) : PagerAdapter() {
    override fun getCount(): Int {
        return 3
    }

    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        // This works because instantiateItem returns the added view itself as the page key, so
        // identity comparison finds it.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    /**
     * The position is ignored, so all three pages are alike.
     */
    fun getView(position: Int): View {
        return View(context)
    }
}
