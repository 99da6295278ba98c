/*
 * A stand-in for the card-payment gateway, which cannot be had here. It is not the real service:
 * it serves only the endpoints of the library's PTPVApi, on this machine's loopback address, and
 * computes every answer from the request and its own in-memory state (users, purchases, pending
 * DCC purchases, held preauthorizations). Nothing is kept when it stops.
 *
 * Run: StandInGateway PORT MERCHANT_CODE TERMINAL
 */
package com.melnotro.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every request goes through the one synchronized handler, which keeps the parsed body for
 * lastRequest, dispatches on the path and returns HTTP 200 with DS_ERROR_ID "0" on success. A
 * Refused error or an unparsable number still gives HTTP 200, with only the error id in the body.
 * An unknown path gives 404 with no body. One counter numbers both new user ids and the six-digit
 * authorization codes.
 */
public class StandInGateway {

    public static final String WRONG_MERCHANT = "1001";
    public static final String NO_SIGNATURE = "1002";
    public static final String MISSING_FIELD = "1003";
    public static final String UNKNOWN_USER = "1004";
    public static final String UNKNOWN_OPERATION = "1005";
    public static final String OVER_REFUND = "1006";
    public static final String NO_RATE = "1007";

    /** DCC rates: an order's currency to the currency it is converted into, and the rate. */
    private static final Map<String, String[]> RATES = new HashMap<>();

    static {
        RATES.put("EUR", new String[]{"USD", "1.0850"});
        RATES.put("USD", new String[]{"EUR", "0.9217"});
        RATES.put("GBP", new String[]{"EUR", "1.1690"});
    }

    private static final class Refused extends RuntimeException {
        Refused(String errorId) {
            super(errorId);
        }
    }

    private static final class Order {
        String idUser, order, currency, authCode;
        long amount, left;
    }

    private final HttpServer server;
    private final String merchantCode;
    private final String terminal;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> jetTokens = new HashMap<>();
    private final Map<String, Order> purchases = new HashMap<>();
    private final Map<String, Order> pendingDcc = new HashMap<>();
    private final Map<String, Order> held = new HashMap<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private long sequence;

