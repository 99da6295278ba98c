/*
 * Declares the gateway calls as a Retrofit interface. Each method maps to one path under the base
 * URL and returns an RxJava Observable whose body is parsed into the named model type. With
 * Retrofit's RxJava adapter, the request is made when the Observable is subscribed, as the IP
 * callbacks do, not when the method is called.
 */
package com.melnotro.androidsdk.Interfaces;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVAddUserToken;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVCreateSubscription;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVInfoUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVRemoveResponse;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVConfirmPurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecuteRefund;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The gateway's endpoints, relative to the configured base URL. Every request but the IP lookup
 * is a signed JSON object.
 */
public interface PTPVApi {

    /**
     * A GET with no body; its answer type, PTPVGetIP, is what the IP callbacks receive and read
     * the remote address from.
     */
    @GET("get_ip")
    Observable<PTPVGetIP> getIP();

    @POST("add_user_token")
    Observable<PTPVAddUserToken> addUserToken(@Body JsonObject request);

    @POST("info_user")
    Observable<PTPVInfoUser> infoUser(@Body JsonObject request);

    @POST("remove_user")
    Observable<PTPVRemoveResponse> removeUser(@Body JsonObject request);

    /**
     * The purchase and all four preauthorization calls below parse their answers into the same
     * PTPVPurchaseDetails type.
     */
    @POST("execute_purchase")
    Observable<PTPVPurchaseDetails> executePurchase(@Body JsonObject request);

    /**
     * The DCC purchase and its confirmation are two separate calls; the confirmation's request
     * body carries the earlier purchase's DCC data.
     */
    @POST("execute_purchase_dcc")
    Observable<PTPVExecutePurchaseDcc> executePurchaseDcc(@Body JsonObject request);

    @POST("confirm_purchase_dcc")
    Observable<PTPVConfirmPurchaseDcc> confirmPurchaseDcc(@Body JsonObject request);

    @POST("execute_refund")
    Observable<PTPVExecuteRefund> executeRefund(@Body JsonObject request);

    /**
     * The method name differs from its path: it posts to create_subscription.
     */
    @POST("create_subscription")
    Observable<PTPVCreateSubscription> createSubscriptionToken(@Body JsonObject request);

    @POST("create_preauthorization")
    Observable<PTPVPurchaseDetails> createPreauthorization(@Body JsonObject request);

    @POST("confirm_preauthorization")
    Observable<PTPVPurchaseDetails> confirmPreauthorization(@Body JsonObject request);

    @POST("cancel_preauthorization")
    Observable<PTPVPurchaseDetails> cancelPreauthorization(@Body JsonObject request);

    @POST("confirm_deferred_preauthorization")
    Observable<PTPVPurchaseDetails> confirmDeferredPreauthorization(@Body JsonObject request);

    @POST("cancel_deferred_preauthorization")
    Observable<PTPVPurchaseDetails> cancelDeferredPreauthorization(@Body JsonObject request);
}
