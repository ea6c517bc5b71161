package br.com.rennetec.android.utils

import android.os.Bundle

import br.com.rennetec.android.MainApplication
import br.com.rennetec.android.model.Experiment

import com.crashlytics.android.answers.AddToCartEvent
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.LoginEvent
import com.crashlytics.android.answers.PurchaseEvent
import com.crashlytics.android.answers.RatingEvent
import com.crashlytics.android.answers.SearchEvent
import com.crashlytics.android.answers.ShareEvent
import com.crashlytics.android.answers.SignUpEvent
import com.crashlytics.android.answers.StartCheckoutEvent
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics

import io.branch.referral.Branch

import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap

import org.json.JSONObject

/**
 * Process-wide singleton that sends each event to Answers, Google Analytics and Firebase, and for
 * the ecard events also to Branch. Backends are called in a fixed order, so an exception in one
 * step stops all later ones.
 */
object EventUtil {

    private const val TYPE = "type"
    private const val LABEL = "label"
    private const val FROM = "from"
    private const val ID = "id"
    private const val NAME = "name"
    private const val CURRENCY = "currency"
    private const val SUCCESS = "success"
    private const val PRICE = "price"
    private const val RATING = "rating"
    private const val RESTAURANTE = "restaurante"
    private const val RESTAURANT = "restaurant"
    private const val EXPERIMENT_DISCOVER = "experiment - discover"
    private const val EXPERIMENT_ADD_CREDIT_CARD = "experiment - addCreditCard"
    private const val EXPERIMENT_ADD_CREDIT_CARD_OPTIONAL = "optional"
    private const val CONTENT_VIEW = "content_view"
    private const val ECARD = "ecard"
    private const val ECARD_VIEW = "ecard_view"
    private const val LOGIN = "login"
    private const val SIGN_UP = "sign_up"
    private const val SEARCH = "search"
    private const val FILTER_SUGGESTION = "filter_suggestion"
    private const val SHARE = "share"
    private const val START_CHECKOUT = "start_checkout"
    private const val ADD_TO_CART = "add_to_cart"
    private const val PURCHASE = "purchase"
    private const val REMINDER = "reminder"
    private const val RATED_CONTENT = "rated_content"
    private const val RATED_STORE = "rated_store"
    private const val ONBOARDING = "onboarding"
    private const val DISCOVER = "discover"
    private const val FAVORITE = "favorite"
    private const val PHOTO = "photo"
    private const val REVIEWS = "reviews"
    private const val TABBAR = "tabbar"
    private const val PROFILE = "profile"
    private const val CHANGE_VIEW = "change_view"
    private const val INDICATE = "indicate"
    private const val TRACE_ROUTE = "trace_route"
    private const val ECARD_INFO = "ecard_info"
    private const val OPEN_RATED_CONTENT = "open_rated_content"
    private const val MIGRATION = "migration"

    /**
     * Both stay null until init runs. Every log method dereferences them with !!, so init must
     * come before the first event.
     */
    private var analyticsTracker: Tracker? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Must be called once before any log method. A second call simply replaces both references
     * with whatever the application returns then.
     */
    fun init(application: MainApplication) {
        analyticsTracker = application.getAnalyticsTracker()
        firebaseAnalytics = application.getFirebaseAnalytics()
    }

    fun logContentViewEvent(id: String, name: String, type: String, from: String) {
        // Read once here so Answers, Google Analytics and Firebase all get the same experiment
        // values for this event.
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logContentView(ContentViewEvent()
                .putContentId(id)
                .putContentName(name)
                .putContentType(type)
                .putCustomAttribute(FROM, from)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        // Throws NullPointerException if init has not run. The Answers call above has already
        // executed by then, so Answers may record an event that Google Analytics and Firebase
        // never get. The same holds for every analyticsTracker!! below.
        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(CONTENT_VIEW)
                .setAction(type)
                .setLabel(name)
                .set(FROM, from)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, name)
        proBundle.putString(FROM, from)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        // The category constant is also the Firebase event name. In the Firebase bundle, name
        // travels under LABEL.
        firebaseAnalytics!!.logEvent(CONTENT_VIEW, proBundle)
    }

