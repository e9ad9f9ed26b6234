/*
 * Covers vehicle-inspection booking from the site list through a site's screen to the booking form
 * and the user's own bookings. The first test books with a saved vehicle. It checks that the
 * site's current and total counts rise from 1 and 2 to 2 and 3, and that the booking appears as
 * waiting with nobody ahead. The second test fixes one field at a time to prove the form's check
 * order. It then books a date that already has a waiting booking at that site, and is refused a
 * second booking for the same vehicle. The remaining tests cover screens opened without a valid
 * log-in and a site screen destroyed before its replies arrive.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.mine.activity.ReservationActivity;
import com.jd.goldenshield.view.BetterSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import backend.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspection booking: the sites, a site's three tabs, booking with a saved vehicle, my bookings. */
public class InspectionBookingTest extends AppTestBase {

    private static String html(AppointDetailActivity site, int webView) {
        // The HTML last passed to loadData on that WebView, which is how each tab's content is
        // read.
        return shadowOf((WebView) site.findViewById(webView)).getLastLoadData().data;
    }

    @Test
    public void bookASiteWithASavedVehicleAndSeeItCounted() throws Exception {
        login(PHONE, PASSWORD);
        saveVehicle("鲁F12345", "112233");
        final CarAppointmentActivity sites = Robolectric.buildActivity(CarAppointmentActivity.class).setup().get();
        final ListView list = (ListView) sites.findViewById(R.id.lv_pager_index_activity2);
        // The list is ready once its adapter holds all three sites.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(texts(list).contains("烟台市芝罘区机动车检测站"));
        sites.findViewById(R.id.iv_image_view).performClick();
        assertEquals(View.VISIBLE, sites.findViewById(R.id.custom_photo_view).getVisibility());
        // Opens the site at position 1; its counts must read 1 current and 2 in all before the
        // booking.
        list.performItemClick(null, 1, 0);

        AppointDetailActivity site = next(AppointDetailActivity.class);
        TextView now = (TextView) site.findViewById(R.id.tv_now_appoint), all = (TextView) site.findViewById(R.id.tv_all_appoint);
        waitFor(() -> now.getText().toString().equals("1") && all.getText().toString().equals("2")
                && backend.calls("app_appointment_msg") > 0);
        settle(); // the site's details come in a reply of their own
        site.findViewById(R.id.tv_appoint_detail).performClick();
        settle();
        assertTrue(html(site, R.id.wv_appoint_detail).contains("工作时间：8:30-17:00"));
        site.findViewById(R.id.tv_appoint_ability).performClick();
        settle();
        assertTrue(html(site, R.id.wv_appoint_ability).contains("日检测能力300辆"));
        site.findViewById(R.id.tv_appoint_live).performClick();
        settle();
        site.findViewById(R.id.btn_next).performClick();

        ToAppointActivity book = next(ToAppointActivity.class);
        // A saved vehicle is offered in a dialog when the form opens; picking row 0 fills the
        // plate without its province character, plus the id number.
        assertTrue(dialogTexts().contains("鲁F12345"));
        tapDialogRow(0);
        assertEquals("F12345", text(book, R.id.et_auto_number));
        assertEquals("112233", text(book, R.id.et_auto_iden));
        pick((BetterSpinner) book.findViewById(R.id.spinner_auto), "小型汽车");
        ((EditText) book.findViewById(R.id.et_auto_user_name)).setText("张师傅");
        ((EditText) book.findViewById(R.id.et_phone_num)).setText(PHONE);
        book.findViewById(R.id.tv_select_date).performClick();
        // Confirms the date dialog's preselected date.
        clickInDialog("确定");
        book.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // The form closes some time after the success toast, so the clock is advanced 2000 ms
        // before checking.
        idleFor(2000);
        assertTrue(book.isFinishing());

        site = next(AppointDetailActivity.class);
        TextView now2 = (TextView) site.findViewById(R.id.tv_now_appoint), all2 = (TextView) site.findViewById(R.id.tv_all_appoint);
        waitFor(() -> now2.getText().toString().equals("2") && all2.getText().toString().equals("3"));

        ReservationActivity mine = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("状态：待检测"));
        List<String> row = texts(mine.findViewById(R.id.lv_pager_index_activity2));
        assertTrue(row.toString(), row.contains("预约车检中心：烟台市芝罘区机动车检测站"));
        assertTrue(row.toString(), row.contains("前面人数：0"));
    }

    /**
     * Resetting after the wait keeps a later call waiting for the same text from passing on an old
     * toast.
     */
    static void toast(View button, String text) throws Exception {
        button.performClick();
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void bookingChecksItsFieldsThenTheServerItsRules() throws Exception {
        login(PHONE, PASSWORD);
        ToAppointActivity book = Robolectric.buildActivity(ToAppointActivity.class,
                new Intent().putExtra("cid", "1")).setup().get();
        View submit = book.findViewById(R.id.btn_next);
        // Each following step fixes one field, so every toast shows the next check in the form's
        // order.
        toast(submit, "必填内容不能为空");
        ((EditText) book.findViewById(R.id.et_auto_number)).setText("F123");
        ((EditText) book.findViewById(R.id.et_auto_iden)).setText("654321");
        ((EditText) book.findViewById(R.id.et_auto_user_name)).setText("张师傅");
        ((EditText) book.findViewById(R.id.et_phone_num)).setText("1380000");
        toast(submit, "车牌号格式错误");
        ((EditText) book.findViewById(R.id.et_auto_number)).setText("F88888");
        toast(submit, "手机号格式错误");
        ((EditText) book.findViewById(R.id.et_phone_num)).setText(PHONE);
        toast(submit, "请选择车辆类型");
        pick((BetterSpinner) book.findViewById(R.id.spinner_auto), "大型货车");
        toast(submit, "请选择预约日期");
        pickDate(book.findViewById(R.id.tv_select_date), LocalDate.now().minusDays(1));
        toast(submit, "预约日期不能早于今天");
        // The seeded booking at this site on 2026-12-30 is still waiting: this one queues behind it.
        pickDate(book.findViewById(R.id.tv_select_date), LocalDate.of(2026, 12, 30));
        assertEquals("2026年12月30日", text(book, R.id.tv_select_date));
        toast(submit, "预约成功");
        // The same vehicle submitted again while its first booking is unfinished is refused.
        toast(submit, "该车辆已有未完成的预约");
        // The third stored appointment is the new one; the large-truck choice is stored as cartype
        // "4".
        assertEquals("4", backend.area(Services.class).appointments.get(2).getString("cartype"));

        ReservationActivity mine = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        // One booking waits ahead of this one, so the queue shows one person before it.
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("前面人数：1"));
        assertTrue(texts(mine.getWindow().getDecorView()).contains("预计：2026-12-30 08:45"));
    }

    @Test
    public void withoutAValidLogInTheSitesShowButBookingAsksForALogIn() throws Exception {
        CarAppointmentActivity sites = Robolectric.buildActivity(CarAppointmentActivity.class).setup().get();
        ListView list = (ListView) sites.findViewById(R.id.lv_pager_index_activity2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 2, 0);
        AppointDetailActivity site = next(AppointDetailActivity.class);
        // Site 3 has no bookings, so its total reads 0; without a log-in, booking only prompts to
        // log in.
        waitFor(() -> text(site, R.id.tv_all_appoint).equals("0"));
        site.findViewById(R.id.btn_next).performClick();
        assertTrue(dialogTexts().contains("您还未登录，是否登录？"));

        login(PHONE, PASSWORD);
        // Replacing the token on the server makes the bookings request fail with an invalid-token
        // toast.
        backend.store.users.get("1001").put("token", "logged-in-elsewhere");
        Robolectric.buildActivity(ReservationActivity.class).setup();
        waitFor(() -> "Token 失效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLogInAfterThePromptLetsTheSameSiteBook() throws Exception {
        AppointDetailActivity site = Robolectric.buildActivity(AppointDetailActivity.class,
                new Intent().putExtra("cid", "1")).setup().get();
        site.findViewById(R.id.btn_next).performClick();
        // Taking the prompt's right button and then logging in lets the same screen start the
        // booking form with cid 1.
        dialog().findViewById(R.id.dialog_right).performClick();
        login(PHONE, PASSWORD);
        site.findViewById(R.id.btn_next).performClick();
        assertEquals("1", started(ToAppointActivity.class).getStringExtra("cid"));
    }

    @Test
    public void aSiteClosedBeforeItsCountsAnswerIsLeftQuietly() throws Exception {
        synchronized (backend) { // the backend answers only once the screen is gone: it knows no site 9
            Robolectric.buildActivity(AppointDetailActivity.class, new Intent().putExtra("cid", "9"))
                    .setup().pause().stop().destroy();
        }
        // Both count requests are answered after the screen is destroyed; settling then shows that
        // no toast came of them.
        waitFor(() -> backend.calls("app_appointment_situation") == 2);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
