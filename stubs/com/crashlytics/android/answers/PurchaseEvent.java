// Stand-in for Fabric Answers' PurchaseEvent.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent putCurrency(Currency value) { return put("currency", value); }
    public PurchaseEvent putItemId(String value) { return put("itemId", value); }
    public PurchaseEvent putItemName(String value) { return put("itemName", value); }
    public PurchaseEvent putItemPrice(BigDecimal value) { return put("itemPrice", value); }
    public PurchaseEvent putItemType(String value) { return put("itemType", value); }
    public PurchaseEvent putSuccess(boolean value) { return put("success", value); }
}