    fun logEcardEvent(restaurant: String, type: String) {
        // After the three analytics backends, this event is also reported to Branch as a completed
        // action. A failure in an earlier backend means Branch is never reached.
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logCustom(CustomEvent(ECARD)
                .putCustomAttribute(TYPE, type)
                .putCustomAttribute(RESTAURANTE, restaurant)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(ECARD)
                .setAction(type)
                .set(RESTAURANTE, restaurant)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(RESTAURANTE, restaurant)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(ECARD, proBundle)

        // Branch properties use the RESTAURANT key ("restaurant"). Answers, Google Analytics and
        // Firebase use RESTAURANTE ("restaurante"), so queries across backends must match on
        // different names.
        val eventProperties = JSONObject()
        eventProperties.put(TYPE, type)
        eventProperties.put(RESTAURANT, restaurant)
        Branch.getInstance().userCompletedAction(ECARD, eventProperties)
    }

    /**
     * Mirrors logEcardEvent under ECARD_VIEW, including the Branch call at the end.
     */
    fun logEcardViewEvent(restaurant: String, type: String) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logCustom(CustomEvent(ECARD_VIEW)
                .putCustomAttribute(TYPE, type)
                .putCustomAttribute(RESTAURANTE, restaurant)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))
        analyticsTracker!!.send(HitBuilders.EventBuilder().setCategory(ECARD_VIEW)
                .setAction(type)
                .set(RESTAURANTE, restaurant)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(RESTAURANTE, restaurant)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(ECARD_VIEW, proBundle)
        // Same key split as in logEcardEvent: "restaurant" for Branch, "restaurante" for the other
        // three.
        val eventProperties = JSONObject()
        eventProperties.put(TYPE, type)
        eventProperties.put(RESTAURANT, restaurant)
        Branch.getInstance().userCompletedAction(ECARD_VIEW, eventProperties)
    }

