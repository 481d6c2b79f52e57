/*
 * Builds the home screen's eight shortcut items inside a FlowLayout and wires each one to a route.
 * populate inflates one item per title with the icon at the same index, sized four to a row and
 * two rows high, then attaches click handlers by child position. Every navigation passes the same
 * RouteAuthCallback, and three items open web pages built from the base URL supplied by
 * IAppService. Titles, icons and the child indices in bindClicks all depend on one shared order.
 */
package com.dallavan.hlwyy.pub.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.RouteAuthCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeMenu {
    private Context context;
    /**
     * Eight icons read by the title index in populate, so this array and titles must keep the same
     * length and order.
     */
    private int[] iconResIds = {
            R.mipmap.app_icon_intelligent, R.mipmap.app_icon_sign,
            R.mipmap.app_icon_queue, R.mipmap.app_icon_report,
            R.mipmap.app_icon_cost, R.mipmap.app_icon_news,
            R.mipmap.app_icon_price, R.mipmap.app_icon_yyjs
    };
    private List<String> titles = new ArrayList<>();
    private NavigationCallback interceptor;

    public HomeMenu(Context context) {
        this.context = context;
        // One callback instance shared by every navigation from this menu.
        interceptor = new RouteAuthCallback();
        initTitles();
    }

    private void initTitles() {
        // The order here fixes each item's position, and with it which route a click opens.
        titles.add(ResourceUtils.getString(R.string.app_intelligent));
        titles.add(ResourceUtils.getString(R.string.app_sign));
        titles.add(ResourceUtils.getString(R.string.app_queue));
        titles.add(ResourceUtils.getString(R.string.app_report));
        titles.add(ResourceUtils.getString(R.string.app_cost));
        titles.add(ResourceUtils.getString(R.string.app_news));
        titles.add(ResourceUtils.getString(R.string.app_price));
        titles.add(ResourceUtils.getString(R.string.app_hosp_introduce));
    }

    public void populate(FlowLayout container) {
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            int iconResId = iconResIds[i];
            container.addView(createItemView(title, iconResId));
        }

        // Clicks are bound only after all eight children exist, because bindClicks looks them up
        // by index.
        bindClicks(container);
    }

    private View createItemView(String title, int iconResId) {
        // Inflated with no parent, so the root's XML layout params are dropped and set by hand
        // below.
        View v = LayoutInflater.from(context).inflate(R.layout.app_layout_home, null);

        // Width is the screen width minus dp_30, split four ways; height is dp_200 split in two.
        // For example, on a 1080px screen where dp_30 is 90px, each item is 990 / 4 = 247px wide
        // after integer division.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() - context.getResources().getDimension(R.dimen.dp_30));
        int screenHeight = (int) (context.getResources().getDimension(R.dimen.dp_200));

        // four items per row, two rows
        ViewGroup.MarginLayoutParams lps = new ViewGroup.MarginLayoutParams(screenWidth / 4, screenHeight / 2);
        v.setLayoutParams(lps);

        ((TextView) v.findViewById(R.id.title_tv)).setText(title);
        ((ImageView) v.findViewById(R.id.icon_iv)).setImageResource(iconResId);

        return v;
    }

    private void bindClicks(FlowLayout container) {
        // Indices assume the container held no views before populate, so child 0 is the first
        // title.
        RxViewUtils.throttledClicks(container.getChildAt(0), v -> ARouter.getInstance()
                .build("/intelligent/IntelligentPatientInfoActivity")
                .navigation(context, interceptor));
        RxViewUtils.throttledClicks(container.getChildAt(1), v -> ARouter.getInstance()
                .build("/sign/SignHomeActivity")
                .navigation(context, interceptor));
        RxViewUtils.throttledClicks(container.getChildAt(2), v -> ARouter.getInstance()
                .build("/queue/TwoTabQueueActivity")
                .navigation(context, interceptor));
        RxViewUtils.throttledClicks(container.getChildAt(3), v -> ARouter.getInstance()
                .build("/report/ReportHomeActivity")
                .withInt("source",1)
                .navigation(context, interceptor));
        RxViewUtils.throttledClicks(container.getChildAt(4), v -> ARouter.getInstance()
                .build("/mzfy/MzfyHomeActivity")
                .navigation(context, interceptor));
        // Indices 5 to 7 are bound out of order: 7 opens the hospital introduction, 6 prices and 5
        // news, each as a path appended to the base URL.
        RxViewUtils.throttledClicks(container.getChildAt(7), v -> ARouter.getInstance()
                .build("/hosp/HospIntroduceActivity")
                .withString("title", "")
                .withString("url", ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/#/about?fromapp=1")
                .navigation(context, interceptor));
        RxViewUtils.throttledClicks(container.getChildAt(6), v -> ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "")
                .withString("url", ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/#/about/price")
                .navigation(context, interceptor));
        RxViewUtils.throttledClicks(container.getChildAt(5), v -> ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "")
                .withString("url", ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/#/about/news")
                .navigation(context, interceptor));
    }
}
