package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.FavoritesAdapter
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.dao.favorites
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant

import com.inaka.killertask.KillerTask

// The user's favorite restaurants: the local copy first (also offline), then the server's list, which replaces it
class FavoritesActivity : BaseActivity() {
    /**
     * Shows the locally stored favourites at once, then replaces them with the server's list. The
     * local list is also what stays on screen when the request fails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        findViewById<View>(R.id.favorites_back).setOnClickListener { onBackPressed() }
        val adapter = FavoritesAdapter(this)
        val list = findViewById<ListView>(R.id.favorites_list)
        list.adapter = adapter
        list.emptyView = findViewById(R.id.favorites_empty)
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, RestaurantActivity::class.java).putExtra("restaurant", adapter.getItem(position)))
        }
        // The helper for "inner-db" stays open until the server answers. Both the success and the
        // failure callback close it.
        val helper = DaoMaster.DevOpenHelper(this, "inner-db", null)
        val dao = DaoMaster(helper.writableDatabase).newSession().favoritesDao
        adapter.addAll(dao.loadAll().map { Restaurant.fromFavorite(it) })
        // On success the table is emptied and refilled from the server's list, so a favourite
        // removed elsewhere also disappears locally.
        KillerTask({ Restaurant.getFavorites(this) }, { result ->
            dao.deleteAll()
            // Categories are stored comma-joined. A restaurant without categories gets "".
            for (r in result) dao.insert(favorites(r.id!!.toLong(), r.name, r.cuisine, r.neighbourhood, r.latitude, r.longitude,
                    r.discountFavorite, r.cover_photo, r.categories?.joinToString(",") ?: ""))
            adapter.clear()
            adapter.addAll(*result)
            helper.close()
        }, {
            helper.close()
            HttpBase.handleException(it, this)
        }).go()
    }
}