    fun logLoginEvent(type: String, success: Boolean) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logLogin(LoginEvent()
                .putMethod(type)
                .putSuccess(success)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        // success is sent as the text "true" or "false" in both the Google Analytics label and the
        // Firebase LABEL.
        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(LOGIN)
                .setAction(type)
                .setLabel(success.toString())
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, success.toString())
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(LOGIN, proBundle)
    }

    fun logSignUpEvent(type: String, success: Boolean) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logSignUp(
                SignUpEvent()
                        .putMethod(type)
                        .putSuccess(success)
                        .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                        .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        // Same encoding as in logLoginEvent: success becomes "true" or "false".
        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(SIGN_UP)
                .setAction(type)
                .setLabel(success.toString())
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, success.toString())
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(SIGN_UP, proBundle)
    }

    /**
     * The search text is the Answers query. It goes to Google Analytics as a custom LABEL field
     * rather than the event label, and to Firebase under LABEL.
     */
    fun logSearchEvent(label: String, type: String) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logSearch(SearchEvent()
                .putQuery(label)
                .putCustomAttribute(TYPE, type)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(SEARCH)
                .setAction(type)
                .set(LABEL, label)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, label)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(SEARCH, proBundle)
    }

    /**
     * type may be null and is forwarded unchanged as the Google Analytics action, the Answers
     * attribute and the Firebase bundle value. Bundle.putString accepts null.
     */
    fun logFilterSuggestionEvent(label: String, type: String?) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logCustom(CustomEvent(FILTER_SUGGESTION)
                .putCustomAttribute(LABEL, label)
                .putCustomAttribute(TYPE, type)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(FILTER_SUGGESTION)
                .setAction(type)
                .set(LABEL, label)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, label)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(FILTER_SUGGESTION, proBundle)
    }

    /**
     * type is used twice in Answers, as the share method and as the content type. Google Analytics
     * and Firebase get it once.
     */
    fun logShareEvent(id: String, label: String, type: String) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logShare(ShareEvent()
                .putMethod(type)
                .putContentId(id)
                .putContentName(label)
                .putContentType(type)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))
        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(SHARE)
                .setAction(type)
                .set(ID, id)
                .set(LABEL, label)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(ID, id)
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, label)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(SHARE, proBundle)
    }

    /**
     * Currency is fixed to BRL here and in the cart and purchase events. Answers gets a Currency
     * object, while Google Analytics and Firebase get the literal text "BRL".
     */
    fun logStartCheckoutEvent(id: String, name: String, type: String) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logStartCheckout(StartCheckoutEvent()
                .putCurrency(Currency.getInstance("BRL"))
                .putCustomAttribute(ID, id)
                .putCustomAttribute(NAME, name)
                .putCustomAttribute(TYPE, type)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        // The content id goes into the Google Analytics label, and into the Firebase LABEL key
        // rather than ID.
        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(START_CHECKOUT)
                .setLabel(id)
                .setAction(type)
                .set(CURRENCY, "BRL")
                .set(NAME, name)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(LABEL, id)
        proBundle.putString(TYPE, type)
        proBundle.putString(CURRENCY, "BRL")
        proBundle.putString(NAME, name)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(START_CHECKOUT, proBundle)
    }

    /**
     * price is parsed only for Answers. Google Analytics and Firebase receive the id as label,
     * plus type, name and "BRL".
     */
    fun logAddToCartEvent(price: String, id: String, name: String, type: String) {
        val experimentAttributes = getExperimentAttributes()
        // BigDecimal(price) runs while the event is being built, before any backend is called.
        // "19.90" parses, but "19,90" or "" throws NumberFormatException and nothing is logged
        // anywhere. In this method the price goes only to Answers.
        Answers.getInstance().logAddToCart(AddToCartEvent()
                .putItemPrice(BigDecimal(price))
                .putCurrency(Currency.getInstance("BRL"))
                .putItemId(id)
                .putItemName(name)
                .putItemType(type)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(ADD_TO_CART)
                .setLabel(id)
                .setAction(type)
                .set(CURRENCY, "BRL")
                .set(NAME, name)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(LABEL, id)
        proBundle.putString(TYPE, type)
        proBundle.putString(CURRENCY, "BRL")
        proBundle.putString(NAME, name)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(ADD_TO_CART, proBundle)
    }

    fun logPurchaseEvent(price: String, id: String, name: String, type: String, result: Boolean) {
        val experimentAttributes = getExperimentAttributes()
        // Same parsing rule as in logAddToCartEvent: a price that BigDecimal cannot read throws
        // before Answers, Google Analytics or Firebase receive anything.
        Answers.getInstance().logPurchase(PurchaseEvent()
                .putCurrency(Currency.getInstance("BRL"))
                .putItemId(id)
                .putItemName(name)
                .putItemPrice(BigDecimal(price))
                .putItemType(type)
                .putSuccess(result)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        // Google Analytics gets the price string unparsed, under PRICE. Only Answers gets it as a
        // BigDecimal. The Firebase bundle below carries no price.
        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(PURCHASE)
                .setLabel(id)
                .setAction(type)
                .set(SUCCESS, result.toString())
                .set(CURRENCY, "BRL")
                .set(NAME, name)
                .set(PRICE, price)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(LABEL, id)
        proBundle.putString(TYPE, type)
        proBundle.putString(CURRENCY, "BRL")
        proBundle.putString(NAME, name)
        proBundle.putString(SUCCESS, result.toString())
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(PURCHASE, proBundle)
    }

    fun logReminderEvent(type: String, label: String) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logCustom(CustomEvent(REMINDER)
                .putCustomAttribute(TYPE, type)
                .putCustomAttribute(LABEL, label)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(REMINDER)
                .setAction(type)
                .setLabel(label)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, label)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(REMINDER, proBundle)
    }

    /**
     * id and type become custom Google Analytics fields because the rating occupies the action.
     */
    fun logRatedContentEvent(id: String, name: String, type: String, rating: Int) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logRating(RatingEvent()
                .putContentId(id)
                .putContentName(name)
                .putContentType(type)
                .putRating(rating)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        // The numeric rating becomes the Google Analytics action as text, for example 4 becomes
        // "4". Firebase stores it under RATING, and Answers gets it as an Int.
        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(RATED_CONTENT)
                .setAction(rating.toString())
                .setLabel(name)
                .set(ID, id)
                .set(TYPE, type)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(RATING, rating.toString())
        proBundle.putString(LABEL, name)
        proBundle.putString(ID, id)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(RATED_CONTENT, proBundle)
    }

    /**
     * Carries only the experiment attributes. Google Analytics gets no action or label for this
     * event.
     */
    fun logRatedStoreEvent() {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logCustom(CustomEvent(RATED_STORE)
                .putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD]))

        analyticsTracker!!.send(HitBuilders.EventBuilder()
                .setCategory(RATED_STORE)
                .set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                .set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                .build())
        val proBundle = Bundle()
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(RATED_STORE, proBundle)
    }

    fun logOnboardingEvent(type: String) {
        // Google Analytics needs both an action and a label, so the single type value fills both.
        logSampleEvent(ONBOARDING, type, type)
    }

    fun logDiscoverEvent(type: String) {
        // type is reused as the label, as in logOnboardingEvent.
        logSampleEvent(DISCOVER, type, type)
    }

    /**
     * Both parameters default to "". Empty strings are sent as they are, not skipped. The same
     * applies to every wrapper below.
     */
    fun logFavoriteEvent(type: String = "", label: String = "") {
        logSampleEvent(FAVORITE, type, label)
    }

    fun logPhotoEvent(type: String = "", label: String = "") {
        logSampleEvent(PHOTO, type, label)
    }

    fun logReviewsEvent(type: String = "", label: String = "") {
        logSampleEvent(REVIEWS, type, label)
    }

    fun logTabbarEvent(type: String = "", label: String = "") {
        logSampleEvent(TABBAR, type, label)
    }

    fun logProfileEvent(type: String = "", label: String = "") {
        logSampleEvent(PROFILE, type, label)
    }

    fun logChangeViewEvent(type: String = "", label: String = "") {
        logSampleEvent(CHANGE_VIEW, type, label)
    }

    fun logIndicateEvent(type: String = "", label: String = "") {
        logSampleEvent(INDICATE, type, label)
    }

    fun logTraceRouteEvent(type: String = "", label: String = "") {
        logSampleEvent(TRACE_ROUTE, type, label)
    }

    fun logEcardInfoEvent(type: String = "", label: String = "") {
        logSampleEvent(ECARD_INFO, type, label)
    }

    fun logOpenRatedContentEvent(type: String = "", label: String = "") {
        logSampleEvent(OPEN_RATED_CONTENT, type, label)
    }

    fun logMigrationEvent(type: String = "", label: String = "") {
        logSampleEvent(MIGRATION, type, label)
    }

    /**
     * Common path for events that carry only a category, a type and a label. The category is the
     * Answers custom event name, the Google Analytics category and the Firebase event name. type
     * and label go to every backend under TYPE and LABEL, or as the action and label in Google
     * Analytics.
     */
    private fun logSampleEvent(category: String, type: String, label: String) {
        val experimentAttributes = getExperimentAttributes()
        Answers.getInstance().logCustom(CustomEvent(category).apply
                {
                    putCustomAttribute(TYPE, type)
                    putCustomAttribute(LABEL, label)
                    putCustomAttribute(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                    putCustomAttribute(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                }
        )

        // apply returns the builder itself, so build() sees every setter called inside the block.
        analyticsTracker!!.send(HitBuilders.EventBuilder().apply
                {
                    setCategory(category)
                    setAction(type)
                    setLabel(label)
                    set(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
                    set(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
                }.build())
        val proBundle = Bundle()
        proBundle.putString(TYPE, type)
        proBundle.putString(LABEL, label)
        proBundle.putString(EXPERIMENT_DISCOVER, experimentAttributes[EXPERIMENT_DISCOVER])
        proBundle.putString(EXPERIMENT_ADD_CREDIT_CARD, experimentAttributes[EXPERIMENT_ADD_CREDIT_CARD])
        firebaseAnalytics!!.logEvent(category, proBundle)
    }

    /**
     * Builds a fresh map on every call by re-reading the experiment. Each log method calls it once
     * and reuses the map, so all backends for one event get the same two values. The map always
     * holds exactly the EXPERIMENT_DISCOVER and EXPERIMENT_ADD_CREDIT_CARD keys.
     */
    private fun getExperimentAttributes(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            // Nothing is cached, so the values reflect whatever the experiment source holds at the
            // moment each event is logged.
            val experiment = Experiment.getExperimentFromJson()

            // A missing addCreditCard experiment is reported as "optional"
            if (experiment.addCreditCard == null || experiment.addCreditCard == "null") {
                experiment.addCreditCard = EXPERIMENT_ADD_CREDIT_CARD_OPTIONAL
            }

            // Unlike addCreditCard, discover has no fallback. A null here throws, and because
            // every log method calls this first, the event then reaches no backend.
            put(EXPERIMENT_DISCOVER, experiment.discover!!)
            put(EXPERIMENT_ADD_CREDIT_CARD, experiment.addCreditCard!!)
        }
    }


}
