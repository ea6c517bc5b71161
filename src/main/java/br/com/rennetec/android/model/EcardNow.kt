package br.com.rennetec.android.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import br.com.rennetec.android.R
import br.com.rennetec.android.activities.ECardActivity
import br.com.rennetec.android.activities.HomeActivity
import br.com.rennetec.android.activities.PaymentActivity
import br.com.rennetec.android.activities.RestaurantActivity
import br.com.rennetec.android.activities.UserEditActivity
import br.com.rennetec.android.activities.WebviewActivity
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.dao.ecard_now
import br.com.rennetec.android.utils.CalendarUtil
import br.com.rennetec.android.utils.EventUtil
import br.com.rennetec.android.utils.RennetecSettings
import br.com.rennetec.android.utils.NetworkUtil
import br.com.rennetec.android.utils.PreferenceUtil

import com.crashlytics.android.Crashlytics
import com.torromex.flowsensesdk.InAppEvent.InAppEvent

import java.io.Serializable
import java.util.Calendar
import java.util.HashMap

import okhttp3.RequestBody

import org.json.JSONObject

class EcardNow(val id : Int?, val activated_at : Calendar?, val canceled_at : Calendar?, var show_feedback_form : Boolean, val customer : Customer, val restaurant: Restaurant, val slot_time: SlotTime?, val has_benefit : Boolean, val offer : Restaurant.Offer?, var next_step: String, var notify : Boolean = true, var saved : Double?) : Serializable {
	
