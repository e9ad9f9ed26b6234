/*
 * Exercises the home tab of MainActivity under Robolectric: the rotating road notices and their
 * full list in ActivityNews, the XBanner slides, and the service tiles. Tests change the backend's
 * seeded home data or stop the backend before building the activity, then wait for the
 * asynchronous loads. Tile and slide taps are checked through the next started activity, or
 * through the dialog shown in its place. How a tap is handled depends on the login state and on
 * preferences: login() switches users between steps, and PrefUtils writes set the account flags
 * the tiles read.
 */
package com.jd.goldenshield.base.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.home.activity.AutoInsuranceActivity;
import com.jd.goldenshield.home.activity.BindingAccountActivity;
import com.jd.goldenshield.home.activity.CarAppointmentActivity;
import com.jd.goldenshield.home.activity.ChooseGasStationActivity;
import com.jd.goldenshield.home.activity.LuTongCardActivity;
import com.jd.goldenshield.home.activity.PersonRechargeActivity;
import com.jd.goldenshield.home.activity.SearchRuleActivity;
import com.jd.goldenshield.home.activity.SqjyActivity;
import com.jd.goldenshield.home.activity.StationCodeActivity;
import com.jd.goldenshield.home.activity.ZhbdActivity;
import com.jd.goldenshield.utils.PrefUtils;
import com.stx.xhb.xbanner.XBanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import backend.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: road notices, the banner and the tiles. */
public class HomePagerTest extends AppTestBase {
    /**
     * The application's shadow records started activities and services. It is also the context for
     * the PrefUtils writes that change how taps are handled.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps a tile that must not open anything but the dialog with the content. */
    private Dialog dialogOn(Activity main, int tile, String content) {
        main.findViewById(tile).performClick();
        // A tap that shows a dialog must not also start an activity, so the next started activity
        // has to be null.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(dialog().isShowing());
        assertEquals(content, dialogText(R.id.dialog_content));
        return dialog();
    }

    private static ImageView slide(MainActivity main, int position) {
        // XBanner's first child is its ViewPager. After a jump without animation and an idle, the
        // current page is the child whose left edge equals the pager's scroll offset, since the
        // pager's child order need not match page positions.
        ViewPager pager = (ViewPager) ((XBanner) main.findViewById(R.id.banner_1)).getChildAt(0);
        pager.setCurrentItem(position, false);
        idleFor(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no slide " + position);
    }

    private MainActivity bannerShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((XBanner) main.findViewById(R.id.banner_1)).getChildAt(0);
        // The other banner tests index slides 0 to 2, so they wait until the adapter reports
        // exactly three pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        return main;
    }

    @Test
    public void roadNoticesRotateAndOpenTheFullListRefreshedOnResume() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first wait sees the ticker's first state. The second wait sees it shifted by one
        // notice, with the top line now holding what was the second line.
        waitFor(() -> text(main, R.id.tv_road_area).equals("福山至牟平方向车流量大"));
        assertEquals("拥挤", text(main, R.id.tongzhi_tv));
        assertEquals("2026-12-15 08:30", text(main, R.id.tongzhi_tv_time));
        assertEquals("南大街路口施工，请绕行", text(main, R.id.tv_road_area2));
        waitFor(() -> text(main, R.id.tv_road_area).equals("南大街路口施工，请绕行"));
        assertEquals("全线通行正常", text(main, R.id.tv_road_area2));
        assertEquals("畅通", text(main, R.id.tongzhi_tv2));

