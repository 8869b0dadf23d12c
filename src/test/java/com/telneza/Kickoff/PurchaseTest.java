/*
 * Purchase tests against a local OrderServer. The engine's private purchase entry is invoked by
 * reflection, the order the server issues is paid through the UC SDK, and the outcome reaches the
 * engine as a purchase failure code.
 */
package com.telneza.Kickoff;

import static org.junit.Assert.assertTrue;

import com.telneza.server.OrderServer;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UCSDK;
import com.u8.sdk.test.order.U8Order;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Method;

public class PurchaseTest extends GameTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which
     * stopServer shuts down.
     */
    private final OrderServer server = startServer();

    private static OrderServer startServer() {
        try {
            // Wrapped because a field initializer cannot throw a checked exception.
            return new OrderServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The engine calls the private statics through JNI. */
    private static void engineCalls(String name, Class<?>[] types, Object... args) throws Exception {
        // The parameter types must match the declaration exactly, for example int rather than
        // Integer for the price.
        Method m = U8Start.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(null, args);
    }

    private static void purchase(int price, String orderUrl) throws Exception {
        Class<?>[] types = {String.class, int.class, String.class, String.class, String.class, String.class, String.class};
        engineCalls("purchase", types, "gem60", price, "Gems", "60 gems", "lvl1", "item9", orderUrl);
    }

    @Test
    public void purchasePaysServerOrderThroughUcAndReportsUnpaid() throws Exception {
        U8Start.loginU8();
        assertTrue(awaitEngine("onLoginFinish("));
        purchase(12, server.getOrderUrl());
        assertTrue(awaitEngine("onInAppPurchaseFailed(34)"));
        String order = U8Start.mOrder;
        String account = U8SDK.getInstance().getUToken().getSdkUserID();
        // The keys are sorted and joined as key=value with no separators between pairs; the price
        // 12 appears as 12.00.
        String sign = OrderServer.md5("accountId=" + account + "amount=12.00callbackInfo=" + order + "cpOrderId=" + order);
        assertTrue(logged("UCGameSdk", "accountId=" + account + ", amount=12.00, callbackInfo=" + order
                + ", cpOrderId=" + order + ", roleId=item9, sign=" + sign));
    }

    @Test
    public void unreachableOrderServerReportsMinusSix() throws Exception {
        // A stopped server's URL makes the order fetch fail, which is reported as -6.
        OrderServer closed = new OrderServer();
        closed.stop();
        purchase(12, closed.getOrderUrl());
        assertTrue(awaitEngine("onInAppPurchaseFailed(-6)"));
    }

    @Test
    public void payBeforeInitReportsTwoThenThirtyThree() {
        // Running init again leaves the SDK not inited, so paying an order fails with 2 and
        // reaches the engine as 33.
        UCSDK.getInstance().initSDK(activity);
        U8Start.onGotOrder(new PayParams(), new U8Order("42", "sign"));
        assertTrue(logged("U8SDK", "onResult 2 The sdk is not inited."));
        assertTrue(engineLines().contains("onInAppPurchaseFailed(33)"));
    }

    @Test
    public void consumeReachesUcSdk() throws Exception {
        // The first argument is logged as the order id.
        engineCalls("sendConsumeMsg", new Class<?>[]{String.class, String.class}, "gem60", "ext");
        assertTrue(logged("UCSDK", "orderid is gem60"));
    }
}
