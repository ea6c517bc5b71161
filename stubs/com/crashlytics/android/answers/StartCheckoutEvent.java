// Stand-in for Fabric Answers' StartCheckoutEvent.
package com.crashlytics.android.answers;

import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
    public StartCheckoutEvent putCurrency(Currency value) { return put("currency", value); }
}
