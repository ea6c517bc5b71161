package br.com.rennetec.android.activities

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Reservation
import br.com.rennetec.android.model.Restaurant
import br.com.rennetec.android.model.User
import br.com.rennetec.android.utils.CampaignUtil
import br.com.rennetec.android.utils.ImageUtil
import br.com.rennetec.android.utils.MaskUtil
import br.com.rennetec.android.views.CampaignTextView
import br.com.rennetec.android.views.TextView

import com.inaka.killertask.KillerTask

import org.json.JSONObject

/**
 * Collects name, phone and CPF, saves them through User.updateUserDetails, and on success hands
 * afterLogin, restaurant and reservation to User.processNextStep with "done".
 */
class UserEditActivity : BaseActivity() {
    var restaurant: Restaurant? = null
    var reservation: Reservation? = null
    var afterLogin: String = ""
    var allowBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_edit)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        this.restaurant = intent.getSerializableExtra("restaurant") as Restaurant?
        this.reservation = intent.getSerializableExtra("reservation") as Reservation?
        allowBack = intent.getBooleanExtra("allowBack", true)

        // Fields are prefilled only when the reservation carries next_step_data. A malformed value
        // makes the JSONObject constructor throw here, inside onCreate.
        if (this.reservation != null && this.reservation!!.next_step_data.isNotEmpty()) {
            var data = JSONObject(this.reservation!!.next_step_data)

            var name = data.optString("name", null)
            var phone = data.optString("phone", null)
            var cpf = data.optString("cpf", null)

            // optString gives null for a missing key and the text "null" for a JSON null, so all
            // three forms count as absent.
            if (name != null && name != "" && name != "null") {
                // A name containing "@" is not put into the field, and the field gets the gray
                // empty-state icon.
                if (!name!!.contains("@")) {
                    findViewById<EditText>(R.id.user_edit_name).setText(name)
                    findViewById<EditText>(R.id.user_edit_name).setCompoundDrawablesWithIntrinsicBounds(
                        CampaignUtil.getCampaignResource(this, R.drawable.ic_name),
                        null,
                        null,
                        null
                    )
                } else {
                    val icon = ImageUtil.getColoredDrawable(this, R.drawable.ic_name, R.color.font_color_gray)
                    findViewById<EditText>(R.id.user_edit_name).setCompoundDrawablesWithIntrinsicBounds(
                        icon,
                        null,
                        null,
                        null
                    )
                }
            }

            // The icons are set by hand during prefill because the text watchers that normally
            // switch them are only added further down.
            if (phone != null && phone != "" && phone != "null") {
                findViewById<EditText>(R.id.user_edit_phone).setText(phone)
                findViewById<EditText>(R.id.user_edit_phone).setCompoundDrawablesWithIntrinsicBounds(
                    CampaignUtil.getCampaignResource(this, R.drawable.ic_phone),
                    null,
                    null,
                    null
                )
            } else {

                val icon = ImageUtil.getColoredDrawable(this, R.drawable.ic_phone, R.color.font_color_gray)
                findViewById<EditText>(R.id.user_edit_phone).setCompoundDrawablesWithIntrinsicBounds(
                    icon,
                    null,
                    null,
                    null
                )
            }

            if (cpf != null && cpf != "" && cpf != "null") {
                findViewById<EditText>(R.id.user_edit_cpf).setText(cpf)
                findViewById<EditText>(R.id.user_edit_cpf).setCompoundDrawablesWithIntrinsicBounds(
                    CampaignUtil.getCampaignResource(this, R.drawable.ic_document),
                    null,
                    null,
                    null
                )
            } else {
                val icon = ImageUtil.getColoredDrawable(this, R.drawable.ic_document, R.color.font_color_gray)
                findViewById<EditText>(R.id.user_edit_cpf).setCompoundDrawablesWithIntrinsicBounds(
                    icon,
                    null,
                    null,
                    null
                )
            }
        }

        if (intent.hasExtra("afterLogin")) {
            afterLogin = intent.getStringExtra("afterLogin")
        }

        if (!allowBack) {
            findViewById<CampaignTextView>(R.id.user_edit_not_now).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.user_edit_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<CampaignTextView>(R.id.user_edit_not_now).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.user_edit_confirm).setOnClickListener {
            if (validateAllFields()) {
                updateUserDetails()
            }
        }

        // These watchers are added after the prefill, so the setText calls above do not fire them.
        addChangeIconTextListener(
            findViewById<EditText>(R.id.user_edit_name),
            ImageUtil.getColoredDrawable(this, R.drawable.ic_name, R.color.font_color_gray),
            CampaignUtil.getCampaignResource(this, R.drawable.ic_name)
        )
        addChangeIconTextListener(
            findViewById<EditText>(R.id.user_edit_phone),
            ImageUtil.getColoredDrawable(this, R.drawable.ic_phone, R.color.font_color_gray),
            CampaignUtil.getCampaignResource(this,R.drawable.ic_phone)
        )
        addChangeIconTextListener(
            findViewById<EditText>(R.id.user_edit_cpf),
            ImageUtil.getColoredDrawable(this, R.drawable.ic_document, R.color.font_color_gray),
            CampaignUtil.getCampaignResource(this, R.drawable.ic_document)
        )

        // The masks are attached after the prefill, so prefilled phone and CPF values are shown as
        // received, not reformatted.
        findViewById<EditText>(R.id.user_edit_phone).addTextChangedListener(MaskUtil.insert(findViewById<EditText>(R.id.user_edit_phone), "(##) #### ######", null))
        findViewById<EditText>(R.id.user_edit_cpf).addTextChangedListener(MaskUtil.insert(findViewById<EditText>(R.id.user_edit_cpf), "###.###.###-##", null))

        findViewById<TextView>(R.id.user_edit_confirm).background = ImageUtil.getBottomButtom(this)
    }

    fun updateUserDetails() {
        // The first block's Boolean result goes to the success block, and any exception goes to
        // HttpBase.handleException.
        KillerTask({
            val name = findViewById<EditText>(R.id.user_edit_name).text.toString()
            val phone = MaskUtil.unmask(findViewById<EditText>(R.id.user_edit_phone).text.toString())
            val cpf = MaskUtil.unmask(findViewById<EditText>(R.id.user_edit_cpf).text.toString())

            User.updateUserDetails(name, phone, cpf, this)
        },
            { result ->
                if (result) {
                    // Only a true result moves on. A false result leaves the user on this screen
                    // with no message.
                    User.processNextStep("done", this, afterLogin, restaurant, reservation)
                }
            },
            {ex ->
                HttpBase.handleException(ex, this)
            }).go()
    }

    fun addChangeIconTextListener(view : EditText, iconEmpty : Drawable, iconFilled : Drawable) {
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Switches to the filled icon while the field has text and back to the gray icon when
            // it is emptied.
            override fun afterTextChanged(s: Editable?) {
                // show the filled icon while the field has text
                if (view.text.length > 0) {
                    view.setCompoundDrawablesWithIntrinsicBounds(iconFilled, null , null , null )
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(iconEmpty, null , null , null )
                }
            }
        })
    }

    /**
     * The checks run in this order: name, then CPF, then phone. Only the first failure shows a
     * toast.
     */
    fun validateAllFields() : Boolean {
        var name = findViewById<EditText>(R.id.user_edit_name).text.toString()
        var phone = MaskUtil.unmask(findViewById<EditText>(R.id.user_edit_phone).text.toString())
        var cpf = MaskUtil.unmask(findViewById<EditText>(R.id.user_edit_cpf).text.toString())
        if (name.length < 3) {
            Toast.makeText(this, resources.getString(R.string.user_edit_txt_fill_name), Toast.LENGTH_SHORT).show()
            return false
        }
        // Only trailing empty pieces are dropped. "Ana " gives ["Ana"] and is rejected, while "
        // Ana" gives ["", "Ana"] and passes.
        val words = name.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
        if (words.size == 1) {
            Toast.makeText(this, resources.getString(R.string.user_edit_txt_fill_name), Toast.LENGTH_SHORT).show()
            return false
        }
        // The CPF mask has 11 '#' places, so after unmasking this requires a complete entry.
        if (cpf.length < 11) {
            Toast.makeText(this, resources.getString(R.string.user_edit_txt_fill_document), Toast.LENGTH_SHORT).show()
            return false
        }
        // The phone mask allows up to 12 places. Ten is the minimum, for example "(11) 2345 6789".
        if (phone.length < 10) {
            Toast.makeText(this, resources.getString(R.string.user_edit_txt_fill_phone), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

}
