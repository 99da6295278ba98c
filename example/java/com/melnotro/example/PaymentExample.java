/*
 * Runs one add-user, purchase, refund and remove sequence through PTPVApiClient. Each step starts
 * only from the success callback of the step before, so the user id and token from the first
 * answer, and the purchase details from the second, feed every later request. Every error callback
 * and the final remove success end in finish, which sets done. The test method starts the chain,
 * then drives the main looper until done is set or its wait runs out.
 */
package com.melnotro.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVMerchant;
import com.melnotro.androidsdk.Model.Basic.PTPVProduct;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVAddUserToken;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVRemoveResponse;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecuteRefund;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;
import com.melnotro.androidsdk.PTPVApiClient;
import com.melnotro.androidsdk.PTPVConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as an app calls it, on Android (here Robolectric): adds a user from a jet token,
 * charges it, refunds part of the charge and removes the user, printing each callback's result.
 * Run against the stand-in gateway started by the README's command:
 * mvn -q test -Dtest=PaymentExample -Dgateway.url=http://127.0.0.1:8089/
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    /**
     * The gateway base URL comes from the gateway.url system property and falls back to the same
     * local address when it is not set; the other four configuration values are fixed strings
     * passed as they stand.
     */
    private final PTPVApiClient client = new PTPVApiClient(new PTPVConfiguration(
            "MERCHANT", "TERMINAL", "secret", "JET-ID", System.getProperty("gateway.url", "http://127.0.0.1:8089/")));
    /**
     * Appending the current time in milliseconds gives each run its own order id; this merchant
     * object, with amount "2500" in EUR, is the one charged by purchase.
     */
    private final PTPVMerchant order = new PTPVMerchant("2500", "EXAMPLE-" + System.currentTimeMillis(), "EUR");
    /**
     * Set only by finish, and read by the polling loop in run to know when the chain has ended,
     * whether by an error or by the last success.
     */
    private boolean done;

    @Test
    public void run() throws InterruptedException {
        // This call only starts the chain; the polling loop below is the only thing that waits for
        // it.
        client.addUserToken("jet-token-4242", new PTPVCallbacks.AddUserResponse() {
            public void returnAddUserError(PTPVError error) {
                finish("add user failed: " + error.getError());
            }

            public void returnAddUserResponse(PTPVAddUserToken added) {
                System.out.println("added user " + added.getIdUser() + " with token " + added.getTokenUser());
                // The user object is rebuilt from the id and token the gateway returned, and this
                // same instance is then passed to the refund and the removal.
                purchase(new PTPVUser(added.getIdUser(), added.getTokenUser()));
            }
        });
        // Callbacks run on the main looper, which Robolectric runs only when it is idled.
        for (int i = 0; i < 1000 && !done; i++) {
            // Worked bound: at most 1000 rounds of a 10 ms sleep, so the whole chain gets a little
            // over 10 seconds before the test fails.
            Thread.sleep(10);
            // Idling runs the callbacks posted so far; a step whose result is posted later is
            // picked up on a following round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached only when all 1000 rounds passed without any callback calling finish.
        if (!done) throw new AssertionError("the gateway did not answer");
    }

    private void purchase(PTPVUser user) {
        client.executePurchase(user, order, new PTPVProduct("Example", "Ann"), new PTPVCallbacks.PurchaseDetailsResponse() {
            public void returnPurchaseDetailsError(PTPVError error) {
                finish("purchase failed: " + error.getError());
            }

            public void returnPurchaseDetailsResponse(PTPVPurchaseDetails purchase) {
                System.out.println("charged " + purchase.getAmount() + " " + purchase.getCurrency() + " for order "
                        + purchase.getOrder() + ", authorization " + purchase.getAuthCode());
                // The refund is started with the same user and with the details this purchase
                // returned.
                refund(user, purchase);
            }
        });
    }

    private void refund(PTPVUser user, PTPVPurchaseDetails purchase) {
        // The refund takes its order and currency from the purchase response, not from the
        // original order object, and asks for "1000" of the "2500" charged.
        PTPVMerchant part = new PTPVMerchant("1000", purchase.getOrder(), purchase.getCurrency());
        client.executeRefund(user, part, purchase, new PTPVCallbacks.ExecuteRefundResponse() {
            public void returnExecuteRefundError(PTPVError error) {
                finish("refund failed: " + error.getError());
            }

            public void returnExecuteRefundResponse(PTPVExecuteRefund refund) {
                System.out.println("refunded " + refund.getAmount() + " " + refund.getCurrency() + " of order " + refund.getOrder());
                // Removal happens only after the refund succeeded, so a failed purchase or refund
                // leaves the user in place.
                remove(user);
            }
        });
    }

    private void remove(PTPVUser user) {
        client.removeUser(user, new PTPVCallbacks.RemoveUserResponse() {
            public void returnRemoveUserError(PTPVError error) {
                finish("remove user failed: " + error.getError());
            }

            public void returnRemoveUserResponse(PTPVRemoveResponse removed) {
                // This is the one success path that calls finish, so reaching it means all four
                // steps succeeded.
                finish("removed user " + user.getIdUser() + " (error id " + removed.getErrorId() + ")");
            }
        });
    }

    /**
     * Every path of the chain ends here, either with the first error or with the removal, because
     * no later step is started after an error.
     */
    private void finish(String result) {
        System.out.println(result);
        done = true;
    }
}
