package br.com.rennetec.android.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.FilterActivity
import br.com.rennetec.android.fragments.RestaurantsFragment
import br.com.rennetec.android.model.Filter
import br.com.rennetec.android.model.HomeItem
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.Search
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.views.CampaignImageView
import br.com.rennetec.android.views.CampaignTextView
import br.com.rennetec.android.views.TextView

import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.apmem.tools.layouts.FlowLayout

class RestaurantAdapter(val activity: Activity, val fragment: RestaurantsFragment) : ArrayAdapter<HomeItem>(activity, 0) {
   
    val inflater: LayoutInflater = LayoutInflater.from(activity)!!
    lateinit var restaurantView: View
    var footer: Boolean = false
    var suggestCuisine = false
    var suggestOrder = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = getItem(position)

        var discount: Int? = null

        when(item.type) {
            HomeItem.Type.SUGGESTION -> {

                restaurantView = inflater.inflate(R.layout.suggest_filter_item, parent, false)

                // A suggestion item with no suggestionType renders as an empty suggestion layout.
                if(item.suggestionType != null) {
                    when (item.suggestionType) {
                        HomeItem.SuggestionType.CUISINE -> {

                            restaurantView.findViewById<android.widget.TextView>(R.id.suggest_filter_title).setText("Veja também as cozinhas:")

                            for (i in 0 until item.suggestionsCuisine.size) {

                                val filter = item.suggestionsCuisine[i]

                                val view = inflater.inflate(R.layout.suggest_filter_tags, null)

                                if (Search.cuisines != null && Search.cuisines!!.contains(filter)) {

                                    //selected
                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setBackground(getSuggestFilterBackground(activity, true))
                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setTextColor(activity.resources.getColor(R.color.white))

                                } else {

                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setBackground(getSuggestFilterBackground(activity, false))
                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setTextColor(CampaignUtil.getPrimaryColor(context))
                                }

                                view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setText("" + filter.name)
                                view.setOnClickListener {
                                    // The entry whose id is "0" opens FilterActivity instead of
                                    // searching. Every other entry replaces the whole cuisine
                                    // selection with just itself.
                                    if (filter.id != "0") {

                                        //salva a selecao
                                        val filters: MutableList<Filter> = ArrayList()
                                        filters.add(filter)
                                        Search.cuisines = filters.toTypedArray()

                                        fragment.homeList = null; fragment.searchTitle = null
                                        fragment.search()

                                        EventUtil.logSearchEvent(filter.name, "search_suggest")

                                    } else {

                                        //abre tela de selecao de cozinhas
                                        val i = Intent(context, FilterActivity::class.java)
                                        val b = Bundle()
                                        i.putExtras(b)
                                        activity.startActivity(i)
                                    }
                                }

                                restaurantView.findViewById<FlowLayout>(R.id.suggest_filter_flowLayout).addView(view)
                            }

                        }
                        HomeItem.SuggestionType.ORDER -> {

                            restaurantView.findViewById<CampaignImageView>(R.id.suggest_filter_image).setImageDrawable(CampaignUtil.getCampaignResource(activity, R.drawable.ic_reservation))
                            restaurantView.findViewById<android.widget.TextView>(R.id.suggest_filter_title).setText("Veja também os restaurantes:")

                            for (i in 0 until item.suggestionsOrder.size) {

                                val pair = item.suggestionsOrder[i]

                                val view = inflater.inflate(R.layout.suggest_filter_tags, null)

                                view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setText("" + pair.second)

                                // A tag is selected when the saved order's id matches the pair's
                                // first value.
                                if (Search.order != null && Search.order!!.id == pair.first) {

                                    // selected
                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setBackground(getSuggestFilterBackground(activity, true))
                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setTextColor(activity.resources.getColor(R.color.white))

                                } else {

                                    // regular
                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setBackground(getSuggestFilterBackground(activity, false))
                                    view.findViewById<CampaignTextView>(R.id.suggest_filter_tag).setTextColor(CampaignUtil.getPrimaryColor(context))
                                }

                                view.setOnClickListener {

                                    val filter = Filter(pair.first, pair.second, 0)
                                    Search.saveOrder(filter)

                                    fragment.homeList = null; fragment.searchTitle = null
                                    fragment.search()

                                    EventUtil.logSearchEvent(pair.first, "search_suggest")
                                }

                                // Each tag goes in at index 0, so the last pair in
                                // suggestionsOrder is shown first. The cuisine tags above are
                                // appended and keep their list order.
                                restaurantView.findViewById<FlowLayout>(R.id.suggest_filter_flowLayout).addView(view, 0)

                            }

                        }
                    }
                }

                return restaurantView
            }
            HomeItem.Type.FOOTER -> {

                restaurantView = inflater.inflate(R.layout.restaurant_list_footer, parent, false)

                restaurantView.findViewById<TextView>(R.id.footer_search_more).setBackgroundColor(CampaignUtil.getPrimaryColor(activity))

                return restaurantView
            }
            HomeItem.Type.RESTAURANT -> {}
        }