    public StandInGateway(int port, String merchantCode, String terminal) throws IOException {
        this.merchantCode = merchantCode;
        this.terminal = terminal;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInGateway gateway = new StandInGateway(Integer.parseInt(args[0]), args[1], args[2]);
        gateway.start();
        System.out.println("Stand-in gateway on " + gateway.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last request received on an endpoint, e.g. "execute_purchase", or null. */
    public synchronized JsonObject lastRequest(String endpoint) {
        return lastRequests.get(endpoint);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        JsonObject answer = new JsonObject();
        try {
            if (endpoint.equals("get_ip")) {
                answer.addProperty("DS_REMOTE_ADDRESS", exchange.getRemoteAddress().getAddress().getHostAddress());
            } else {
                JsonObject request = JsonParser.parseReader(
                        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                lastRequests.put(endpoint, request);
                answer = answer(endpoint, request);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer.addProperty("DS_ERROR_ID", "0");
        } catch (Refused refused) {
            answer = new JsonObject();
            answer.addProperty("DS_ERROR_ID", refused.getMessage());
        } catch (NumberFormatException e) {
            answer = new JsonObject();
            answer.addProperty("DS_ERROR_ID", MISSING_FIELD);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String endpoint, JsonObject request) {
        if (!merchantCode.equals(field(request, "DS_MERCHANT_MERCHANTCODE"))
                || !terminal.equals(field(request, "DS_MERCHANT_TERMINAL"))) throw new Refused(WRONG_MERCHANT);
        JsonElement signature = request.get("DS_MERCHANT_MERCHANTSIGNATURE");
        if (signature == null || signature.isJsonNull() || signature.getAsString().isEmpty())
            throw new Refused(NO_SIGNATURE);

        JsonObject answer = new JsonObject();
        switch (endpoint) {
            case "add_user_token": {
                field(request, "DS_MERCHANT_JETID");
                String jetToken = field(request, "DS_MERCHANT_JETTOKEN");
                field(request, "DS_ORIGINAL_IP");
                String idUser = String.valueOf(++sequence);
                tokens.put(idUser, UUID.randomUUID().toString());
                jetTokens.put(idUser, jetToken);
                answer.addProperty("DS_IDUSER", idUser);
                answer.addProperty("DS_TOKEN_USER", tokens.get(idUser));
                return answer;
            }
            case "info_user": {
                String idUser = user(request);
                String jetToken = jetTokens.get(idUser);
                answer.addProperty("DS_IDUSER", idUser);
                answer.addProperty("DS_MERCHANT_PAN", "****" + jetToken.substring(Math.max(0, jetToken.length() - 4)));
                return answer;
            }
            case "remove_user": {
                String idUser = user(request);
                tokens.remove(idUser);
                jetTokens.remove(idUser);
                return answer;
            }
            case "execute_purchase":
                return details(record(purchases, order(request, user(request), "DS_MERCHANT_")));
            case "execute_purchase_dcc": {
                Order order = order(request, user(request), "DS_MERCHANT_");
                String[] rate = RATES.get(order.currency);
                if (rate == null) throw new Refused(NO_RATE);
                order.currency = rate[0];
                order.amount = order.left = Math.round(order.amount * Double.parseDouble(rate[1]));
                String session = UUID.randomUUID().toString();
                pendingDcc.put(session, order);
                answer.addProperty("DS_MERCHANT_ORDER", order.order);
                answer.addProperty("DS_MERCHANT_DCC_SESSION", session);
                answer.addProperty("DS_MERCHANT_DCC_CURRENCY", order.currency);
                answer.addProperty("DS_MERCHANT_DCC_AMOUNT", String.valueOf(order.amount));
                return answer;
            }
            case "confirm_purchase_dcc": {
                String idUser = user(request);
                String session = field(request, "DS_MERCHANT_DCC_SESSION");
                Order order = pendingDcc.get(session);
                if (order == null || !order.idUser.equals(idUser)
                        || !order.order.equals(field(request, "DS_MERCHANT_ORDER"))
                        || !order.currency.equals(field(request, "DS_MERCHANT_DCC_CURRENCY")))
                    throw new Refused(UNKNOWN_OPERATION);
                pendingDcc.remove(session);
                return details(record(purchases, order));
            }
            case "execute_refund": {
                String idUser = user(request);
                Order order = purchases.get(field(request, "DS_MERCHANT_ORDER"));
                if (order == null || !order.idUser.equals(idUser)
                        || !order.authCode.equals(field(request, "DS_MERCHANT_AUTHCODE")))
                    throw new Refused(UNKNOWN_OPERATION);
                long amount = Long.parseLong(field(request, "DS_MERCHANT_AMOUNT"));
                if (amount > order.left) throw new Refused(OVER_REFUND);
                order.left -= amount;
                answer = details(order);
                answer.addProperty("DS_MERCHANT_AMOUNT", String.valueOf(amount));
                return answer;
            }
            case "create_subscription": {
                String idUser = user(request);
                field(request, "DS_OPERATION");
                field(request, "DS_SUBSCRIPTION_STARTDATE");
                field(request, "DS_SUBSCRIPTION_ENDDATE");
                field(request, "DS_SUBSCRIPTION_PERIODICITY");
                return details(order(request, idUser, "DS_SUBSCRIPTION_"));
            }
            case "create_preauthorization":
                return details(record(held, order(request, user(request), "DS_MERCHANT_")));
            case "confirm_preauthorization":
            case "confirm_deferred_preauthorization":
            case "cancel_preauthorization":
            case "cancel_deferred_preauthorization": {
                String idUser = user(request);
                Order order = held.get(field(request, "DS_MERCHANT_ORDER"));
                if (order == null || !order.idUser.equals(idUser)) throw new Refused(UNKNOWN_OPERATION);
                held.remove(order.order);
                if (endpoint.startsWith("confirm")) record(purchases, order);
                return details(order);
            }
            default:
                return null;
        }
    }

    private static String field(JsonObject request, String name) {
        JsonElement value = request.get(name);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) throw new Refused(MISSING_FIELD);
        return value.getAsString();
    }

    /** The user that the request names; its token must match. */
    private String user(JsonObject request) {
        String idUser = field(request, "DS_IDUSER");
        if (!field(request, "DS_TOKEN_USER").equals(tokens.get(idUser))) throw new Refused(UNKNOWN_USER);
        field(request, "DS_ORIGINAL_IP");
        return idUser;
    }

    private Order order(JsonObject request, String idUser, String prefix) {
        Order order = new Order();
        order.idUser = idUser;
        order.order = field(request, prefix + "ORDER");
        order.amount = order.left = Long.parseLong(field(request, prefix + "AMOUNT"));
        order.currency = field(request, prefix + "CURRENCY");
        order.authCode = String.format("%06d", ++sequence);
        return order;
    }

    private static Order record(Map<String, Order> orders, Order order) {
        orders.put(order.order, order);
        return order;
    }

    private static JsonObject details(Order order) {
        JsonObject answer = new JsonObject();
        answer.addProperty("DS_MERCHANT_ORDER", order.order);
        answer.addProperty("DS_MERCHANT_AMOUNT", String.valueOf(order.amount));
        answer.addProperty("DS_MERCHANT_CURRENCY", order.currency);
        answer.addProperty("DS_MERCHANT_AUTHCODE", order.authCode);
        return answer;
    }
}
