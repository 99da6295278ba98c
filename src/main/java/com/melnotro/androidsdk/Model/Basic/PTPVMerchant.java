/*
 * Holds three strings unchanged; the client writes them into requests and into signatures, so what
 * is sent and what is signed are the same strings.
 */
package com.melnotro.androidsdk.Model.Basic;

/**
 * The merchant's side of an operation: the order, and its amount (in cents) and currency.
 */
public class PTPVMerchant {

    /**
     * Kept as text, e.g. "1250" for 12.50 in a two-decimal currency; nothing here parses or checks
     * it.
     */
    private final String amount;
    private final String order;
    private final String currency;

    public PTPVMerchant(String amount, String order, String currency) {
        this.amount = amount;
        this.order = order;
        this.currency = currency;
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
