/*
 * Supplies a ViewPager with three tutorial pages, each inflated fresh from one layout and filled
 * with a heading and subheading read from string resources at construction. The pager calls
 * instantiateItem to create and attach a page, which also serves as its key, and destroyItem to
 * detach it.
 */
package br.com.rennetec.android.adapters

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.rennetec.android.R
import br.com.rennetec.android.views.TextView

class TutorialAdapter constructor(context: Activity) : PagerAdapter() {
    internal var context: Activity
    private val inflater: LayoutInflater

    val textArray: Array<String>
    val subTextArray: Array<String>

    init {
        this.context = context
        this.inflater = LayoutInflater.from(context)
        // Both arrays are indexed by page position, so their order sets page order and their
        // length must match getCount.
        textArray = arrayOf(context.getResources().getString(R.string.tutorial_txt_text1), context.getResources().getString(R.string.tutorial_txt_text2), context.getResources().getString(R.string.tutorial_txt_text3))
        subTextArray = arrayOf(context.getResources().getString(R.string.tutorial_txt_subtext1), context.getResources().getString(R.string.tutorial_txt_subtext2), context.getResources().getString(R.string.tutorial_txt_subtext3))
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(position)
        container.addView(view)
        return view
    }

    /**
     * The cast means this adapter only works when hosted directly by a ViewPager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    fun getView(position: Int): View {
        // With no parent given, the root's layout attributes are not applied.
        val view = inflater.inflate(R.layout.tutorial_item, null)
        ((view.findViewById(R.id.tutorial_item_text)) as br.com.rennetec.android.views.TextView).text = textArray[position]
        ((view.findViewById(R.id.tutorial_item_subtext)) as android.widget.TextView).text = subTextArray[position]

        return view
    }

    override fun getCount(): Int {
        // Fixed at three; a larger value would index past the text arrays in getView.
        return 3
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == `object`
    }
}
