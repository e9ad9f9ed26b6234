/*
 * Tests the my-news screen's expandable list of road-card applications. open logs in, adds one
 * unpaid application of the logged-in user to the backend's card area, and waits until the list
 * has an adapter with one group. The first test expands that group and checks the lines it draws;
 * the second counts data-set refreshes during expansion, which must stay at none.
 */
package com.jd.goldenshield.mine.activity;

import android.database.DataSetObserver;
import android.widget.ExpandableListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.Arrays;

import backend.Cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BaseInfomationActivityTest extends AppTestBase {
    /** Logs in with a road-card application and opens my news; answers its list, loaded. */
    private ExpandableListView open() throws Exception {
        login(PHONE, PASSWORD);
        // The application belongs to user 1001, the one logged in, so it is the single group the
        // list shows.
        backend.area(Cards.class).applications.put("9001", new JSONObject().put("card_id", "9001").put("uid", "1001")
                .put("order_number", "LT9001").put("date", "2026-12-15").put("paid", false)
                .put("vehicle", new JSONObject().put("plate_number", "鲁F12345"))
                .put("personal", new JSONObject().put("name", "张师傅").put("place_id", "1"))
                .put("bank_card", new JSONObject().put("card_num", "6222000011112222")));
        BaseInfomationActivity news = Robolectric.buildActivity(BaseInfomationActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) news.findViewById(R.id.expandable);
        // The adapter stays null until the answer arrives, hence the null check before counting
        // groups.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        return list;
    }

    @Test
    public void myNewsShowsTheRoadCardApplicationWithItsCollection() throws Exception {
        ExpandableListView list = open();
        list.expandGroup(0);
        // Expanding draws the children later, so the test idles before reading their texts.
        idleFor(100);
        // The collection date shown is the application date plus seven days, and place_id 1 is
        // shown by its place name.
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("单号：LT9001  鲁通卡申请已提交",
                "车牌号：鲁F12345", "付款人：张师傅", "支付账号：6222000011112222",
                "领取时间：" + LocalDate.parse("2026-12-15").plusDays(7), "领取地点：芝罘区服务网点")));
    }

    @Test
    public void anOpenGroupIsDrawnWithoutRefreshingTheList() throws Exception {
        ExpandableListView list = open();
        int[] refreshes = {0};
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        list.expandGroup(0);
        idleFor(100);
        assertTrue(texts(list).contains("车牌号：鲁F12345"));
        // Expanding must draw the children without notifying the adapter's observers of a data
        // change.
        assertEquals(0, refreshes[0]);
    }
}
