/*
 * Declares one listener type per client call, each with an error method and a response method, and
 * the client calls one of the pair for each call. The error side always carries a PTPVError, whose
 * text is either the gateway's error id or a thrown exception's message. The response side carries
 * the parsed gateway answer. Several response types share the PTPVPurchaseDetails fields, so one
 * object can implement many of these interfaces, as the test's Answer does.
 */
package com.melnotro.androidsdk.Interfaces;

import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVAddUserToken;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVCreateSubscription;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVInfoUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVRemoveResponse;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVConfirmPurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecuteRefund;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;

/**
 * The callbacks of the client's calls. Each pair is called on the Android main thread: the
 * response when the gateway answers with error id "0", the error otherwise.
 */
public interface PTPVCallbacks {

    /**
     * The lookup that every other call runs first; the client's per-call IP callbacks implement it
     * and send the real request from returnGetIPResponse.
     */
    interface GetIPResponse {
        void returnGetIPError(PTPVError error);

        void returnGetIPResponse(PTPVGetIP response);
    }

    interface AddUserResponse {
        void returnAddUserError(PTPVError error);

        void returnAddUserResponse(PTPVAddUserToken response);
    }

    interface InfoUserResponse {
        void returnInfoUserError(PTPVError error);

        void returnInfoUserResponse(PTPVInfoUser response);
    }

    /**
     * Used by removeUser; its response carries only the error id, which is "0" on success.
     */
    interface RemoveUserResponse {
        void returnRemoveUserError(PTPVError error);

        void returnRemoveUserResponse(PTPVRemoveResponse response);
    }

    /**
     * Shared by executePurchase and by every preauthorization operation, so the callback cannot
     * tell from the type which operation answered.
     */
    interface PurchaseDetailsResponse {
        void returnPurchaseDetailsError(PTPVError error);

        void returnPurchaseDetailsResponse(PTPVPurchaseDetails response);
    }

    /**
     * The first half of a DCC purchase; the response's session and currency are what
     * confirmPurchaseDcc sends back.
     */
    interface ExecutePurchaseDccResponse {
        void returnExecutePurchaseDccError(PTPVError error);

        void returnExecutePurchaseDccResponse(PTPVExecutePurchaseDcc response);
    }

    interface ConfirmPurchaseDccResponse {
        void returnConfirmPurchaseDccError(PTPVError error);

        void returnConfirmPurchaseDccResponse(PTPVConfirmPurchaseDcc response);
    }

    interface ExecuteRefundResponse {
        void returnExecuteRefundError(PTPVError error);

        void returnExecuteRefundResponse(PTPVExecuteRefund response);
    }

    interface CreateSubscriptionResponse {
        void returnCreateSubscriptionError(PTPVError error);

        void returnCreateSubscriptionResponse(PTPVCreateSubscription response);
    }
}
