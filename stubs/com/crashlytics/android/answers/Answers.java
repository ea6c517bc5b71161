// Stand-in for Fabric Answers (not served here): keeps the events it is given so a test can see them; sends nothing.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {
    private static final Answers instance = new Answers();
    public static final List<AnswersEvent<?>> events = Collections.synchronizedList(new ArrayList<>());

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) { events.add(event); }
    public void logCustom(CustomEvent event) { events.add(event); }
    public void logLogin(LoginEvent event) { events.add(event); }
    public void logSignUp(SignUpEvent event) { events.add(event); }
    public void logSearch(SearchEvent event) { events.add(event); }
    public void logShare(ShareEvent event) { events.add(event); }
    public void logStartCheckout(StartCheckoutEvent event) { events.add(event); }
    public void logAddToCart(AddToCartEvent event) { events.add(event); }
    public void logPurchase(PurchaseEvent event) { events.add(event); }
    public void logRating(RatingEvent event) { events.add(event); }
}