	companion object{
		fun parseJson(json: JSONObject): EcardNow {
			
			val customer = Customer.parseJson(json.optJSONObject("customer"))
			val restaurant = Restaurant.parseJson(json.getJSONObject("restaurant"))
			var slot_time : SlotTime? = null
			if(!json.has("slot_time") || json.optJSONObject("slot_time") == null || json.optJSONObject("slot_time").equals("null")) {
			
			} else {
				slot_time = SlotTime.parseJson(json.getJSONObject("slot_time"))
			}
			var offer : Restaurant.Offer? = null
			if(!json.has("offer") || json.optJSONObject("offer") == null || json.optJSONObject("offer").equals("null")) {
			
			} else {
				offer = Restaurant.parseOffer(json.getJSONObject("offer"))
			}
			// optInt yields 0 when "id" is missing, so a parsed id is never null.
			val id = json.optInt("id")
			val activated_at = CalendarUtil.fromString(json.optString("activated_at"), "yyyy-MM-dd'T'HH:mm:ss")
			val canceled_at = CalendarUtil.fromString(json.optString("canceled_at"), "yyyy-MM-dd'T'HH:mm:ss")
			val show_feedback_form = json.optBoolean("show_feedback_form")
			val has_benefit = json.optBoolean("has_benefit")
			val next_step = json.optString("next_step")
			// optDouble yields NaN, not null, when "saved" is missing or not a number, so a parsed
			// ecard may carry NaN here.
			val saved = json.optDouble("saved")
			
			return EcardNow(id, activated_at, canceled_at, show_feedback_form, customer, restaurant, slot_time, has_benefit, offer, next_step, true, saved)
		}
		
		fun getReservationNow(restaurantId : Int, activity: Activity) : EcardNow{
			val url = HttpApiV5.builder("restaurants/" + restaurantId + "/nows").build()
			// No data is sent; a single zero byte with no media type fills the POST body.
			val body= RequestBody.create(null,byteArrayOf(0))
			
			val json = HttpBase.postJsonObject(url ,body, activity)
			
			val now = EcardNow.parseJson(json.optJSONObject("data"))
			
			if(now.next_step == "done") {
				EventUtil.logEcardEvent(now.restaurant.name, "now")
			}
			
			val nearbyRestaurantId = PreferenceUtil.getNearbyRestaurantId()
			
			if(nearbyRestaurantId != null) {
				if(nearbyRestaurantId == now.restaurant.id) {
					// The nearby id is cleared before the event is built, so a match is reported
					// at most once even if the ids below are null or sending fails.
					PreferenceUtil.setNearbyRestaurant(null)
					
					val params = HashMap<String,Int>()
					params["restaurant_id"] = now.restaurant.id!!
					params["ecard_id"] = now.id!!
					params["user_id"] = User.id!!
					
					// A failure in the in-app event is only logged, so it never stops the ecard
					// from being returned.
					try {
						InAppEvent().SaveAndSendEvent(activity , "Ecard", params)
					}catch(ex: Exception) {
						Crashlytics.logException(ex)
					}
				}
			}
			
			return now
		}
		
		fun getEcardNow(ecardId : Int, activity: Activity) : EcardNow{
			val url = HttpApiV5.builder("users/me/nows/" + ecardId).build()
			val json = HttpBase.getJsonObject(url, activity)
			
			val now = EcardNow.parseJson(json.optJSONObject("data"))
			// An ecard fetched by id has already been issued, so it is forced to "done" and
			// nextStep shows the card.
			now.next_step = "done"
			
			return now
		}
		
		fun fromDBEcardNow(ecard : ecard_now) : EcardNow{
			
			// Categories are stored comma-joined: "a,b" becomes ["a","b"], and "" becomes [""].
			val categories =
				if(ecard.restaurant_categories.contains(",") ) { ecard.restaurant_categories.split(",").toTypedArray() }
				else{ (arrayOf<String>(ecard.restaurant_categories)) }
			
			return EcardNow(
				ecard.id.toInt(),
				CalendarUtil.fromString(ecard.activated_at, "yyyy-MM-dd'T'HH:mm:ss"),
				CalendarUtil.fromString(ecard.canceled_at, "yyyy-MM-dd'T'HH:mm:ss"),
				ecard.show_feedback_form,
				Customer(ecard.customer_name, ecard.customer_cpf),
				Restaurant(ecard.restaurant_id, ecard.restaurant_name, ecard.restaurant_cuisine, ecard.restaurant_neighbourhood, ecard.restaurant_latitude, ecard.restaurant_longitude, ecard.restaurant_cover_photo, ecard.has_benefit, null, ecard.restaurant_address, null, null, null, null, null, false, false, null, null, null, null, null, null, null, ecard.restaurant_observations, null, categories, null, null),
				if(ecard.slot_time_max_chairs == null) null else SlotTime(CalendarUtil.fromString(ecard.slot_time_start_time, "yyyy-MM-dd'T'HH:mm:ss"),CalendarUtil.fromString(ecard.slot_time_end_time, "yyyy-MM-dd'T'HH:mm:ss"),ecard.slot_time_max_chairs),
				ecard.has_benefit,
				if(ecard.offer_discount == null) null else Restaurant.Offer(ecard.offer_discount, ecard.offer_description, ecard.offer_restriction, ecard.offer_period, ecard.has_benefit, null),
				"done",
				ecard.notify,
				ecard.saved
			)
		}
		
		fun goToDetails(restaurant: Restaurant, context : Context) {
			val intent = Intent(context, RestaurantActivity::class.java)
			intent.putExtra("restaurant", restaurant)
			
			context.startActivity(intent)
		}
		
		fun loadEcardFromDB(activity: Activity): EcardNow?{
			var helper = DaoMaster.DevOpenHelper(activity, "inner-db", null)
			var db = helper.getWritableDatabase()
			var daoMaster = DaoMaster(db)
			var daoSession = daoMaster.newSession()
			
			var dao = daoSession.ecard_nowDao
			val ecards_list = dao.loadAll()
			helper.close()
			// saveEcard clears the table before inserting, so there is at most one row and only
			// the first is used.
			if(ecards_list.isNotEmpty()) {
				return EcardNow.fromDBEcardNow(ecards_list.first())
			}
			return null
		}
	}
	
	fun saveEcard(context: Context) {
		var helper = DaoMaster.DevOpenHelper(context, "inner-db", null)
		var db = helper.getWritableDatabase()
		var daoMaster = DaoMaster(db)
		var daoSession = daoMaster.newSession()
		
		var dao = daoSession.ecard_nowDao
		
		// Deleting first keeps the local table to a single ecard, the latest one.
		dao.deleteAll()
		dao.insert(this.toDBEcardNow())
		helper.close()
	}
	
	fun nextStep (context: Context) {
		nextStep(context, false)
	}
	
	fun nextStep (context: Context, fromTrial : Boolean) {
		nextStep(context, fromTrial, true, true, null)
	}
	
