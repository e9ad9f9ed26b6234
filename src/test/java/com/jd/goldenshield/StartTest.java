/*
 * Checks where SplashActivity leads (the guide on a first start, main once is_guide_show is set,
 * login when both Wi-Fi and mobile are down) and the layout and tabs of MainActivity. launch()
 * builds the splash and advances the looper by 2500 ms, so the splash's delayed step has run
 * before next(...) looks for the activity it started.
 */
package com.jd.goldenshield;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jd.goldenshield.utils.PrefUtils;
import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, guide, main screen with its four tabs, and the way offline. */
public class StartTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(2500);
    }

    @Test
    public void firstLaunchShowsGuideThenHomeWithBannerAndRoadNotice() throws Exception {
        launch();
        // Pressing start on the guide stores is_guide_show, which is what sends later launches
        // straight to main.
        next(GuideActivity.class).findViewById(R.id.btn_start).performClick();
        assertTrue(PrefUtils.getBoolean(app, "is_guide_show", false));
        final MainActivity main = next(MainActivity.class);
        // The road notice and the banner pages come from backend replies, so both are waited for
        // rather than read at once.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("福山至牟平方向车流量大"));
        XBanner banner = (XBanner) main.findViewById(R.id.banner_1);
        // The banner's first child is its ViewPager; its adapter reaching 3 pages means all banner
        // images were listed.
        waitFor(() -> ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 3);
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        PrefUtils.putBoolean(app, "is_guide_show", true);
        launch();
        next(MainActivity.class);
    }

    @Test
    public void offlineLaunchOpensLogin() {
        PrefUtils.putBoolean(app, "is_guide_show", true);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both network types are set to disconnected; the launch goes to login only when neither
        // is connected.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void screensKeepBelowTheStatusBar() throws Exception {
        statusBar(true);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleFor(10);
            int[] bar = new int[2];
            ((View) main.findViewById(R.id.tv_title).getParent()).getLocationInWindow(bar);
            // The status bar is taken as 24 dp, so the title bar's top sits at round(24 ×
            // density); at density 2.0, for example, that is 48 px.
            assertEquals(Math.round(24 * app.getResources().getDisplayMetrics().density), bar[1]);
        } finally {
            // Turns the status bar back off even if the assertion fails, so later tests in the
            // same run do not inherit the inset.
            statusBar(false);
        }
    }

    @Test
    public void eachTabShowsItsPager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tabs);
        FrameLayout content = (FrameLayout) main.findViewById(R.id.fl_main);
        // The home tab is left out; each of the other three replaces the first child of fl_main
        // with a pager whose title is checked.
        int[] ids = {R.id.rb_activity, R.id.rb_service, R.id.rb_mine};
        String[] titles = {"活动详情", "客服中心", "个人中心"};
        for (int i = 0; i < ids.length; i++) {
            tabs.check(ids[i]);
            // The title is read right after check(), so the swapped-in pager must already be in
            // fl_main when the tab changes.
            TextView title = (TextView) content.getChildAt(0).findViewById(R.id.tv_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
