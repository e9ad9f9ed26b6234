package com.jd.goldenshield.home.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.mine.activity.ReservationActivity;
import com.jd.goldenshield.view.BetterSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspection booking: the sites, a site's three tabs, booking with a saved vehicle, my bookings. */
public class InspectionBookingTest extends AppTestBase {

    /** Picks the item from the drop-down as a user does. */
    static void pick(BetterSpinner spinner, int position) throws Exception {
        spinner.performClick();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(spinner)).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks the dialog's view whose text is given (a list row or a button). */
    static void clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String html(AppointDetailActivity site, int webView) {
        return shadowOf((WebView) site.findViewById(webView)).getLastLoadData().data;
    }

    @Test
    public void bookASiteWithASavedVehicleAndSeeItCounted() throws Exception {
        login(PHONE, PASSWORD);
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getAutoInfoBeanDao()
                .create(new AutoInfoBean("鲁F12345", "112233"));
        final CarAppointmentActivity sites = Robolectric.buildActivity(CarAppointmentActivity.class).setup().get();
        final ListView list = (ListView) sites.findViewById(R.id.lv_pager_index_activity2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(texts(list).contains("烟台市芝罘区机动车检测站"));
        sites.findViewById(R.id.iv_image_view).performClick();
        assertEquals(View.VISIBLE, sites.findViewById(R.id.custom_photo_view).getVisibility());
        list.performItemClick(null, 1, 0);

        AppointDetailActivity site = next(AppointDetailActivity.class);
        TextView now = (TextView) site.findViewById(R.id.tv_now_appoint), all = (TextView) site.findViewById(R.id.tv_all_appoint);
        waitFor(() -> now.getText().toString().equals("1") && all.getText().toString().equals("2"));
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
        ListView vehicles = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts(vehicles).contains("鲁F12345"));
        vehicles.performItemClick(null, 0, 0);
        assertEquals("F12345", ((EditText) book.findViewById(R.id.et_auto_number)).getText().toString());
        assertEquals("112233", ((EditText) book.findViewById(R.id.et_auto_iden)).getText().toString());
        pick((BetterSpinner) book.findViewById(R.id.spinner_auto), 0);
        ((EditText) book.findViewById(R.id.et_auto_user_name)).setText("张师傅");
        ((EditText) book.findViewById(R.id.et_phone_num)).setText(PHONE);
        book.findViewById(R.id.tv_select_date).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        book.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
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
}
