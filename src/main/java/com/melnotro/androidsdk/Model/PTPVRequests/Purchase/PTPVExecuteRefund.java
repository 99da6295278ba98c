package com.melnotro.androidsdk.Model.PTPVRequests.Purchase;

/**
 * A refund of an earlier purchase: the amount that was given back.
 */
public class PTPVExecuteRefund extends PTPVPurchaseDetails {
}
