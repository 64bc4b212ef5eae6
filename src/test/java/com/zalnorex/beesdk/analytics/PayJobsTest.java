/*
 * Drives payments from the game page through the SDK under Robolectric and checks three things:
 * what reaches the game's pay listener, what the stub server holds and is asked, and what the
 * local order table keeps. setUp starts the test environment and takes the game activity and its
 * page bridge. It also registers a pay listener that appends every order-id and pay callback to
 * two lists; each test then pays, waits until the lists fill and asserts on them. paidBilling uses
 * reflection to put a PaidBillingClient, whose answers a test can set, in place of the Google pay
 * manager's private billingClient. Tests that skip it keep the client the manager already holds.
 */
package com.zalnorex.beesdk.analytics;

import static com.jallera.tapheros.gp.TestEnv.click;
import static com.jallera.tapheros.gp.TestEnv.open;
import static com.jallera.tapheros.gp.TestEnv.server;
import static com.jallera.tapheros.gp.TestEnv.text;
import static com.jallera.tapheros.gp.TestEnv.toast;
import static com.jallera.tapheros.gp.TestEnv.view;
import static com.jallera.tapheros.gp.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.jallera.tapheros.gp.GameActivity;
import com.melvetro.unisdk.channel.beeimpl.BeeSdkCodeContent;
import com.jallera.tapheros.gp.JSWrapper;
import com.jallera.tapheros.gp.TestEnv;
import com.melvetro.unisdk.listener.UniPayCallback;
import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.utils.UniErrCode;
import com.zalnorex.beesdk.activities.BeeH5PaySelectActivity;
import com.zalnorex.beesdk.activities.BeeOrderListActivity;
import com.zalnorex.beesdk.activities.BeeRazerPayWebView;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.store.OrderDbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private GameActivity game;
    private JSWrapper page;
    /**
     * One entry per OnGetOrderIdSuccess call, as {orderId, code, customData}; tests read [1] for
     * the code and [2] for the custom data.
     */
    private final List<Object[]> orders = new ArrayList<>();
    /**
     * One entry per OnPayCallback call, as {data, code}; data is JSON text, and the code is 0 on
     * success or UniErrCode.PAY_FAILED on failure.
     */
    private final List<Object[]> pays = new ArrayList<>();
    /**
     * The product id the tests expect on the server order when the page pays a price of 6.
     */
    private static final String SKU = "com.tapheros.jallera.6.en";

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        game = TestEnv.game();
        page = TestEnv.page(game);
        // Registered anew for each test; JUnit makes a new instance per test method, so both lists
        // start empty every time.
        UniListenerManager.getInstance().setPayListener(new UniPayCallback() {
            @Override
            public void OnGetOrderIdSuccess(String orderId, int code, String customData) {
                orders.add(new Object[]{orderId, code, customData});
            }

            @Override
            public void OnPayCallback(String data, int code) {
                pays.add(new Object[]{data, code});
            }
        });
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /**
     * The field is private, so it is set by reflection; callers do this after logging in and
     * before paying, and keep the returned client to set its answers and read its consume count.
     */
    private PaidBillingClient paidBilling() throws Exception {
        GooglePayManager manager = BeeSdkBasePlatform.getInstance().getGooglePayManager();
        PaidBillingClient client = new PaidBillingClient(manager);
        Field f = GooglePayManager.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        f.set(manager, client);
        return client;
    }

    /**
     * Every pay uses the same role and other fixed arguments; only the price and the label built
     * from it change, so "6" pays as "gem6".
     */
    private void payFromThePage(String price) {
        page.doPay(price, "role1", "cp-1", "gem" + price, 10, "");
    }

    /**
     * Counts recorded requests whose text begins with the given path, so whatever follows the path
     * does not matter.
     */
    private long calls(String path) {
        return server.requests.stream().filter(r -> r.startsWith(path)).count();
    }

    /**
     * With the manager's own client, ordering succeeds and the purchase flow comes back unpaid:
     * the game hears one successful order callback, then PAY_FAILED with the cancel tip, and the
     * server order stays unpaid.
     */
    @Test
    public void googlePayOrdersThenTheUnpaidStandInCancels() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        payFromThePage("6");
        waitFor(() -> !pays.isEmpty());
        assertEquals(1, calls("/gw/json.php?_c=pay&_f=order"));
        StubServerOrder order = StubServerOrder.only();
        assertEquals(SKU, order.productId);
        assertEquals(0, orders.get(0)[1]);
        // The order callback carries the server order id twice: as custom data, and as order_id
        // inside the JSON in its first field.
        assertEquals(order.id, orders.get(0)[2]);
        assertEquals(order.id, new JSONObject((String) orders.get(0)[0]).getString("order_id"));
        assertEquals(UniErrCode.PAY_FAILED, pays.get(0)[1]);
        assertEquals(text("tip_order_cancel"), toast());
        assertFalse(server.orders.get(order.id).paid);
    }

    /**
     * With the replacement client the purchase completes: the game gets code 0 with JSON naming
     * the server order and product, the server marks the order paid, and the purchase is consumed
     * once.
     */
    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        PaidBillingClient billing = paidBilling();
        SQLiteDatabase db = OrderDbHelper.getInstance(game).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("gOrderId", "GPA.1");
        row.put("uid", "u");
        row.put("beeOrderId", "B1");
        row.put("productId", SKU);
        row.put("payTime", System.currentTimeMillis());
        // A row for Google order GPA.1 is stored before paying; the final assertion expects the
        // completed pay to leave no row for it.
        db.insert("googlePayOrderMsg", null, row);

        payFromThePage("6");
        waitFor(() -> !pays.isEmpty());
        assertEquals(0, pays.get(0)[1]);
        JSONObject result = new JSONObject((String) pays.get(0)[0]);
        String orderId = StubServerOrder.only().id;
        assertEquals(orderId, result.getString("order_id"));
        assertEquals(SKU, result.getString("product_id"));
        assertTrue(server.orders.get(orderId).paid);
        assertEquals(1, billing.consumeCalls);
        assertEquals(0, db.rawQuery("select * from googlePayOrderMsg where gOrderId = ?", new String[]{"GPA.1"}).getCount());
    }

    /**
     * With knowsProducts off, the product query is expected to come back empty, which fails the
     * pay and shows the product-query tip.
     */
    @Test
    public void emptyProductQueryFailsWithItsTip() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        paidBilling().knowsProducts = false;
        payFromThePage("6");
        waitFor(() -> !pays.isEmpty());
        assertEquals(UniErrCode.PAY_FAILED, pays.get(0)[1]);
        assertEquals(text("tip_product_query_fail"), toast());
    }

    @Test
    public void refusedVerifyIsRetriedTwiceThenFails() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        paidBilling().orderIdOverride = "B999";
        payFromThePage("6");
        waitFor(() -> !pays.isEmpty());
        assertEquals(UniErrCode.PAY_FAILED, pays.get(0)[1]);
        // Three verify requests: the first try and two retries, none accepted, and then
        // PAY_FAILED.
        assertEquals(3, calls("/pay_google.php"));
    }

    @Test
    public void consumeFailingToTheEndFailsThePay() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        PaidBillingClient billing = paidBilling();
        billing.consumeResult = BillingClient.BillingResponseCode.ERROR;
        payFromThePage("6");
        waitFor(() -> !pays.isEmpty());
        assertEquals(UniErrCode.PAY_FAILED, pays.get(0)[1]);
        // Consume is tried three times, once and then twice more, before the pay fails; when
        // consume succeeds the success test sees just one call.
        assertEquals(3, billing.consumeCalls);
    }

    @Test
    public void alreadyOwnedItemIsQueriedAgainAndFinished() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        PaidBillingClient billing = paidBilling();
        // The new purchase flow answers ITEM_ALREADY_OWNED, so the SDK is expected to query owned
        // purchases and finish the one found there.
        billing.flowResult = BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        page.updateInfo("enterGame", "{\"roleId\":\"role1\",\"level\":3}");
        waitFor(() -> true);
        // an earlier purchase that was paid but never consumed
        String sid = server.sessions.keySet().iterator().next();
        // The earlier order is placed straight on the server with the live session id; the
        // replacement client then reports a purchase for it as owned.
        String earlier = TestEnv.post(server.base() + "/json.php?_c=Pay&_f=order", "sid=" + sid + "&amount=6&product_id="
                + SKU).getJSONObject("data").getString("order_id");
        billing.owned.add(PaidBillingClient.purchase(SKU, earlier));

        payFromThePage("6");
        // Two pay callbacks are expected: PAY_FAILED for the new flow, then success for the owned
        // purchase, whose JSON names the earlier order, which the server then holds as paid.
        waitFor(() -> pays.size() == 2);
        assertEquals(UniErrCode.PAY_FAILED, pays.get(0)[1]);
        assertEquals(0, pays.get(1)[1]);
        assertEquals(earlier, new JSONObject((String) pays.get(1)[0]).getString("order_id"));
        assertTrue(server.orders.get(earlier).paid);
    }

    @Test
    public void refusedOrderReachesTheGameAsPayFailure() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        // Price 0 is refused when ordering: the game hears PAY_FAILED, yet no order callback
        // arrives and the server stores no order.
        payFromThePage("0");
        waitFor(() -> !pays.isEmpty());
        assertEquals(UniErrCode.PAY_FAILED, pays.get(0)[1]);
        assertTrue(orders.isEmpty());
        assertTrue(server.orders.isEmpty());

        // an order server answering with a page instead of JSON
        pays.clear();
        // ORDER_URL is a static field; aimed at the game page, the order reply can't be read as
        // JSON, which must also end in PAY_FAILED.
        BeeSdkCodeContent.ORDER_URL = server.base() + "/game/index.html";
        payFromThePage("6");
        waitFor(() -> !pays.isEmpty());
        assertEquals(UniErrCode.PAY_FAILED, pays.get(0)[1]);
    }

    @Test
    public void webPayOpensTheChosenPayPageForTheOrder() throws Exception {
        // With ext5 set to 1 before login, the pay is expected to start the pay-select activity.
        server.ext5 = 1;
        TestEnv.logIn("hero@mail.org", "secret1");
        payFromThePage("6");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BeeH5PaySelectActivity select = open(BeeH5PaySelectActivity.class);
        assertEquals(View.VISIBLE, view(select, "pay_coda_bt").getVisibility());
        click(select, "pay_razer_bt");
        BeeRazerPayWebView pay = open(BeeRazerPayWebView.class);
        String orderId = StubServerOrder.only().id;
        String url = shadowOf((WebView) view(pay, "webView")).getLastLoadedUrl();
        assertEquals(server.base() + "/p.php?order_id=" + orderId + "&plat=r", url);
        // The same URL is fetched from the stub server, whose page must name the order, so the
        // link must be live and not just well formed.
        assertTrue(new String(new java.net.URL(url).openStream().readAllBytes()).contains("Pay order " + orderId));

        // With flyPay on, the second pay is expected to open the Razer pay view straight away,
        // with no select screen first.
        BeeSdkBasePlatform.getInstance().getBeeInitData().setFlyPay(true);
        payFromThePage("6");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        open(BeeRazerPayWebView.class);
    }

    @Test
    public void payBeforeLoginOnlyToasts() {
        // Without a login, the pay is expected only to show the not-logged-in toast; the request
        // count taken here must not grow, so nothing reaches the server.
        int before = server.requests.size();
        payFromThePage("6");
        waitFor(() -> true);
        assertEquals("非登录状态,请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests.size());
    }

    @Test
    public void orderListShowsFirstPageAndLoadsTheNextAtTheEnd() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        payFromThePage("6");
        waitFor(() -> !pays.isEmpty());
        String sid = server.sessions.keySet().iterator().next();
        String id = null;
        // Five orders p0 to p4 with amounts 1 to 5, each paid through the verify endpoint, so i =
        // 4 gives the last order and amount 5.
        for (int i = 0; i < 5; i++) {
            id = TestEnv.post(server.base() + "/json.php?_c=Pay&_f=order", "sid=" + sid
                    + "&amount=" + (i + 1) + "&product_id=p" + i).getJSONObject("data").getString("order_id");
            TestEnv.post(server.base() + "/pay_google.php", "sid=" + sid + "&order_id=" + id + "&product_id=p" + i + "&token=t");
        }
        // Two rows per page: the listed orders come back as pages of 2, 2 and 1.
        server.pageSize = 2;
        JSONObject first = TestEnv.post(server.base() + "/json.php?_c=Pay&_f=plist", "sid=" + sid + "&pageNum=1");
        BeeOrderListActivity list = Robolectric.buildActivity(BeeOrderListActivity.class,
                new Intent().putExtra("result", first.toString())).setup().get();
        ListView rows = (ListView) view(list, "order_listview");
        assertEquals(2, rows.getAdapter().getCount());
        // Rows run newest first: the first shown row is the last order placed, amount 5.
        assertEquals("Order: " + id, ((TextView) view(list, "bee_orderlist_order")).getText().toString());
        assertEquals("Amount: 5 yuan", ((TextView) view(list, "bee_orderlist_amount")).getText().toString());

        for (int expected : new int[]{4, 5}) {
            int count = rows.getAdapter().getCount();
            // Reports the last two rows as visible, first visible count - 2 of count, e.g. 0, 2, 2
            // on the first pass; the idle state then asks for the next page.
            list.onScroll(rows, count - 2, 2, count);
            list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // coming to rest again before the page arrives asks for nothing more
            list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Counts go from 2 to 4 to 5 as the second and third pages arrive.
            waitFor(() -> rows.getAdapter().getCount() == expected);
        }
        long asked = server.requests.stream().filter(r -> r.contains("_f=plist")).count();
        // Three list requests: the first page fetched by the test and two by scrolling; the double
        // idle asked for nothing extra.
        assertEquals(3, asked);
        // At five rows, scrolling to the end again, with rows 3 and 4 of 5 visible, must send no
        // further list request.
        list.onScroll(rows, 3, 2, 5);
        list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> true);
        assertEquals(asked, server.requests.stream().filter(r -> r.contains("_f=plist")).count());
    }

    /** The one order the account server holds. */
    static class StubServerOrder {
        String id;
        String productId;

        /**
         * Fails the test unless the server holds exactly one order, then copies its id and product
         * id; use it only after a single pay.
         */
        static StubServerOrder only() {
            assertEquals(1, server.orders.size());
            StubServerOrder o = new StubServerOrder();
            o.id = server.orders.keySet().iterator().next();
            o.productId = server.orders.get(o.id).productId;
            return o;
        }
    }
}
