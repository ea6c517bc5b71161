/*
 * Pages through the tutorial in a ViewPager. The bottom button moves to the next page; on the last
 * page it shows the start label and closes the screen.
 */
package br.com.rennetec.android.activities

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.TextView

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.TutorialAdapter
import br.com.rennetec.android.utils.PreferenceUtil

// Tutorial pages: shown once on the first access and from the profile
class TutorialActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        // The first-access flag is cleared as soon as the screen opens, even if the user leaves
        // before the last page.
        PreferenceUtil.setBooleanPreference(PreferenceUtil.firstAccessPreference, PreferenceUtil.firstAccess, false)
        val pager = findViewById<ViewPager>(R.id.tutorial_pager)
        val next = findViewById<TextView>(R.id.tutorial_next)
        val adapter = TutorialAdapter(this)
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // Runs for swipes and for button taps alike, so the label always matches the page;
                // with 4 pages, position 3 is the last one and shows the start text.
                next.setText(if (position == adapter.count - 1) R.string.profile_tutorial_start else R.string.profile_tutorial_next)
            }
        })
        next.setOnClickListener {
            // Before the last page the button advances one page; on the last page it finishes.
            if (pager.currentItem < adapter.count - 1) pager.currentItem++ else finish()
        }
    }
}
