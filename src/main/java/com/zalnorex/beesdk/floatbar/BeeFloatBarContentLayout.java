/*
 * Builds the expandable menu panel shown next to the floating icon: a rounded root of fixed width
 * and bar height holds an inflated content view with logout, security and customer service
 * entries. The constructor measures the content at its natural size into contentWidth and
 * contentHeight, which callers read, and measureContent repeats that after the entries change.
 * alignLeft and alignRight mirror the margins depending on which side the panel opens, and
 * setMeanVisibility chooses which entries appear. Each click routes to the platform or transit
 * singleton before the shared window manager hides the panel.
 */
package com.zalnorex.beesdk.floatbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnorex.beesdk.activities.BeeServiceCenterActivity;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.platform.BeeSdkBaseTransit;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.DensityUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;
import com.zalnorex.beesdk.widgets.CommonDialog2;
import com.zalnorex.beesdk.widgets.RoundedDrawable;

import java.util.ArrayList;
import java.util.List;

public class BeeFloatBarContentLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so each newly built panel replaces the manager reference held for all instances.
     */
    private static BeeFloatBarWindowManager sharedHandler;
    private LayoutInflater inflater;
    private List<Integer> meanTypes;
    private BeeHorizontalListView listView;
    private LinearLayout logoutLayout,securityLayout,servicesLayout;

    private Activity activity;
    private LinearLayout contentView, rootLayout,animationLayout,marginLayout;
    private LinearLayout.LayoutParams animationParams,marginParams;
    private FloatBarListener visibilityListener;
    private int leftMarginBase = 0;
    int baseOffset=0;

    public int contentHeight;
    public int contentWidth;
    public BeeFloatBarContentLayout(Activity context, int contentShownWidth, int barHeight,int width) {
        super(context);
        this.activity = context;
        inflater = LayoutInflater.from(context);
        sharedHandler = BeeFloatBarWindowManager.getInstance(context);

        rootLayout = createRoot(context, contentShownWidth, barHeight);

        contentView = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(activity,"bee_float_content_layout"), null);

        animationLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context,"float_animation_layout"));
        marginLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context,"float_margin_layout"));
        animationParams = (LinearLayout.LayoutParams) animationLayout.getLayoutParams();
        marginParams = (LinearLayout.LayoutParams) marginLayout.getLayoutParams();
        // The layout's declared left margin, kept as the inset that alignLeft and alignRight move
        // between the two sides.
        leftMarginBase = animationParams.leftMargin;

        rootLayout.addView(contentView);
        // UNSPECIFIED specs measure the content at its natural size, before it is attached to a
        // window, so callers know its full extent.
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();
        contentWidth =  contentView.getMeasuredWidth();

        LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Set after measuring, so contentHeight keeps the natural height while the content is laid
        // out at the bar's height.
        lp.height = barHeight;

        this.addView(rootLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));

        bindViews();
    }

    private LinearLayout createRoot(Context context, int width, int height) {

        int border = 0;
        int bgColor = 0xEFEEEE;
        LinearLayout rv = new LinearLayout(context);
        // The corner radius is half the height, which gives fully rounded ends; for a 100 px bar
        // the radius is 50.
        RoundedDrawable drawable = new RoundedDrawable(context, bgColor, height / 2, 3 * baseOffset / 600);
        rv.setBackground(drawable);

        LayoutParams lp = new LayoutParams(width,
                height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        rv.setPadding(border, border, border, border);
        rv.setLayoutParams(lp);

        return rv;
    }

    private void bindViews() {
        logoutLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity,"bee_float_logout_layout"));
        securityLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity,"bee_float_security_layout"));
        servicesLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity,"bee_float_services_layout"));

        logoutLayout.setOnClickListener(this);
        securityLayout.setOnClickListener(this);
        servicesLayout.setOnClickListener(this);
    }

    public void alignLeft() {
        // Opening to the left, the animated part keeps its base inset on the left and the inner
        // margin is 5 dp left and 10 dp right; alignRight sets the mirror image.
        animationParams.leftMargin = leftMarginBase;
        animationParams.rightMargin = 0;
        animationLayout.setLayoutParams(animationParams);

        marginParams.leftMargin = DensityUtils.dp2px(activity, 5);
        marginParams.rightMargin = DensityUtils.dp2px(activity, 10);
        marginLayout.setLayoutParams(marginParams);
    }

    public void updateActivity(Activity a){
        // The stored activity is replaced only once it is finishing or destroyed; a live one is
        // kept even when a different activity is passed.
        if(this.activity.isFinishing() || this.activity.isDestroyed())
           this.activity = a;
    }

    public void alignRight() {
        animationParams.rightMargin = leftMarginBase;
        animationParams.leftMargin = 0;
        animationLayout.setLayoutParams(animationParams);

        marginParams.leftMargin = DensityUtils.dp2px(activity, 10);
        marginParams.rightMargin = DensityUtils.dp2px(activity, 5);
        marginLayout.setLayoutParams(marginParams);
    }

    public void measureContent(){
        // Call this after entry visibility changes so that contentWidth and contentHeight reflect
        // the entries now shown.
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();
        contentWidth =  contentView.getMeasuredWidth();
    }

    public List<MeanItem> getData(){
        // Always returns the same three items, types 0 to 2 with their keys and localized labels,
        // whichever entries are currently visible.
        List<MeanItem> list = new ArrayList<MeanItem>();

        //log out
            MeanItem logout = new MeanItem();
            logout.setType(0);
            logout.setKey("float_logout");
            logout.setLabel(this.activity.getString(ResourceUtil.getStringId(activity, "tip_mean_logout")));
            list.add(logout);

        //security
            MeanItem security = new MeanItem();
            security.setType(1);
            security.setKey("security");
            security.setLabel(this.activity.getString(ResourceUtil.getStringId(activity, "tip_mean_security")));
            list.add(security);

        //service
        MeanItem service = new MeanItem();
        service.setType(2);
        service.setKey("service");
        service.setLabel(this.activity.getString(ResourceUtil.getStringId(activity, "tip_mean_service")));
        list.add(service);
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(activity,"bee_float_logout_layout")) {
            // Logout and security need the stored login flag; without it a toast is shown, and the
            // early return leaves the panel open.
            if(!BeeCommonUtils.getSharedBoolean(this.activity, BeeCommonUtils.loginStatusKey)) {
                BeeCommonUtils.showToast(this.activity, this.activity.getString(ResourceUtil.getStringId(this.activity, "tip_mean_content_login")));
                return;
            }

            new CommonDialog2(activity,
                    activity.getString(ResourceUtil.getStringId(activity, "tip_mean_content_logout")),
                    activity.getString(ResourceUtil.getStringId(activity, "tip_mean_content_logout_confirm")), new CommonDialog2.DialogCallback() {
                @Override
                public void confirm() {
                    // Logout happens only on confirm; the cancel callback takes no action.
                    BeeSdkBaseTransit.getInstance().logout(activity);
                }

                @Override
                public void cancel() {

                }
            }).show();

        } else if (v.getId() == ResourceUtil.getViewId(activity,"bee_float_security_layout")) {
            if(!BeeCommonUtils.getSharedBoolean(this.activity, BeeCommonUtils.loginStatusKey)) {
                BeeCommonUtils.showToast(this.activity, this.activity.getString(ResourceUtil.getStringId(this.activity, "tip_mean_content_login")));
                return;
            }
            BeeSdkBasePlatform.getInstance().bindings(this.activity);
        } else if (v.getId() == ResourceUtil.getViewId(activity,"bee_float_services_layout")){
            Intent i = new Intent(this.activity, BeeServiceCenterActivity.class);
            this.activity.startActivity(i);
        }
        // Reached after every handled click, and also for a view id that matches none of the three
        // entries.
        sharedHandler.hideFloatContent();
    }

    @Override
    public void scrollTo(int row, int px) {
        super.scrollTo(row, px);
    }

    public void setMeanVisibility(List<Integer> list) {

        // A list with fewer than two entries is ignored, leaving the previous visibility
        // unchanged.
        if(list.size() < 2)
            return;
        this.meanTypes = list;
        // All entries are hidden first, then each entry whose type appears in the list is shown;
        // duplicates and unknown types have no further effect.
        logoutLayout.setVisibility(GONE);
        securityLayout.setVisibility(GONE);
        servicesLayout.setVisibility(GONE);

        for(int i=0;i<meanTypes.size();i++){
            if(meanTypes.get(i)== BeeSdkBaseTransit.BEESDK_MEAN_LOGOUT){
                logoutLayout.setVisibility(VISIBLE);
            }else if(meanTypes.get(i)== BeeSdkBaseTransit.BEESDK_MEAN_SECURITY){
                securityLayout.setVisibility(VISIBLE);
            }else if(meanTypes.get(i)== BeeSdkBaseTransit.BEESDK_MEAN_CUSTOMER_SERVICE){
                servicesLayout.setVisibility(VISIBLE);
            }
        }

        // Example: [LOGOUT, CUSTOMER_SERVICE] shows logout and services, hides security, and sets
        // the separator inside the security entry to visible.
        boolean showCS = false;
        for(int i=0;i<meanTypes.size();i++){
            if(meanTypes.get(i)== BeeSdkBaseTransit.BEESDK_MEAN_CUSTOMER_SERVICE){
                showCS = true;
                break;
            }
        }
        ImageView securitySplit = securityLayout.findViewById(ResourceUtil.getViewId(activity,"float_security_split"));
        securitySplit.setVisibility(showCS ? VISIBLE : GONE);

    }

    @Override
    public void startAnimation(Animation animation) {
        // Animations run on the rounded root, so this outer layout itself stays still.
        rootLayout.startAnimation(animation);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Only GONE and VISIBLE notify the listener; INVISIBLE changes visibility without a
        // callback.
        if(visibilityListener != null){
            if(visibility == View.GONE)
                this.visibilityListener.onHidden();
            else if(visibility == View.VISIBLE)
                this.visibilityListener.onShown();
        }
    }

    /**
     * Notified from setVisibility when the panel becomes visible or gone.
     */
    public interface FloatBarListener{
        void onShown();
        void onHidden();
    }
}
