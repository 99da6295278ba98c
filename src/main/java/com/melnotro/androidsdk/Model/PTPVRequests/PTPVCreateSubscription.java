package com.melnotro.androidsdk.Model.PTPVRequests;

import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;

/**
 * The answer to creating a subscription: its order, amount, currency and authorization code.
 */
public class PTPVCreateSubscription extends PTPVPurchaseDetails {
}
