/*
 * Drives the real client against a local test gateway that is started before each test and stopped
 * after it, under Robolectric so that the main-thread callbacks can run. Each test starts a call
 * through call(), which waits until the Answer gets a response or an error. The test then checks
 * that answer and, through gateway.lastRequest, the JSON that the gateway received. Tests that
 * need a stored user first add one with addUser, so they all depend on addUserToken. Signatures
 * are checked apart from the gateway, against SHA-512 digests computed directly.
 */
package com.melnotro.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVMerchant;
import com.melnotro.androidsdk.Model.Basic.PTPVProduct;
import com.melnotro.androidsdk.Model.Basic.PTPVSubscription;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVAddUserToken;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVCreateSubscription;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVInfoUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVRemoveResponse;
import com.melnotro.androidsdk.Model.PTPVRequests.Preauthorization.PTPVPreauthorizationOperations;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVConfirmPurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecuteRefund;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;
import com.melnotro.androidsdk.Utils.Signatures;
import com.melnotro.gateway.StandInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Robolectric supplies the Android main looper and records android.util.Log output, which the
 * failed-lookup test reads through ShadowLog.
 */
@RunWith(RobolectricTestRunner.class)
public class PTPVApiClientTest {

    /**
     * A shared order of 1250 in EUR; several tests derive their expected amounts from it.
     */
    private static final PTPVMerchant ORDER = new PTPVMerchant("1250", "ORDER-1", "EUR");

    private StandInGateway gateway;
    private PTPVApiClient client;

