package com.melnotro.androidsdk.Model.PTPVRequests.Purchase;

/**
 * A confirmed DCC purchase: the amount and currency that were charged.
 */
public class PTPVConfirmPurchaseDcc extends PTPVPurchaseDetails {
}
