/*
 * Shows a list of photo URLs in a ViewPager, building one zoomable image page per position when
 * the pager asks for it. The pager calls instantiateItem, which builds the page with getView and
 * adds it to the container, and destroyItem later removes that same view. Because the view itself
 * is returned as the page key, isViewFromObject compares by identity.
 */
package br.com.rennetec.android.adapters

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.RestaurantGalleryActivity
import br.com.rennetec.android.views.TouchImageView

import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class GalleryPagerAdapter(internal var context: Activity, internal var photosList: List<String>) :
    PagerAdapter() {
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return photosList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photo = getView(position)
        container.addView(photo)
        return photo
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    fun getView(position: Int): View {
        val photo = getItem(position)
        // A new page is inflated on every call with no parent, because instantiateItem adds it to
        // the container afterwards.
        val row: View = inflater.inflate(R.layout.restaurant_gallery_item, null)
        // A non-empty URL is loaded through Picasso with a default placeholder and NO_STORE, so
        // the response is not written to Picasso's disk cache; an empty entry clears the image.
        if (photo != "") {
            Picasso.with(context).load(photo).placeholder(context.getResources().getDrawable(R.drawable.default_image)).networkPolicy(NetworkPolicy.NO_STORE).into(row.findViewById<View>(R.id.restaurant_gallery_image) as TouchImageView)
        } else {
            (row.findViewById<View>(R.id.restaurant_gallery_image) as TouchImageView).setImageBitmap(null)
        }
        (row.findViewById<View>(R.id.restaurant_gallery_image) as TouchImageView).setOnClickListener(object : View.OnClickListener {
            // Tapping any photo calls toggle on the hosting activity, so the context must be a
            // RestaurantGalleryActivity or the cast throws.
            override fun onClick(v: View) {
                (context as RestaurantGalleryActivity).toggle()
            }
        })
        return row
    }

    fun getItem(position: Int): String {
        return photosList[position]
    }

    init {
        inflater = LayoutInflater.from(context)
    }
}