    @Before
    public void startGateway() throws Exception {
        // The merchant code and terminal given here match the ones in the client's configuration
        // below.
        gateway = new StandInGateway(0, "MERCHANT", "TERMINAL");
        gateway.start();
        // A new gateway and client for each test, so no user or order carries over from one test
        // to the next.
        client = new PTPVApiClient(new PTPVConfiguration("MERCHANT", "TERMINAL", "secret", "JET-ID", gateway.baseUrl()));
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void addUserToken_storesAUserForTheJetToken() {
        // The cast checks that the add-user response side was called, with the right type.
        PTPVAddUserToken added = (PTPVAddUserToken) call(answer -> client.addUserToken("jet-4242", answer)).response();

        assertFalse(added.getIdUser().isEmpty());
        assertFalse(added.getTokenUser().isEmpty());
        // Checks the request itself: the jet id from the configuration and the token given to the
        // call.
        JsonObject sent = gateway.lastRequest("add_user_token");
        assertEquals("JET-ID", sent.get("DS_MERCHANT_JETID").getAsString());
        assertEquals("jet-4242", sent.get("DS_MERCHANT_JETTOKEN").getAsString());
    }

    @Test
    public void infoUser_answersTheUsersData() {
        PTPVUser user = addUser("jet-4242");

        PTPVInfoUser info = (PTPVInfoUser) call(answer -> client.infoUser(user, answer)).response();

        assertEquals(user.getIdUser(), info.getIdUser());
        // The masked card that the gateway reports for jet token "jet-4242".
        assertEquals("****4242", info.getPan());
    }

    @Test
    public void removeUser_removesIt_andANonZeroErrorIdReachesTheErrorCallback() {
        PTPVUser user = addUser("jet-1");

        PTPVRemoveResponse removed = (PTPVRemoveResponse) call(answer -> client.removeUser(user, answer)).response();

        assertEquals("0", removed.getErrorId());
        // After removal, infoUser for the same user gets the UNKNOWN_USER id through its error
        // callback, because a non-zero id is delivered as the error text.
        assertEquals(StandInGateway.UNKNOWN_USER, call(answer -> client.infoUser(user, answer)).error());
    }

    @Test
    public void executePurchase_chargesTheOrder_withTheGivenProductFields() {
        PTPVUser user = addUser("jet-1");

        PTPVPurchaseDetails purchase = (PTPVPurchaseDetails) call(answer ->
                client.executePurchase(user, ORDER, new PTPVProduct("Tea", "Ann"), answer)).response();

        assertOrder(purchase, "ORDER-1", "1250", "EUR");
        JsonObject sent = gateway.lastRequest("execute_purchase");
        // The given product's description and owner reach the request unchanged.
        assertEquals("Tea", sent.get("DS_MERCHANT_PRODUCTDESCRIPTION").getAsString());
        assertEquals("Ann", sent.get("DS_MERCHANT_OWNER").getAsString());
    }

    @Test
    public void executePurchaseDcc_convertsTheAmount_andSendsNoProductFieldsWithoutAProduct() {
        // The helper passes a null product, which the last assertion here relies on.
        PTPVExecutePurchaseDcc dcc = purchaseDcc(addUser("jet-1"));

        assertEquals("ORDER-1", dcc.getOrder());
        assertEquals("USD", dcc.getDccCurrency());
        // The converted amount that the gateway answers for 1250 EUR in USD.
        assertEquals("1356", dcc.getDccAmount());
        assertFalse(gateway.lastRequest("execute_purchase_dcc").has("DS_MERCHANT_PRODUCTDESCRIPTION"));
    }

    @Test
    public void confirmPurchaseDcc_chargesTheConvertedAmountOnce() {
        PTPVUser user = addUser("jet-1");
        PTPVExecutePurchaseDcc dcc = purchaseDcc(user);

        // Confirming charges the converted amount, 1356 USD, not the order's 1250 EUR.
        PTPVConfirmPurchaseDcc confirmed = (PTPVConfirmPurchaseDcc) call(answer ->
                client.confirmPurchaseDcc(user, ORDER, dcc, answer)).response();

        assertOrder(confirmed, "ORDER-1", "1356", "USD");
        // A second confirmation with the same session is refused as an unknown operation, so a DCC
        // session confirms at most once.
        assertEquals(StandInGateway.UNKNOWN_OPERATION,
                call(answer -> client.confirmPurchaseDcc(user, ORDER, dcc, answer)).error());
    }

    @Test
    public void executeRefund_givesBackAtMostWhatIsLeft() {
        PTPVUser user = addUser("jet-1");
        // A plain purchase of 1250 EUR with no product; the refunds below reuse its authorization
        // code.
        PTPVPurchaseDetails purchase = (PTPVPurchaseDetails) call(answer ->
                client.executePurchase(user, ORDER, null, answer)).response();

        // Refunds 1000 of the 1250, leaving 250.
        PTPVExecuteRefund refund = (PTPVExecuteRefund) call(answer ->
                client.executeRefund(user, new PTPVMerchant("1000", "ORDER-1", "EUR"), purchase, answer)).response();

        assertOrder(refund, "ORDER-1", "1000", "EUR");
        // The refund's answer carries the purchase's own authorization code.
        assertEquals(purchase.getAuthCode(), refund.getAuthCode());
        // 251 is one more than the 250 left, so the gateway refuses it as an over-refund.
        assertEquals(StandInGateway.OVER_REFUND, call(answer ->
                client.executeRefund(user, new PTPVMerchant("251", "ORDER-1", "EUR"), purchase, answer)).error());
    }

    @Test
    public void createSubscription_recordsTheSubscription() {
        PTPVUser user = addUser("jet-1");
        // Charges 990 EUR every 30 days under order SUB-1; no merchant or product object is
        // involved.
        PTPVSubscription subscription = new PTPVSubscription("2027-01-01", "2027-12-31", "30", "990", "SUB-1", "EUR");

        PTPVCreateSubscription created = (PTPVCreateSubscription) call(answer ->
                client.createSubscription(user, null, subscription, answer)).response();

        assertOrder(created, "SUB-1", "990", "EUR");
        // The operation name written by addSubscriptionParams reaches the create_subscription
        // endpoint.
        assertEquals("create_subscription", gateway.lastRequest("create_subscription").get("DS_OPERATION").getAsString());
    }

    @Test
    public void preauthorization_eachOperationSettlesAHeldAmountOnItsEndpoint() {
        PTPVUser user = addUser("jet-1");
        // The four settling operations, paired by index with the endpoint that each is sent to.
        PTPVPreauthorizationOperations[] settlements = {
                PTPVPreauthorizationOperations.CONFIRM_AUTHORIZATION, PTPVPreauthorizationOperations.CANCEL_AUTHORIZATION,
                PTPVPreauthorizationOperations.CONFIRM_DEFERRED_PREAUTHORIZATION,
                PTPVPreauthorizationOperations.CANCEL_DEFERRED_PREAUTHORIZATION};
        String[] endpoints = {"confirm_preauthorization", "cancel_preauthorization",
                "confirm_deferred_preauthorization", "cancel_deferred_preauthorization"};
        // Each settlement gets its own order, PRE-0 to PRE-3, so a hold settled in one pass cannot
        // affect the next.
        for (int i = 0; i < settlements.length; i++) {
            PTPVMerchant merchant = new PTPVMerchant("700", "PRE-" + i, "EUR");
            PTPVPreauthorizationOperations settlement = settlements[i];
            // First holds 700 EUR with CREATE_AUTHORIZATION.
            assertOrder(preauthorization(user, merchant, PTPVPreauthorizationOperations.CREATE_AUTHORIZATION).response(),
                    "PRE-" + i, "700", "EUR");

            // Then settles the hold; the answer echoes the held order and amount.
            assertOrder(preauthorization(user, merchant, settlement).response(), "PRE-" + i, "700", "EUR");
            assertEquals("PRE-" + i, gateway.lastRequest(endpoints[i]).get("DS_MERCHANT_ORDER").getAsString());
            // Settling the same hold again is refused, so each hold settles only once.
            assertEquals(StandInGateway.UNKNOWN_OPERATION, preauthorization(user, merchant, settlement).error());
        }
    }

    @Test
    public void failedIpLookup_isLogged_andReachesEachCallsErrorCallback() throws Exception {
        // ServerSocket(0) takes a free port, and closing the socket at once leaves a port with
        // nothing listening, so the IP lookup cannot connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PTPVApiClient offline = new PTPVApiClient(new PTPVConfiguration("MERCHANT", "TERMINAL", "secret", "JET-ID",
                "http://127.0.0.1:" + closedPort + "/"));
        // This user is never sent, because every call stops at the failed lookup.
        PTPVUser user = new PTPVUser("1", "token");
        // Covers all nine public calls; the null arguments do no harm, since no call gets past the
        // failed IP lookup.
        Call[] calls = {
                answer -> offline.addUserToken("jet-1", answer),
                answer -> offline.infoUser(user, answer),
                answer -> offline.removeUser(user, answer),
                answer -> offline.executePurchase(user, ORDER, null, answer),
                answer -> offline.executePurchaseDcc(user, ORDER, null, answer),
                answer -> offline.confirmPurchaseDcc(user, ORDER, null, answer),
                answer -> offline.executeRefund(user, ORDER, null, answer),
                answer -> offline.createSubscription(user, null, null, answer),
                answer -> offline.preauthorizationOperation(user, ORDER, PTPVPreauthorizationOperations.CREATE_AUTHORIZATION, null, answer)};