        main.findViewById(R.id.rl_pager).performClick();
        // started() returns the intent the click launched, and building ActivityNews from that
        // intent runs it as the app would.
        ActivityController<ActivityNews> news = Robolectric.buildActivity(ActivityNews.class, started(ActivityNews.class)).setup();
        ListView list = (ListView) news.get().findViewById(R.id.listview_pager);
        waitFor(() -> texts(list).contains("G18荣乌高速") && texts(list).contains("缓行"));
        assertEquals(3, list.getAdapter().getCount());
        backend.area(Home.class).seed.getJSONArray("road").put(new JSONObject().put("road_area", "G204")
                .put("road_msg", "事故处理中").put("road_state", "1").put("road_time", "2026-12-15 10:00"));
        // The new seed entry shows up only because pausing and resuming makes the list fetch the
        // notices again.
        news.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The fourth row is scrolled into view so that its texts are laid out and found by
        // texts().
        list.setSelection(3);
        waitFor(() -> texts(list).contains("事故处理中") && texts(list).contains("拥堵"));
    }

    @Test
    public void aRoadNoticeLackingAFieldLeavesTheListToTheOthers() throws Exception {
        // This entry lacks road_state and road_time, and the list still counts three, so the
        // incomplete entry is dropped while the others stay.
        backend.area(Home.class).seed.getJSONArray("road").put(new JSONObject().put("road_area", "G204")
                .put("road_msg", "事故处理中"));
        ListView list = (ListView) Robolectric.buildActivity(ActivityNews.class).setup().get().findViewById(R.id.listview_pager);
        waitFor(() -> texts(list).contains("G18荣乌高速"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void theRoadTickerEndsWithItsScreen() throws Exception {
        // A snapshot taken first means only the timer thread started by this activity remains
        // after the removeAll below.
        Set<Thread> before = timers();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> text(main.get(), R.id.tv_road_area).equals("福山至牟平方向车流量大"));
        Set<Thread> ticker = timers();
        ticker.removeAll(before);
        assertEquals(1, ticker.size());
        // Destroying the activity must cancel its timer, which ends the thread the ticker ran on.
        main.pause().stop().destroy();
        waitFor(() -> !ticker.iterator().next().isAlive());
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timers() {
        // java.util.Timer names its threads "Timer-" followed by a number unless a name is given,
        // so threads are picked by that prefix.
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void emptyListsShowNoDataAndThePlaceholderImage() throws Exception {
        // With no road notices and no carousel entries, every notice line shows the no-data text,
        // the placeholder image shows and the banner gets no adapter.
        backend.area(Home.class).seed.put("road", new JSONArray()).put("carousel", new JSONArray());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.tv_road_area).equals("暂无数据"));
        assertEquals("暂无数据", text(main, R.id.tongzhi_tv));
        assertEquals("暂无数据", text(main, R.id.tv_road_area2));
        assertEquals("暂无数据", text(main, R.id.tongzhi_tv2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv).getVisibility());
        assertNull(((ViewPager) ((XBanner) main.findViewById(R.id.banner_1)).getChildAt(0)).getAdapter());
    }

    @Test
    public void unreachableServerToastsForRoadNoticesAndActivities() throws Exception {
        // With the backend stopped, the road notice request and the activity request each fail and
        // show their own toast.
        backend.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.showedToast("获取道路信息失败") && ShadowToast.showedToast("访问出错"));
    }

    @Test
    public void bannerSlidesLoadAndOpenByPosition() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = bannerShown();
        // Slides 0 and 2 open the gas station picker and slide 1 opens SqjyActivity, paired with
        // the slides by index.
        Class<?>[] screens = {ChooseGasStationActivity.class, SqjyActivity.class, ChooseGasStationActivity.class};
        for (int i = 0; i < 3; i++) {
            ImageView slide = slide(main, i);
            waitFor(() -> slide.getDrawable() != null);
            slide.performClick();
            started(screens[i]);
        }
        // The placeholder image hides once the banner has slides.
        assertEquals(View.GONE, main.findViewById(R.id.iv).getVisibility());
    }

    @Test
    public void bannerNeedsLoginThenARefuelAccount() throws Exception {
        MainActivity main = bannerShown();
        slide(main, 0).performClick();
        assertEquals("您还未登录，是否登录？", dialogText(R.id.dialog_content));
        // Confirming the login prompt opens LoginActivity and finishes the main screen, so a new
        // main screen is built after the next login.
        dialog().findViewById(R.id.dialog_left).performClick();
        started(LoginActivity.class);
        assertTrue(main.isFinishing());

        login("13800000002", PASSWORD); // no accounts bound
        main = bannerShown();
        slide(main, 0).performClick();
        started(ZhbdActivity.class);

        login(PHONE, PASSWORD);
        // A stored appoint_id sends the refuel slide straight to StationCodeActivity, which
        // receives from = 1.
        PrefUtils.putString(app, "appoint_id", "7"); // a refuelling code not yet used
        slide(main, 1).performClick();
        assertEquals(1, started(StationCodeActivity.class).getIntExtra("from", 0));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tiles and the screens they must open are paired by index.
        int[] tiles = {R.id.charge, R.id.jyzx, R.id.refuel, R.id.index_home_card, R.id.search_break_rules,
                R.id.auto_insurance, R.id.car_appointment};
        Class<?>[] screens = {PersonRechargeActivity.class, ChooseGasStationActivity.class, SqjyActivity.class,
                LuTongCardActivity.class, SearchRuleActivity.class, AutoInsuranceActivity.class, CarAppointmentActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            started(screens[i]);
        }
    }

    @Test
    public void tilesCheckLoginThenBindings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged out, the three account tiles only ask for login, while the appointment tile opens
        // without one.
        for (int tile : new int[]{R.id.charge, R.id.jyzx, R.id.refuel}) {
            dialogOn(main, tile, "您还未登录，是否登录？").dismiss();
        }
        main.findViewById(R.id.car_appointment).performClick();
        started(CarAppointmentActivity.class);

        login("13800000002", PASSWORD); // no accounts bound
        // With no management account bound, the charge tile asks to bind one and its right button
        // opens BindingAccountActivity. The other two tiles go straight to ZhbdActivity.
        dialogOn(main, R.id.charge, "您还未绑定管理中心账户,是否现在去绑定？").findViewById(R.id.dialog_right).performClick();
        started(BindingAccountActivity.class);
        main.findViewById(R.id.jyzx).performClick();
        started(ZhbdActivity.class);
        main.findViewById(R.id.refuel).performClick();
        started(ZhbdActivity.class);

        login(PHONE, PASSWORD);
        // With isCompany set to false, the charge tile shows only the dialog with the text built
        // from Constants.managerUrl.
        PrefUtils.putBoolean(app, "isCompany", false); // a personal management account
        dialogOn(main, R.id.charge, "企业账户请通过电脑浏览器登陆加油管理中心进行充值。加油管理中心：\n" + Constants.managerUrl);
        PrefUtils.putString(app, "appoint_id", "7");
        main.findViewById(R.id.refuel).performClick();
        assertEquals(1, started(StationCodeActivity.class).getIntExtra("from", 0));
    }
}
