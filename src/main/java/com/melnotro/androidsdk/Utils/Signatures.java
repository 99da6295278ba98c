/*
 * Builds each operation's signature by joining fixed inputs with no separator and hashing the
 * result once. Each public method only chooses which fields go between the terminal and the
 * password, and in what order; hash does the joining and encoding. Because nothing separates the
 * fields, their order is part of the result: swapping two fields changes the hash. The test pins
 * the order for every method.
 */
package com.melnotro.androidsdk.Utils;

import com.melnotro.androidsdk.Model.Basic.PTPVMerchant;
import com.melnotro.androidsdk.Model.Basic.PTPVSubscription;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.Preauthorization.PTPVPreauthorizationOperations;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;
import com.melnotro.androidsdk.PTPVConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The requests' signatures: the hex SHA-512 digest of the merchant code, the terminal, the
 * fields of the given inputs and the password, joined in that order.
 */
public class Signatures {

    /**
     * The jet token comes before the jet id; e.g. M, T, "jet", J and P join as "MTjetJP".
     */
    public static String addUserTokenHash(String jetToken, PTPVConfiguration configuration) {
        return hash(configuration, jetToken, configuration.getJetId());
    }

    /**
     * User id, then token; the removal request is signed with this same method.
     */
    public static String infoUserHash(PTPVUser user, PTPVConfiguration configuration) {
        return hash(configuration, user.getIdUser(), user.getTokenUser());
    }

    /**
     * Takes user id and token, then the six subscription fields in the order of the subscription's
     * constructor.
     */
    public static String createSubscriptionTokenHash(PTPVUser user, PTPVSubscription subscription, PTPVConfiguration configuration) {
        return hash(configuration, user.getIdUser(), user.getTokenUser(), subscription.getStartDate(),
                subscription.getEndDate(), subscription.getPeriodicity(), subscription.getAmount(),
                subscription.getOrder(), subscription.getCurrency());
    }

    public static String executePurchaseHash(PTPVUser user, PTPVMerchant merchant, PTPVConfiguration configuration) {
        return hash(configuration, user.getIdUser(), user.getTokenUser(), merchant.getAmount(),
                merchant.getOrder(), merchant.getCurrency());
    }

    /**
     * No user fields are used: the DCC session and currency follow the merchant's amount, order
     * and currency, e.g. "MT100OEURSUSDP".
     */
    public static String confirmPurchaseHash(PTPVMerchant merchant, PTPVExecutePurchaseDcc purchaseDcc, PTPVConfiguration configuration) {
        return hash(configuration, merchant.getAmount(), merchant.getOrder(), merchant.getCurrency(),
                purchaseDcc.getDccSession(), purchaseDcc.getDccCurrency());
    }

    /**
     * The purchase's authorization code follows the merchant fields, e.g. "MT100OEURAP" for amount
     * 100, order O, currency EUR and code A.
     */
    public static String executeRefundHash(PTPVMerchant merchant, PTPVPurchaseDetails purchaseDetails, PTPVConfiguration configuration) {
        return hash(configuration, merchant.getAmount(), merchant.getOrder(), merchant.getCurrency(),
                purchaseDetails.getAuthCode());
    }

    /**
     * The constant's name() ends the fields, e.g. "CANCEL_AUTHORIZATION", so each operation on the
     * same order gets its own signature.
     */
    public static String preauthorizationOperationsHash(PTPVUser user, PTPVMerchant merchant, PTPVPreauthorizationOperations operation, PTPVConfiguration configuration) {
        return hash(configuration, user.getIdUser(), user.getTokenUser(), merchant.getAmount(),
                merchant.getOrder(), merchant.getCurrency(), operation.name());
    }

    private static String hash(PTPVConfiguration configuration, String... fields) {
        // StringBuilder.append writes "null" for a null String, so a missing field is hashed as
        // those four letters instead of failing.
        StringBuilder text = new StringBuilder(configuration.getMerchantCode()).append(configuration.getTerminal());
        for (String field : fields) text.append(field);
        text.append(configuration.getPassword());
        try {
            // Each of the 64 digest bytes becomes two lowercase hex digits. %02x prints a negative
            // Byte in unsigned form, e.g. -1 as "ff", and keeps a leading zero, e.g. 10 as "0a",
            // so the result is always 128 characters long. The text is hashed as UTF-8 bytes.
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so that callers need not declare it; no signature is produced in
            // that case.
            throw new IllegalStateException(e);
        }
    }
}