        // Only RESTAURANT items carry a restaurant. Suggestion rows are built with null, which is
        // why they return early above.
        val restaurant = item.restaurant!!

        // Only RESTAURANT rows reuse convertView. Suggestion and footer rows are inflated fresh
        // every time, so their FlowLayout never keeps old tags.
        if(convertView == null) {

            restaurantView = inflater.inflate(R.layout.restaurant_list_item, parent, false)

        }else{

            restaurantView = convertView
        }

        // The badge shows the larger of the two offer discounts. Because the comparison is strict,
        // a tie keeps the reservation value. For example, reservation 20 and now 30 gives 30. With
        // neither offer, discount stays null and the badge is hidden.
        if(restaurant.reservation_offer != null) {

            discount = restaurant.reservation_offer!!.discount
        }
        if(restaurant.now_offer != null && (discount == null || restaurant.now_offer!!.discount > discount)) {

            discount = restaurant.now_offer!!.discount
        }

        populateView(restaurantView, restaurant, activity, discount, true, true, true)

        if(count > 30 && !suggestOrder) {

            // Runs at most once per adapter, guarded by suggestOrder, and only once the list holds
            // more than 30 items. Inserting at 30 shifts every item from 30 onward down by one, so
            // the position counts below include this row.
            this.insert(HomeItem(null, HomeItem.Type.SUGGESTION, HomeItem.SuggestionType.ORDER), 30)
            suggestOrder = true
        }

        // Index 61 is counted after the order row above has been inserted. The cuisine row is
        // skipped while Search.formatFiltersResume().showFilter is true, and suggestCuisine keeps
        // it from being added twice.
        if(count > 61 && !suggestCuisine && !Search.formatFiltersResume().showFilter) {

            this.insert(HomeItem(null, HomeItem.Type.SUGGESTION, HomeItem.SuggestionType.CUISINE), 61)
            suggestCuisine = true
        }

