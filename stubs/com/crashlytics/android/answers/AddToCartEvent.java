// Stand-in for Fabric Answers' AddToCartEvent.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
    public AddToCartEvent putItemPrice(BigDecimal value) { return put("itemPrice", value); }
    public AddToCartEvent putCurrency(Currency value) { return put("currency", value); }
    public AddToCartEvent putItemId(String value) { return put("itemId", value); }
    public AddToCartEvent putItemName(String value) { return put("itemName", value); }
    public AddToCartEvent putItemType(String value) { return put("itemType", value); }
}
