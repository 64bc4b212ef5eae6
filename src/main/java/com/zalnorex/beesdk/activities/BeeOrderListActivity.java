/*
 * Shows a paged list of recharge orders. The first page arrives as JSON in the launching intent
 * and is parsed into maps in onCreate; later pages are fetched as the user scrolls to the bottom.
 * parseOrderList sets totalCount, loadedCount and pageSize from that first page and binds the
 * shared orders list to OrderListAdapter. onScroll records the last visible position,
 * onScrollStateChanged decides whether to call loadMoreOrders, and onWebTaskFinish appends each
 * new page to the same list and refreshes the adapter. The loading flag keeps a second page
 * request from starting while one is outstanding.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.network.WebTask2;
import com.zalnorex.beesdk.network.WebTaskListener2;
import com.zalnorex.beesdk.utils.BeeCloseActivityUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeeOrderListActivity extends Activity implements OnScrollListener, WebTaskListener2 {

    private String TAG = BeeOrderListActivity.class.getName();
    String      resultJson      = null;                                         // 订单列表
    int         totalCount      = 0;                                            // 所有订单总数
    int         loadedCount     = 0;                                            // 加载订单数量

    /**
     * Set only by parseOrderList, from the length of the first page; loadMoreOrders divides
     * loadedCount by it to work out the next page number.
     */
    int         pageSize        = 0;                                            // 每页显示的数量
    ListView    orderListView;
    Button      backButton;                                                     // 返回按钮
    List<Map<String, String>> orders   = new ArrayList<Map<String, String>>();  // 订单
    OrderListAdapter                adapter  = null;                            // 订单列表数据适配器
    private int     lastVisibleIndex;                                           // 列表上次滑动到的最大索引
    private boolean loading         = false;                                    // 正在加载下一页

    // 加载更多订单
    private void loadMoreOrders() {
        BeeSdkLog.d(TAG, "coming into loadMoreOrder");
        // Page numbers are 1-based and come from the rows already loaded: with pageSize 10 and
        // loadedCount 20, pageNum is 20/10+1 = 3. Integer division rounds down, so 25 loaded rows
        // also give 25/10+1 = 3.
        int pageNum = ( loadedCount / pageSize ) + 1;
        // Set before the request starts and cleared in onWebTaskFinish, so onScrollStateChanged
        // will not start another request in between.
        loading = true;
        WebTask2 task_get_order = new WebTask2(this, this, Constants.codePayList);
        Map<String, String> params = new HashMap<String, String>();
        // The session id saved in shared preferences and the game id of the current order info are
        // sent with the page number.
        String sid = BeeCommonUtils.getSharedString(this, BeeCommonUtils.sessionIdKey);
        params.put("sid", sid);
        params.put("pageNum", pageNum + "");
        params.put("game_id", BeeCommonUtils.getInstance().getOrderInfo().getGameId());
        try {
            task_get_order.setParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The reply arrives in onWebTaskFinish under request code codePayList.
        task_get_order.start(BeeCommonUtils.getInstance().getPayListUrl());
    }

    /**
     * 解析订单列表
     *
     * @param orderlist 订单列表
     */
    private void parseOrderList(String orderlist) {
        // The list is emptied before parsing, so this replaces the contents and is meant for the
        // first page only; later pages are appended in onWebTaskFinish.
        orders.clear();
        try {

            JSONObject retJson = new JSONObject(orderlist);
            // total is the count of all orders, while the data array holds only this page's rows.
            totalCount = retJson.getInt("total");
            JSONArray ordersJsonArray = retJson.getJSONArray("data");
            loadedCount = ordersJsonArray.length();

            // The first page's length becomes the page size as long as it does not exceed the
            // total. For example, 10 rows out of 37 set pageSize to 10.
            if (loadedCount <= totalCount) {
                pageSize = loadedCount;
            }

            for (int i = 0; i < ordersJsonArray.length(); i++) {
                JSONObject obj = ordersJsonArray.getJSONObject(i);
                Map<String, String> item = new HashMap<String, String>();
                item.put("order_id", obj.getString("order_id"));
                item.put("amount", obj.getString("amount"));
                // pay_time and rcg_status are stored as decimal strings of longs so every map
                // value is a String; getView parses pay_time back as seconds.
                item.put("pay_time", obj.getLong("pay_time") + "");
                item.put("rcg_status", obj.getLong("rcg_status") + "");
                item.put("plat", obj.getString("plat"));
                orders.add(item);
            }
            // The adapter keeps a reference to this same orders list, so rows appended later show
            // up after notifyDataSetChanged without building a new adapter.
            adapter = new OrderListAdapter(this, orders);
            orderListView.setAdapter(adapter);
            // The scroll listener is attached only after a parse with no error, so a malformed
            // first page also turns off paging.
            orderListView.setOnScrollListener(this);
        } catch (JSONException e) {
            // On malformed JSON the error is only logged. orders may hold rows parsed before the
            // failure, but no adapter is set.
            BeeSdkLog.e(TAG, getString(ResourceUtil.getStringId(this, "tip_recharg_order_error")));
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "bee_order_list_activity"));
        // The first page comes with the launching intent under the "result" key; no request is
        // made for it here.
        resultJson = this.getIntent().getExtras().getString("result");
        orderListView = (ListView) findViewById(ResourceUtil.getViewId(this, "order_listview"));
        // Must run after orderListView is found, because parseOrderList sets the view's adapter
        // and scroll listener.
        parseOrderList(resultJson);

        backButton = (Button) findViewById(ResourceUtil.getViewId(this, "login_back"));
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeeOrderListActivity.this.finish();
            }
        });

        super.onCreate(savedInstanceState);
        // Registers this screen with BeeCloseActivityUtils, the same registry whose finishAll is
        // called by the cancel button of BeeSecurityActivity.
        BeeCloseActivityUtils.getInstance().addActivity(this);
        BeeCommonUtils.getInstance().keepImmersiveMode();
    }

    /**
     * 订单列表的视图容器类
     *
     */
    class OrderViewHolder {
        /**
         * Holds the five TextViews of one row; it is stored as the row view's tag so recycled rows
         * skip the findViewById lookups.
         */
        public TextView orderText;      // 订单号
        public TextView amountText;     // 金额
        public TextView payTypeText;    // 支付类型
        public TextView dateText;       // 支付时间
        public TextView statusText;     // 充值状态
    }

    /**
     * 订单列表适配器
     *
     */
    class OrderListAdapter extends BaseAdapter {

        /**
         * Refers to the activity's orders list rather than a copy, so changes made through
         * onWebTaskFinish are visible to getCount and getView.
         */
        private List<Map<String, String>>           orders;
        private Context                 context;

        public OrderListAdapter(Context ctx, List<Map<String, String>> dataSource) {
            context = ctx;
            orders = dataSource;
        }

        /**
         * 获取支付类型名称
         */
        public String getPayTypeName(String platForm) {
            // Any platform code other than the two recognised ones yields an empty string, so the
            // row shows only the label prefix.
            String ret = "";
            if ("wx".equals(platForm)) {
                ret = getString(ResourceUtil.getStringId(context, "tip_pay_type_wx"));
            } else if ("alipay".equals(platForm)) {
                ret = getString(ResourceUtil.getStringId(context, "tip_pay_type_alipay"));
            }
            return ret;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int pos) {
            return orders.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            // A null convertView means a new row is inflated and its holder saved as the tag;
            // otherwise the holder is read back from the recycled row's tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "order_list_item"), null);
                holder = new OrderViewHolder();
                holder.orderText = (TextView) convertView.findViewById(ResourceUtil.getViewId(BeeOrderListActivity.this, "bee_orderlist_order"));
                holder.amountText = (TextView) convertView.findViewById(ResourceUtil.getViewId(BeeOrderListActivity.this, "bee_orderlist_amount"));
                holder.payTypeText = (TextView) convertView.findViewById(ResourceUtil.getViewId(BeeOrderListActivity.this, "bee_orderlist_paytype"));
                holder.dateText = (TextView) convertView.findViewById(ResourceUtil.getViewId(BeeOrderListActivity.this, "bee_orderlist_datetime"));
                holder.statusText = (TextView) convertView.findViewById(ResourceUtil.getViewId(BeeOrderListActivity.this, "bee_orderlist_status"));

                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }

            holder.orderText.setText(getString(ResourceUtil.getStringId(context, "tip_order_num")) + orders.get(pos).get("order_id"));
            holder.amountText.setText(getString(ResourceUtil.getStringId(context, "tip_order_amount")) + orders.get(pos).get("amount")
                    + getString(ResourceUtil.getStringId(context, "tip_order_amount_yuan")));

            // pay_time holds seconds, so it is multiplied by 1000 to get the milliseconds a Date
            // needs; for example 1000 becomes 1,000,000. Only month, day, hour and minute are
            // shown, in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String payTime = orders.get(pos).get("pay_time");
            String dateStr = sdf.format(new Date(Long.parseLong(payTime) * 1000));
            holder.dateText.setText(dateStr);
            // Every row shows the success text; the stored rcg_status value is not read here.
            holder.statusText.setText(getString(ResourceUtil.getStringId(context, "tip_recharg_success")));
            holder.payTypeText
                    .setText(getString(ResourceUtil.getStringId(context, "tip_pay_type")) + getPayTypeName(orders.get(pos).get("plat")));

            return convertView;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        BeeSdkLog.d(TAG, "onScroll");
        // First visible position plus visible count equals the row count exactly when the last row
        // is on screen; for example 12 + 8 = 20 with 20 rows.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        BeeSdkLog.d(TAG, "onScrollStateChanged . lastItemIndex == " + lastVisibleIndex);
        // Paging stops once loadedCount reaches the total reported by the first page.
        if (loadedCount >= totalCount) {
            BeeSdkLog.d(TAG, "curCount >= totalCount");
            return;
        }

        // A page is requested only after scrolling comes to rest with the last row visible and no
        // page is still on its way.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.orders.size() && !loading) {
            loadMoreOrders();
        }

    }

    @Override
    public void onWebTaskFinish(int reqCode, String resultData, int errorCode) {
        // 加载更多订单
        if (reqCode == Constants.codePayList) {
            // Cleared before the reply is parsed, so a rejected or unparsable page still lets the
            // next idle scroll at the bottom try again.
            loading = false;
            BeeSdkLog.d(TAG, "get order result = " + resultData);
            try {
                JSONObject retJson = new JSONObject(resultData);
                int ret = retJson.getInt("ret");
                // If showErrorTip returns false for this ret code, handling ends without adding
                // rows.
                if (!BeeCommonUtils.showErrorTip(this, ret)) {
                    return;
                }

                JSONArray ordersJsonArray = retJson.getJSONArray("data");
                BeeSdkLog.d(TAG, "arraylist size == " + ordersJsonArray.length());
                // loadedCount grows by the number of rows received, which drives both the next
                // page number and the stop test in onScrollStateChanged.
                loadedCount += ordersJsonArray.length();
                List<Map<String, String>> orderItems = new ArrayList<Map<String, String>>();
                for (int i = 0; i < ordersJsonArray.length(); i++) {
                    JSONObject obj = ordersJsonArray.getJSONObject(i);
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("order_id", obj.getString("order_id"));
                    item.put("amount", obj.getString("amount"));
                    item.put("pay_time", obj.getLong("pay_time") + "");
                    item.put("rcg_status", obj.getLong("rcg_status") + "");
                    item.put("plat", obj.getString("plat"));
                    orderItems.add(item);
                }

                // Appends to the list the adapter shares and then notifies it, so the new rows
                // appear below the existing ones.
                orders.addAll(orderItems);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                BeeSdkLog.e(TAG, "get more order list error.");
                e.printStackTrace();
            }
        }
    }

}