        // Each call must reach its error callback; error() fails the test if a response arrived
        // instead.
        for (Call failing : calls) call(failing).error();
        // At least one failure was logged under the "IP" tag.
        assertFalse(ShadowLog.getLogsForTag("IP").isEmpty());
    }

    @Test
    public void signatures_digestTheMerchantTerminalInputsAndPassword() throws Exception {
        // Single-letter values keep the expected joined text readable.
        PTPVConfiguration configuration = new PTPVConfiguration("M", "T", "P", "J", "http://127.0.0.1/");
        PTPVUser user = new PTPVUser("U", "K");
        PTPVMerchant merchant = new PTPVMerchant("100", "O", "EUR");
        // These response classes have no setters, so parsing JSON with Gson is how their fields
        // get values.
        PTPVExecutePurchaseDcc dcc = new com.google.gson.Gson().fromJson(
                "{\"DS_MERCHANT_DCC_SESSION\":\"S\",\"DS_MERCHANT_DCC_CURRENCY\":\"USD\"}", PTPVExecutePurchaseDcc.class);
        PTPVPurchaseDetails purchase = new com.google.gson.Gson().fromJson(
                "{\"DS_MERCHANT_AUTHCODE\":\"A\"}", PTPVPurchaseDetails.class);

        // The jet token comes before the jet id: M, T, jet, J, P.
        assertEquals(sha512("MTjetJP"), Signatures.addUserTokenHash("jet", configuration));
        assertEquals(sha512("MTUKP"), Signatures.infoUserHash(user, configuration));
        assertEquals(sha512("MTUK2027-01-012027-12-3130990SEURP"), Signatures.createSubscriptionTokenHash(user,
                new PTPVSubscription("2027-01-01", "2027-12-31", "30", "990", "S", "EUR"), configuration));
        assertEquals(sha512("MTUK100OEURP"), Signatures.executePurchaseHash(user, merchant, configuration));
        assertEquals(sha512("MT100OEURSUSDP"), Signatures.confirmPurchaseHash(merchant, dcc, configuration));
        assertEquals(sha512("MT100OEURAP"), Signatures.executeRefundHash(merchant, purchase, configuration));
        // The enum constant's name appears in the joined text exactly as written.
        assertEquals(sha512("MTUK100OEURCANCEL_AUTHORIZATIONP"), Signatures.preauthorizationOperationsHash(user,
                merchant, PTPVPreauthorizationOperations.CANCEL_AUTHORIZATION, configuration));
    }

    /**
     * BigInteger with signum 1 reads the digest as unsigned, and %0128x pads it back to 128 hex
     * digits, so a digest that starts with a zero byte still matches the per-byte format in
     * Signatures.
     */
    private static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128x", new BigInteger(1, digest));
    }

    /**
     * Adds a user through the gateway and turns the answer into the PTPVUser that later calls
     * need.
     */
    private PTPVUser addUser(String jetToken) {
        PTPVAddUserToken added = (PTPVAddUserToken) call(answer -> client.addUserToken(jetToken, answer)).response();
        return new PTPVUser(added.getIdUser(), added.getTokenUser());
    }

    /**
     * Passes a null product, which the DCC test relies on to check that no product fields are
     * sent.
     */
    private PTPVExecutePurchaseDcc purchaseDcc(PTPVUser user) {
        return (PTPVExecutePurchaseDcc) call(answer -> client.executePurchaseDcc(user, ORDER, null, answer)).response();
    }

    private Answer preauthorization(PTPVUser user, PTPVMerchant merchant, PTPVPreauthorizationOperations operation) {
        return call(answer -> client.preauthorizationOperation(user, merchant, operation, null, answer));
    }

    /**
     * Takes Object so that it can check any PTPVPurchaseDetails subclass; every answer must also
     * carry a non-empty authorization code.
     */
    private static void assertOrder(Object answer, String order, String amount, String currency) {
        PTPVPurchaseDetails details = (PTPVPurchaseDetails) answer;
        assertEquals(order, details.getOrder());
        assertEquals(amount, details.getAmount());
        assertEquals(currency, details.getCurrency());
        assertFalse(details.getAuthCode().isEmpty());
    }

    /**
     * Lets a test pass one lambda that starts any client call, with the shared Answer as its
     * callback.
     */
    private interface Call {
        void start(Answer answer);
    }

    /** Starts a call and idles the main looper, where the callbacks run, until it is answered. */
    private static Answer call(Call call) {
        Answer answer = new Answer();
        call.start(answer);
        // Waits up to 500 rounds of 10 ms, about five seconds. A chained call needs several
        // rounds: one for the IP lookup's callback and more for the request that follows it.
        for (int i = 0; i < 500 && answer.response == null && answer.error == null; i++) idle();
        // Fails with "no answer" when neither callback ran in time.
        assertTrue("no answer", answer.response != null || answer.error != null);
        return answer;
    }

    /**
     * The sleep gives the background network thread time to finish; idling then runs whatever that
     * thread posted to the main looper, where the callbacks are delivered.
     */
    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one answer that a call gets, through whichever callback it was given as. */
    static class Answer implements PTPVCallbacks.AddUserResponse, PTPVCallbacks.InfoUserResponse,
            PTPVCallbacks.RemoveUserResponse, PTPVCallbacks.PurchaseDetailsResponse,
            PTPVCallbacks.ExecutePurchaseDccResponse, PTPVCallbacks.ConfirmPurchaseDccResponse,
            PTPVCallbacks.ExecuteRefundResponse, PTPVCallbacks.CreateSubscriptionResponse {
        /**
         * A call sets one of these two fields, and call() stops waiting as soon as either is
         * non-null.
         */
        Object response;
        PTPVError error;

        /**
         * Fails the test with the error text if the error side was called.
         */
        Object response() {
            if (error != null) fail("error " + error.getError());
            return response;
        }

        /**
         * Fails unless the error side was called, then returns its text: the gateway's error id or
         * an exception message.
         */
        String error() {
            assertNotNull("expected an error", error);
            return error.getError();
        }

        /**
         * Every pair writes the same two fields, so one Answer serves any call type, but each
         * Answer is meant for a single call.
         */
        public void returnAddUserError(PTPVError e) { error = e; }
        public void returnAddUserResponse(PTPVAddUserToken r) { response = r; }
        public void returnInfoUserError(PTPVError e) { error = e; }
        public void returnInfoUserResponse(PTPVInfoUser r) { response = r; }
        public void returnRemoveUserError(PTPVError e) { error = e; }
        public void returnRemoveUserResponse(PTPVRemoveResponse r) { response = r; }
        public void returnPurchaseDetailsError(PTPVError e) { error = e; }
        public void returnPurchaseDetailsResponse(PTPVPurchaseDetails r) { response = r; }
        public void returnExecutePurchaseDccError(PTPVError e) { error = e; }
        public void returnExecutePurchaseDccResponse(PTPVExecutePurchaseDcc r) { response = r; }
        public void returnConfirmPurchaseDccError(PTPVError e) { error = e; }
        public void returnConfirmPurchaseDccResponse(PTPVConfirmPurchaseDcc r) { response = r; }
        public void returnExecuteRefundError(PTPVError e) { error = e; }
        public void returnExecuteRefundResponse(PTPVExecuteRefund r) { response = r; }
        public void returnCreateSubscriptionError(PTPVError e) { error = e; }
        public void returnCreateSubscriptionResponse(PTPVCreateSubscription r) { response = r; }
    }
}
