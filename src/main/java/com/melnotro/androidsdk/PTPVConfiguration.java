/*
 * An immutable holder passed to PTPVApiClient. The merchant code and terminal head every request
 * and every signature, and the password ends every signature.
 */
package com.melnotro.androidsdk;

/**
 * The merchant's account at the gateway, and the gateway's base URL (ending in "/").
 */
public class PTPVConfiguration {

    private final String merchantCode;
    private final String terminal;
    /**
     * Appended last to each signed text; the request builders shown never write it into a request.
     */
    private final String password;
    /**
     * Sent as DS_MERCHANT_JETID alongside a jet token and signed after that token.
     */
    private final String jetId;
    private final String baseUrl;

    public PTPVConfiguration(String merchantCode, String terminal, String password, String jetId, String baseUrl) {
        this.merchantCode = merchantCode;
        this.terminal = terminal;
        this.password = password;
        this.jetId = jetId;
        this.baseUrl = baseUrl;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getPassword() {
        return password;
    }

    public String getJetId() {
        return jetId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
