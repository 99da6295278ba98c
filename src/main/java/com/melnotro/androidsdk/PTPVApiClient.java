/*
 * Builds one Retrofit service for a configuration and exposes each gateway operation as an
 * asynchronous method that returns at once. Every public method only hands its inputs to a
 * per-operation IP callback and starts the IP lookup. That callback then builds the request from
 * createRequest, the request params and a signature, and sends it. Each operation therefore costs
 * two network round trips, and in the offline test null inputs cause no failure before the lookup
 * answers. The client keeps no per-call state, so calls may overlap.
 */
package com.melnotro.androidsdk;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVApi;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVMerchant;
import com.melnotro.androidsdk.Model.Basic.PTPVProduct;
import com.melnotro.androidsdk.Model.Basic.PTPVSubscription;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.Preauthorization.PTPVPreauthorizationOperations;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The gateway's client. Every call first looks up the caller's remote address, then sends its
 * signed request; the callback is called on the Android main thread. An IP lookup failure is
 * logged, with tag "IP", and reaches the callback as its error.
 */
public class PTPVApiClient {

    /**
     * Package-private so that the IP callbacks can read the merchant's ids and password when they
     * build and sign a request.
     */
    final PTPVConfiguration mConfiguration;
    /**
     * The same service sends both the IP lookup and each operation's request; the IP callbacks
     * reach it directly.
     */
    final PTPVApi mPtpvApi;

    public PTPVApiClient(PTPVConfiguration configuration) {
        this.mConfiguration = configuration;
        // Retrofit.Builder.baseUrl throws IllegalArgumentException unless the URL's path ends in
        // "/", so a malformed base URL fails here in the constructor, not on the first call. The
        // Gson converter turns the DS_ JSON into the model classes, and the RxJava2 adapter lets
        // the service return reactive streams.
        this.mPtpvApi = new Retrofit.Builder()
                .baseUrl(configuration.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PTPVApi.class);
    }

    /**
     * Every request starts from a new object that holds the merchant code and terminal, so fields
     * written for one call never leak into another; each IP callback adds the rest.
     */
    JsonObject createRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("DS_MERCHANT_MERCHANTCODE", mConfiguration.getMerchantCode());
        request.addProperty("DS_MERCHANT_TERMINAL", mConfiguration.getTerminal());
        return request;
    }

    /**
     * Each lookup runs on its own new thread from Schedulers.newThread(); a failure becomes a
     * PTPVError holding the throwable's message, which may be null.
     */
    void getIP(PTPVCallbacks.GetIPResponse callback) {
        mPtpvApi.getIP()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::returnGetIPResponse,
                        error -> callback.returnGetIPError(new PTPVError(error.getMessage())));
    }

    /**
     * The jet token is not stored by the client; the IP callback carries it until the lookup
     * answers.
     */
    public void addUserToken(String jetToken, PTPVCallbacks.AddUserResponse callback) {
        getIP(new AddUserTokenIpCallback(this, jetToken, callback));
    }

    public void infoUser(PTPVUser user, PTPVCallbacks.InfoUserResponse callback) {
        getIP(new InfoUserIpCallback(this, user, callback));
    }

    public void removeUser(PTPVUser user, PTPVCallbacks.RemoveUserResponse callback) {
        getIP(new RemoveUserIpCallback(this, user, callback));
    }

    public void executePurchase(PTPVUser user, PTPVMerchant merchant, PTPVProduct product, PTPVCallbacks.PurchaseDetailsResponse callback) {
        getIP(new ExecutePurchaseIpCallback(this, user, merchant, product, callback));
    }

    public void executePurchaseDcc(PTPVUser user, PTPVMerchant merchant, PTPVProduct product, PTPVCallbacks.ExecutePurchaseDccResponse callback) {
        getIP(new ExecutePurchaseDccIpCallback(this, user, merchant, product, callback));
    }

    /**
     * purchaseDcc is meant to be the answer that executePurchaseDcc gave for the same order,
     * because its session and currency are sent back and signed.
     */
    public void confirmPurchaseDcc(PTPVUser user, PTPVMerchant merchant, PTPVExecutePurchaseDcc purchaseDcc, PTPVCallbacks.ConfirmPurchaseDccResponse callback) {
        getIP(new ConfirmPurchaseDccIpCallback(this, user, merchant, purchaseDcc, callback));
    }

    /**
     * purchaseDetails supplies the authorization code, and merchant supplies the amount to give
     * back, which may be less than the amount charged, e.g. 1000 of 1250.
     */
    public void executeRefund(PTPVUser user, PTPVMerchant merchant, PTPVPurchaseDetails purchaseDetails, PTPVCallbacks.ExecuteRefundResponse callback) {
        getIP(new ExecuteRefundIpCallback(this, user, merchant, purchaseDetails, callback));
    }

    /**
     * Takes no PTPVMerchant; the subscription's own order, amount and currency are signed instead.
     */
    public void createSubscription(PTPVUser user, PTPVProduct product, PTPVSubscription subscription, PTPVCallbacks.CreateSubscriptionResponse callback) {
        getIP(new CreateSubscriptionIpCallback(this, user, product, subscription, callback));
    }

    /**
     * All five operations share this method and one callback type; the operation goes to the IP
     * callback, and its name() enters the signature.
     */
    public void preauthorizationOperation(PTPVUser user, PTPVMerchant merchant, PTPVPreauthorizationOperations operation, PTPVProduct product, PTPVCallbacks.PurchaseDetailsResponse callback) {
        getIP(new PurchaseDetailsIpCallback(this, user, merchant, operation, product, callback));
    }
}
