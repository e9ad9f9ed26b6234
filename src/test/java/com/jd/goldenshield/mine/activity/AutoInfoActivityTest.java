/*
 * Tests the my-vehicles screen opened from the profile: the server's list and its copy in the
 * local database, adding through the province popup, the type spinner and the plate fields, and
 * deleting a row through its second child view. plates reads back what the backend stores for the
 * user, so every step is also checked on the server side. The second test adds before the list has
 * arrived, then hits the local plate checks, a duplicate plate and a stale token.
 */
package com.jd.goldenshield.mine.activity;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.view.BetterSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.Vehicles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** My vehicles: the list and its local copy, adding with the plate rule, swipe-delete. */
public class AutoInfoActivityTest extends AppTestBase {

    /**
     * Each entry reads "plate type_id", for example "鲁F12345 1".
     */
    private List<String> plates(JSONObject user) throws Exception {
        List<String> plates = new ArrayList<>();
        for (JSONObject vehicle : backend.area(Vehicles.class).of(user)) {
            plates.add(vehicle.getString("plate_number") + " " + vehicle.getString("type_id"));
        }
        return plates;
    }

    /** Opens the vehicles from the profile of the logged-in user. */
    private static AutoInfoActivity open() {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.tv_my_auto).performClick();
        return next(AutoInfoActivity.class);
    }

    private void add(AutoInfoActivity screen, String number, String last) {
        // The typed-in field has the focus, whose window the add button's tap reads (Robolectric's
        // activity reports the focus only as set here).
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.et_auto_number));
        ((EditText) screen.findViewById(R.id.et_auto_number)).setText(number);
        ((EditText) screen.findViewById(R.id.et_auto_last)).setText(last);
        screen.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void listsAddsAndDeletesVehicles() throws Exception {
        login(PHONE, PASSWORD);
        AutoInfoActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.scroll_list);
        // The seeded user has two vehicles; the local table is read only after they are listed,
        // and it keeps each plate with its identification digits rather than the type id.
        waitFor(() -> list.getCount() == 2);
        List<String> local = new ArrayList<>();
        for (AutoInfoBean bean : DatabaseHelper.getHelper(screen).getAutoInfoBeanDao().queryForAll()) {
            local.add(bean.autoNumber + " " + bean.autoIndent);
        }
        assertEquals("[鲁F12345 123456, 鲁F67890 654321]", local.toString());

        pickInPopup(screen.findViewById(R.id.tv_auto_province), "京");
        pick((BetterSpinner) screen.findViewById(R.id.spinner_auto), "小型货车");
        // 京 from the popup plus A88888 gives plate 京A88888, and 小型货车 is stored as type_id 3, the
        // same as the second seeded vehicle.
        add(screen, "A88888", "778899");
        waitFor(() -> "上传成功".equals(getTextOfLatestToast()));
        JSONObject user = backend.store.userByPhone(PHONE);
        assertEquals("[鲁F12345 1, 鲁F67890 3, 京A88888 3]", plates(user).toString());

        // The new row is deleted by the vehicle_id the server gave it.
        shadowOf(list).populateItems();
        ((ViewGroup) list.getChildAt(2)).getChildAt(1).performClick();
        waitFor(() -> "删除成功".equals(getTextOfLatestToast()));
        assertEquals("[鲁F12345 1, 鲁F67890 3]", plates(user).toString());
        // Both the server and the shown list have dropped the new row.
        assertEquals(2, list.getCount());
    }

    @Test
    public void addBeforeTheListThePlateRuleRefusalsAndAnExpiredToken() throws Exception {
        login(PHONE, PASSWORD);
        AutoInfoActivity screen;
        synchronized (backend) { // the backend answers nothing meanwhile: the add is pressed before the list arrives
            screen = open();
            add(screen, "F55555", "555555");
        }
        ListView list = (ListView) screen.findViewById(R.id.scroll_list);
        // All three must hold: the add's toast, exactly one list request, and at least the three
        // rows.
        waitFor(() -> "上传成功".equals(getTextOfLatestToast()) && backend.calls("app_get_vehicle") == 1 && list.getCount() >= 3);
        JSONObject user = backend.store.userByPhone(PHONE);
        // With no province picked, the plate gets 鲁, and the untouched spinner stores type_id 1:
        // F55555 becomes 鲁F55555 1.
        assertEquals("[鲁F12345 1, 鲁F67890 3, 鲁F55555 1]", plates(user).toString());

        // Four digits after the letter are refused locally.
        add(screen, "F5555", "555555");
        assertEquals("车牌信息错误", getTextOfLatestToast());
        // An empty identification field is refused locally, even though the plate itself is well
        // formed.
        add(screen, "F55556", "");
        assertEquals("车牌号或车辆识后位不能为空哦", getTextOfLatestToast());
        int rows = list.getCount();
        // A plate already on the account is refused by the server, and the row count stays the
        // same.
        add(screen, "F12345", "999999");
        waitFor(() -> "该车辆已添加".equals(getTextOfLatestToast()));
        assertEquals(rows, list.getCount());

        // Logged in again elsewhere: this session's token is stale.
        user.put("token", "other");
        shadowOf(list).populateItems();
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // Deleting with the stale token fails on the server, so all three vehicles remain stored.
        waitFor(() -> "Token 失效".equals(getTextOfLatestToast()));
        assertEquals(3, plates(user).size());
    }
}