	/**
	 * next_step picks the screen: "done" shows the card, "user_edit" and "checkout" open their
	 * screens, "reactivate" does nothing, and any other value is shown raw in a toast.
	 */
	fun nextStep (context: Context, fromTrial : Boolean, saveEcard : Boolean, newEcard : Boolean, data : Subscription.ReturnData?) {
		
		if(next_step == "done") {
			// A new ecard logs an issue event; reopening one logs a view event, tagged
			// "now-offline" when there is no network.
			if(newEcard == true) {
				EventUtil.logEcardEvent(this.restaurant!!.name,"now")
			}else {
				if (NetworkUtil.isConnected(context)) {
					EventUtil.logEcardViewEvent(this.restaurant!!.name,"now")
				} else {
					EventUtil.logEcardViewEvent(this.restaurant!!.name,"now-offline")
				}
			}
			
			if(saveEcard) {
				// Salva o ecard no banco local do app
				val helper = DaoMaster.DevOpenHelper(context, "inner-db", null)
				val db = helper.getWritableDatabase()
				val daoMaster = DaoMaster(db)
				val daoSession = daoMaster.newSession()
				
				val dao = daoSession.ecard_nowDao
				
				// sobrescrevendo os ecards antigos
				dao.deleteAll()
				dao.insert(this.toDBEcardNow())
				helper.close()
				
				// atualizando a data do ecard pra não zuar com as notificações
				var currDate: Calendar = Calendar.getInstance()
				var notification_preference = PreferenceUtil.notificationPreference
				var last_ecard_date_key = PreferenceUtil.lastEcardDate
				var dateFormat = context.resources.getString(R.string.date_format)
				
				PreferenceUtil.setStringPreference(
						notification_preference, last_ecard_date_key, CalendarUtil.toString(currDate, dateFormat)
				)
			}
			
			val intent = Intent(context, ECardActivity::class.java)
			intent.putExtra("reservationNow", this)
			intent.putExtra("isNow", true)
			intent.putExtra("fromTrial", fromTrial)
			intent.putExtra("saveEcard", saveEcard)
			
			if(data != null) {
				intent.putExtra("data", data)
			}
			
			// context must be an Activity, otherwise this cast throws, even on the HomeActivity
			// path.
			val activity = context as Activity
			// HomeActivity stays under the card; any other caller is finished, so Back does not
			// return to it.
			if(context is HomeActivity) {
				context.startActivity(intent)
				
			}else {
				context.startActivity(intent)
				activity.finish()
			}
			
		} else if(next_step == "user_edit") {
			
			val intent = Intent(context, UserEditActivity::class.java)
			
			intent.putExtra("restaurant", this.restaurant)
			intent.putExtra("afterLogin", "now")
			intent.putExtra("allowBack", false)
			context.startActivity(intent)
			
		} else if(next_step == "checkout") {
			
			val payment = Plan.Payment(Plan.Payment.ORIGIN_NOW,null,this.restaurant,null,null,null)
			val intent = Intent(context, PaymentActivity::class.java)
			intent.putExtra("payment", payment)
			context.startActivity(intent)
			
		} else if(next_step == "reactivate") {
			// nenhuma ação
			
		} else {
			
			Toast.makeText(context, "nextstep - " +next_step, Toast.LENGTH_LONG).show()
			
		}
	}
	
	/**
	 * Requires restaurant.categories, id and activated_at to be non-null. Categories are joined
	 * with commas: ["a","b"] gives "a,b", and an empty list gives "".
	 */
	fun toDBEcardNow() : ecard_now {
		var categories = ""
		var primary = true
		for(item : String in restaurant.categories!!) {
			if(primary == false) {
				categories += ","
			}
			primary = false
			categories += item
		}
		
		// canceled_at is always stored as null, so it does not survive a save and reload.
		return ecard_now(
			id!!.toLong(), CalendarUtil.toString(activated_at!!,"yyyy-MM-dd'T'HH:mm:ss"), null, show_feedback_form,
			customer.name, customer.cpf, restaurant.id, restaurant.name,
			restaurant.cuisine,restaurant.neighbourhood, restaurant.cover_photo, restaurant.address,
			restaurant.latitude, restaurant.longitude, restaurant.observations,
			categories,
			has_benefit, offer?.discount, offer?.description, offer?.restriction, offer?.period,
			slot_time?.start_time?.let { CalendarUtil.toString(it,"yyyy-MM-dd'T'HH:mm:ss") }, slot_time?.end_time?.let { CalendarUtil.toString(it,"yyyy-MM-dd'T'HH:mm:ss") }, slot_time?.max_chairs, notify, saved)
	}
	
	/**
	 * An ecard without a slot time is never reported as finished.
	 */
	fun isFinished():Boolean {
		if(this.slot_time != null) {
			if(Calendar.getInstance().after(this.slot_time.end_time)) {
				return true
			}
		}
		return false
	}
	
	fun openFeedback(activity: Activity) {
		// Montando a URL do formulário de feedback
		var url = RennetecSettings.baseURL + "/user/nows/"+ this.id +"/feedbacks/new"
		
		val intent = Intent(activity, WebviewActivity::class.java)
		intent.putExtra("title", activity.resources.getString(R.string.webview_title_feedback))
		intent.putExtra("url", url)
		
		activity.startActivity(intent)
	}
	
}