        return restaurantView
    }

    /**
     * getItemViewType returns the type's ordinal, so the count must equal the enum size to keep
     * every value in range.
     */
    override fun getViewTypeCount() = HomeItem.Type.values().size

    override fun getItemViewType(position: Int) = getItem(position).type.ordinal

    fun getSuggestFilterBackground (activity: Activity, selected: Boolean) : Drawable {

        // The selected tag is filled and outlined in the primary color. The unselected tag keeps
        // the resource's fill and only gets a 2 px outline in that color.
        if(selected) {
            val shapeDrawable = activity.resources.getDrawable(R.drawable.filter_order_background_selected) as GradientDrawable
            shapeDrawable.setColor(CampaignUtil.getPrimaryColor(context))
            shapeDrawable.setStroke(2, CampaignUtil.getPrimaryColor(context))
            return shapeDrawable

        }else{

            val shapeDrawable = activity.resources.getDrawable(R.drawable.filter_order_background) as GradientDrawable
            shapeDrawable.setStroke(2, CampaignUtil.getPrimaryColor(context))
            return shapeDrawable
        }
    }

    companion object {
        /**
         * Defaults to colorDiscount = true with no rounded corners and no margin.
         */
        fun populateView(view: View, restaurant: Restaurant, context: Context, discount: Int?): View {
            return this.populateView(view, restaurant, context, discount, true)
        }

        /**
         * roundBorder and showMargin are both false here. getView passes true for all three flags.
         */
        fun populateView(view: View, restaurant: Restaurant, context: Context, discount: Int?, colorDiscount: Boolean): View {
            return this.populateView(view, restaurant, context, discount, colorDiscount, false, false)
        }

        fun populateView(view: View, restaurant: Restaurant, context: Context, discount: Int?, colorDiscount: Boolean, roundBorder: Boolean, showMargin: Boolean): View {

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // remove all tags
            view.findViewById<FlowLayout>(R.id.flowLayout).removeAllViews()

            view.findViewById<android.widget.TextView>(R.id.list_restaurant_name).text = restaurant.name

            if(restaurant.distance != null && !restaurant.distance!!.equals("")) {

                view.findViewById<android.widget.TextView>(R.id.list_restaurant_distance).text = restaurant.distance + " - " + restaurant.neighbourhood

            }else{

                view.findViewById<android.widget.TextView>(R.id.list_restaurant_distance).text = "" + restaurant.neighbourhood
            }

            if(restaurant.categories != null) {

                // Categories and then the cuisine are all inserted at index 0, and the default
                // tags are appended last. Categories [A, B] with cuisine C display as C, B, A,
                // default.
                for (category in restaurant.categories!!) {

                    val categoryView = inflater.inflate(R.layout.restaurant_tags, null)
                    categoryView.findViewById<android.widget.TextView>(R.id.restaurant_tag).text = category.toString()
                    view.findViewById<FlowLayout>(R.id.flowLayout).addView(categoryView, 0)
                }
            }

            val cuisineView = inflater.inflate(R.layout.restaurant_tags, null)
            cuisineView.findViewById<android.widget.TextView>(R.id.restaurant_tag).text = restaurant.cuisine.toString()
            view.findViewById<FlowLayout>(R.id.flowLayout).addView(cuisineView, 0)

            val defaultView = inflater.inflate(R.layout.restaurant_item_default_tags, null)

            if(discount != null) {

                defaultView.findViewById<android.widget.TextView>(R.id.list_restaurant_discount).text = discount.toString() + context.resources.getString(R.string.home_txt_discount)

                val background = defaultView.findViewById<android.widget.TextView>(R.id.list_restaurant_discount).background
                defaultView.findViewById<android.widget.TextView>(R.id.list_restaurant_discount).visibility = View.VISIBLE

                // With colorDiscount, the campaign primary color is used when one is set.
                // Otherwise, and whenever colorDiscount is false, the badge uses discount_30.
                if(colorDiscount) colorDiscount(background as GradientDrawable, discount, context) else colorDefaultDiscount(background as GradientDrawable, context)

            }else{

                // INVISIBLE rather than GONE, so the badge keeps its space in the tag row.
                defaultView.findViewById<android.widget.TextView>(R.id.list_restaurant_discount).visibility = View.INVISIBLE
            }

            view.findViewById<FlowLayout>(R.id.flowLayout).addView(defaultView)

            //CAPA
            if(!restaurant.cover_photo.equals("")) {

                val pablo = Picasso.with(context).load(restaurant.cover_photo)

                if(roundBorder) {

                    // ceil(sqrt(1024 * 768)) = ceil(886.8) = 887, so the cover is scaled to fit
                    // inside an 887 x 887 box. Corners are rounded with radius 15 and margin 0.
                    val wh = Math.ceil(Math.sqrt((1024 * 768).toDouble())).toInt()

                    pablo.resize(wh, wh).centerInside().transform(RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL)).placeholder(context.resources.getDrawable(R.drawable.restaurant_list_bg))
                }else{

                    // fit() sizes the image to the ImageView's measured bounds, so it takes the
                    // place of resize() in this branch.
                    pablo.fit()
                    pablo.placeholder(context.resources.getDrawable(R.drawable.default_image))
                }

                pablo.into(view.findViewById<ImageView>(R.id.list_restaurant_image))

            }else{

                // With no cover, any load still pending for this reused ImageView is cancelled
                // before clearing it, so an earlier restaurant's image can't arrive afterwards.
                Picasso.with(context).cancelRequest(view.findViewById<ImageView>(R.id.list_restaurant_image))
                view.findViewById<ImageView>(R.id.list_restaurant_image).setImageBitmap(null)
            }

            // The benefit icon is shown when either offer has benefit set.
            if(restaurant.reservation_offer != null && restaurant.reservation_offer!!.benefit) {

                view.findViewById<ImageView>(R.id.list_restaurant_benefit).visibility = View.VISIBLE

            }else{

                if(restaurant.now_offer != null && restaurant.now_offer!!.benefit) {

                    view.findViewById<ImageView>(R.id.list_restaurant_benefit).visibility = View.VISIBLE

                }else{

                    view.findViewById<ImageView>(R.id.list_restaurant_benefit).visibility = View.GONE
                }
            }

            if(restaurant.now_offer != null) {

                view.findViewById<ImageView>(R.id.list_restaurant_now).visibility = View.VISIBLE

            }else{

                view.findViewById<ImageView>(R.id.list_restaurant_now).visibility = View.GONE
            }

            if(showMargin) {

                //set margin
                val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, context.resources.displayMetrics).toInt()
                // The container's margins are replaced with 6dp left and right. These params fit
                // only if the container's parent is a RelativeLayout.
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                params.setMargins(margin, 0, margin, 0)
                view.findViewById<RelativeLayout>(R.id.list_restaurant_container).layoutParams = params
            }

            return view
        }

        fun colorDiscount(shape: GradientDrawable, discount: Int, context: Context) {
            // The campaign color is used only when primaryColor is both non-null and non-empty.
            if (User.campaign != null && User.campaign!!.primaryColor != null && !User.campaign!!.primaryColor.equals("")) {
                shape.setColor(CampaignUtil.getPrimaryColor(context))
            } else {
                shape.setColor(context.resources.getColor(R.color.discount_30))
            }
        }

        fun colorDefaultDiscount(shape: GradientDrawable, context: Context) {

            shape.setColor(context.resources.getColor(R.color.discount_30))
        }
    }
}
