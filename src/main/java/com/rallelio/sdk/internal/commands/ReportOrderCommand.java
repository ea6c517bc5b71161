/*
 * Reports one order to the server: the constructor captures the referrer from storage along with
 * the caller's amount, currency, order ID and line items, key() builds a string from those same
 * values, and execute() sends them through the API, logging a notice when the server answers
 * unauthorized before rethrowing.
 */
package com.rallelio.sdk.internal.commands;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.rallelio.sdk.LineItem;
import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.api.ButtonHttpStatusException;
import com.rallelio.sdk.internal.core.Storage;
import com.rallelio.sdk.internal.util.ButtonLog;

import java.util.List;
import java.util.Locale;

/**
 * The ReportOrderCommand reports an order to the API server.
 */

public class ReportOrderCommand extends AuthenticatedCommand<Void> {

    private int mAmount;
    private String mReferrer;
    private String mCurrency;
    private String mOrderId;
    @Nullable private final List<LineItem> mLineItems;

    public ReportOrderCommand(@NonNull final ButtonApi api, @NonNull final Storage storage, @IntRange(from = 0) final int amount,
                              @NonNull final String currency, @NonNull final String orderId, @Nullable final List<LineItem> lineItems) {
        super(api, storage);
        mAmount = amount;
        // The referrer is read once here, so a referrer stored after construction is not sent with
        // this order.
        mReferrer = storage.getReferrer();
        mOrderId = orderId;
        mCurrency = currency;
        mLineItems = lineItems;
    }

    @Override
    public String key() {
        // A null line-item list formats as "null"; for example, referrer r, order o1, currency USD
        // and amount 500 give "order:r-o1-USD-500 null".
        return String.format(Locale.US, "order:%s-%s-%s-%d %s", mReferrer, mOrderId, mCurrency, mAmount, mLineItems); // Uniquely identifies an order.
    }

    @Override
    public Void execute() throws Exception {
        // This runs before the request, and any exception it throws stops the report.
        super.execute();
        try {
            mApi.reportOrder(mAmount, mReferrer, mCurrency, mOrderId, mLineItems);
        } catch (ButtonHttpStatusException e) {
            if (e.wasUnauthorized()) {
                // Tell the developer that this API is deprecated.
                ButtonLog.visible("SDK order reporting APIs are deprecated. Please use our " +
                        "order API - https://developers.example/api-reference/#create-order");
            }
            // Every HTTP status failure is rethrown, so callers still see the error after the log
            // line.
            throw e;
        }
        return null;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getReferrer() {
        return mReferrer;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
