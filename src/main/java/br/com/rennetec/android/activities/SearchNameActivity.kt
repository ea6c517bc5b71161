package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ListView

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.SearchNameAdapter
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Restaurant

import com.inaka.killertask.KillerTask

// Search of restaurants by name: each change of the text asks the server again; a result opens its restaurant
class SearchNameActivity : BaseActivity() {
    /**
     * The request for the latest text, kept so the next change can cancel it.
     */
    var task: KillerTask<Array<Restaurant>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_name)
        val adapter = SearchNameAdapter(this)
        val list = findViewById<ListView>(R.id.search_name_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, RestaurantActivity::class.java).putExtra("restaurant", adapter.getItem(position)))
        }
        findViewById<View>(R.id.search_name_back).setOnClickListener { onBackPressed() }
        findViewById<EditText>(R.id.search_name_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each change drops the previous request and results before deciding whether to
                // search again.
                task?.cancel()
                adapter.clear()
                findViewById<View>(R.id.search_name_loading).visibility = View.GONE
                // Blank text leaves the list empty and sends no request.
                if (s.isNullOrBlank()) return
                findViewById<View>(R.id.search_name_loading).visibility = View.VISIBLE
                // The text is trimmed, e.g. " pizza " is sent as "pizza".
                task = KillerTask({ Restaurant.getRestaurants(s.toString().trim(), this@SearchNameActivity) }, {
                    findViewById<View>(R.id.search_name_loading).visibility = View.GONE
                    adapter.addAll(*it)
                }, {
                    findViewById<View>(R.id.search_name_loading).visibility = View.GONE
                    HttpBase.handleException(it, this@SearchNameActivity)
                })
                task!!.go()
            }
        })
    }
}
