/*
 * Six immutable strings passed to createSubscription, which writes each into a DS_SUBSCRIPTION_
 * field and signs them in the constructor's order. No PTPVMerchant is used with it, so this object
 * supplies the order, amount and currency itself.
 */
package com.melnotro.androidsdk.Model.Basic;

/**
 * A subscription: its order, the amount (in cents) and currency charged every periodicity days
 * from the start date to the end date.
 */
public class PTPVSubscription {

    /**
     * The dates are plain text and enter the signature exactly as written, so writing one in
     * another format changes the hash.
     */
    private final String startDate;
    private final String endDate;
    /**
     * A day count kept as text, e.g. "30" in the tests.
     */
    private final String periodicity;
    private final String amount;
    private final String order;
    private final String currency;

    public PTPVSubscription(String startDate, String endDate, String periodicity, String amount, String order, String currency) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.periodicity = periodicity;
        this.amount = amount;
        this.order = order;
        this.currency = currency;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrder() {
        return order;
    }

    public String getCurrency() {
        return currency;
    }
}
