/*
 * Wraps SharedPreferences access through the application context, with key and file-name constants
 * for tutorial, alert, experiment, nearby and notification data. The file-name getters pick a name
 * by build type. Callers pass that name as type to the generic boolean and string helpers, while
 * the nearby restaurant helpers keep their own integer key in the nearby file.
 */
package br.com.rennetec.android.utils

import android.content.Context

import br.com.rennetec.android.BuildConfig
import br.com.rennetec.android.MainApplication

class PreferenceUtil {

companion object {

	val tutorialPreferences = "RennetecTutorialPreferences"

	val tutorialQAPreferences = "RennetecQATutorialPreferences"

	val alertPreferences = "RennetecAlertPreferences"

	val alertQAPreferences = "RennetecQAAlertPreferences"

	var rennetecAlert = "RennetecAlert"

	val nearbyPreferences = "RennetecNearbyPreferences"

	val nearbyQAPreferences = "RennetecQANearbyPreferences"

	val experimentsPreferences = "RennetecExperimentPreferences"

	val experimentsQAPreferences = "RennetecQAExperimentPreferences"

	val notificationPreferences = "RennetecNotificationPreferences"

	val notificationQAPreferences = "RennetecQANotificationPreferences"

	val firstAccessPreference = "RennetecTutorialFirstAccess"

	val firstAccess = "RennetecFirstAccess"

	val searchHint = "RennetecSearchHint"

	val filterAndMapHint = "RennetecFilterAndMapHint"

	val nowSwitchHint = "RennetecNowSwitchHint"

	val nowDiscountHint = "RennetecNowDiscountHint"

	val firstRestaurantDetailsHint = "RennetecFirstRestaurantDetailsHint"

	val ecardBackHint = "RennetecEcardBackHint"

	val lastEcardDate = "RennetecLastEcardDate"

	val lastRestaurant = "RennetecLastRestaurant"

	val lastRestaurantDate = "RennetecLastRestaurantDate"

	val nearbyRestaurant = "RennetecNearbyRestaurant"


	// Preference file names depend on the build type
	val tutorialPreference: String
		get() = if (!BuildConfig.BUILD_TYPE.contentEquals("release")) tutorialPreferences else tutorialQAPreferences

	/**
	 * As with tutorialPreference, a debug build resolves to RennetecAlertPreferences and a release
	 * build to RennetecQAAlertPreferences; each access re-reads the build type.
	 */
	val alertPreference: String
		get() = if (!BuildConfig.BUILD_TYPE.contentEquals("release")) alertPreferences else alertQAPreferences


	val experimentsPreference: String
		get() = if (!BuildConfig.BUILD_TYPE.contentEquals("release")) experimentsPreferences else experimentsQAPreferences

	val nearbyPreference: String
		get() = if(!BuildConfig.BUILD_TYPE.contentEquals("release")) nearbyPreferences else nearbyQAPreferences

	val notificationPreference: String
		get() = if(!BuildConfig.BUILD_TYPE.contentEquals("release")) notificationPreferences else notificationQAPreferences


	/**
	 * Both boolean helpers open the preference file named by type on each call; name is the key
	 * within it.
	 */
	fun getBooleanPreference(type: String, name: String, defaultValue: Boolean): Boolean {
		return MainApplication.apllicationContext.getSharedPreferences(type, Context.MODE_PRIVATE).getBoolean(name, defaultValue)
	}

	/**
	 * commit writes synchronously on the calling thread, and its success result is ignored.
	 */
	fun setBooleanPreference(type: String, name: String, value: Boolean) {
		val editor = MainApplication.apllicationContext.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
		editor.putBoolean(name, value)
		editor.commit()
	}

	/**
	 * A missing key yields an empty string rather than null.
	 */
	fun getStringPreference(type: String, name: String): String {
		return MainApplication.apllicationContext.getSharedPreferences(type, Context.MODE_PRIVATE).getString(name, "")
	}

	fun setStringPreference(type: String, name: String, value: String) {
		val editor = MainApplication.apllicationContext.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
		editor.putString(name, value)
		editor.commit()
	}

	/**
	 * Passing null removes the key, so getNearbyRestaurantId then returns null.
	 */
	fun setNearbyRestaurant(restaurantId: Int?){
		val context = MainApplication.apllicationContext
		val editor = context.getSharedPreferences(nearbyPreference, Context.MODE_PRIVATE).edit()
		if(restaurantId == null){
			editor.remove(nearbyRestaurant)
		} else {
			editor.putInt(nearbyRestaurant, restaurantId)
		}
		editor.commit()
	}

	/**
	 * 0 is the read default and is mapped to null, so an id of 0 stored by setNearbyRestaurant
	 * also reads back as null; any other id is returned as stored.
	 */
	fun getNearbyRestaurantId(): Int? {
		val context = MainApplication.apllicationContext
		val nearby = context.getSharedPreferences(nearbyPreference, Context.MODE_PRIVATE).getInt(nearbyRestaurant, 0)

		if(nearby == 0)
			return null

		return nearby
	}

}
}
