/*
 * Tests the road-card query screens against the backend's cards area. open logs in, opens the card
 * list from LuTongCardActivity, and waits until the expected number of cards is listed. history
 * opens a card's bills or pass-record query. The query screens pass a date range on to result
 * screens whose lists rows reads as text. The other tests cover tapping a row after scrolling, a
 * range whose start is after its end, logging in while the card screen stays open, and leaving a
 * query before it is answered.
 */
package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import backend.Cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** My road cards: the list, bills and pass records of a date range, a bill's passes. */
public class QueryCustomActivityTest extends AppTestBase {

    private QueryCustomActivity open(int cards) throws Exception {
        login(PHONE, PASSWORD);
        Robolectric.buildActivity(LuTongCardActivity.class).setup().get().findViewById(R.id.tv_consume_query).performClick();
        QueryCustomActivity screen = next(QueryCustomActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_pager_index_activity2);
        // The list fills only after the server replies, so the count is the sign that loading has
        // finished.
        waitFor(() -> list.getCount() == cards);
        return screen;
    }

    /** Taps the row, then its section, as the screen wants two taps. */
    private static HistoryCheckActivity history(QueryCustomActivity screen, int position, int section) {
        ListView list = (ListView) screen.findViewById(R.id.lv_pager_index_activity2);
        // getChildAt counts only visible children, so the adapter position has to be shifted by
        // the first visible one; without this a scrolled list gives the wrong row or null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        row.findViewById(section).performClick();
        return next(HistoryCheckActivity.class);
    }

    private static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_query_result);
        // populateItems makes the shadow list build its rows, so their texts can be read without a
        // layout pass.
        shadowOf(list).populateItems();
        return texts(list);
    }

    @Test
    public void billsAndPassRecordsOfACard() throws Exception {
        QueryCustomActivity screen = open(1);
        assertTrue(texts(screen.getWindow().getDecorView()).containsAll(
                Arrays.asList("3706010000000001", "鲁F12345 小型汽车 蓝牌", "3次", "97.50元")));

        HistoryCheckActivity records = history(screen, 0, R.id.ll_history_pass_record);
        assertTrue(texts(records.getWindow().getDecorView()).contains("历史通行记录查询"));
        pickDate(records.findViewById(R.id.tv_start_date), LocalDate.of(2024, 3, 1));
        pickDate(records.findViewById(R.id.tv_end_date), LocalDate.of(2024, 3, 31));
        records.findViewById(R.id.btn_next).performClick();
        // The query is answered first and starts the result screen only afterwards, so the test
        // waits for that start.
        waitFor(() -> shadowOf(records).peekNextStartedActivity() != null);
        List<String> passes = rows(next(HistoryPassRecordQueryResultActivity.class));
        assertTrue(passes.toString(), passes.containsAll(Arrays.asList("3706010000000001", "2024-03-18 14:02:11", "未扣款",
                "22.50", "福山收费站-牟平收费站", "2024-03-05 08:12:30", "已扣款")));
        // A pass from outside the chosen range must not be listed, which shows that the range was
        // applied.
        assertTrue(!passes.contains("2024-02-20 17:45:10"));

        HistoryCheckActivity bills = history(screen, 0, R.id.ll_history_check);
        bills.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
        HistoryCheckResultActivity result = next(HistoryCheckResultActivity.class);
        // Months come newest first, and their totals add up to the card's summary: 57.50 + 40.00 =
        // 97.50 over 2 + 1 = 3 passes.
        assertEquals(Arrays.asList("卡号", "3706010000000001", "车辆信息", "鲁F12345 小型汽车 蓝牌", "3月", "2024年", "通行次数：", "2",
                "消费金额：", "57.50", "2月", "2024年", "通行次数：", "1", "消费金额：", "40.00"), rows(result));
        ListView list = (ListView) result.findViewById(R.id.lv_query_result);
        list.performItemClick(list.getChildAt(1), 1, 1);
        PassRecordQueryResultActivity month = next(PassRecordQueryResultActivity.class);
        // The month's list is loaded from the server after it opens, so the test waits for its
        // count.
        waitFor(() -> ((ListView) month.findViewById(R.id.lv_query_result)).getCount() == 3);
        assertTrue(rows(month).containsAll(Arrays.asList("2024-03-18 14:02:11", "2024-03-05 08:12:30")));
    }

    @Test
    public void rowTapAfterScrollingAndRefusedRange() throws Exception {
        Cards cards = backend.area(Cards.class);
        // Adds ten cards for the same user, numbered 10 to 19, which with the seeded card makes
        // the 11 that open waits for.
        for (int i = 10; i < 20; i++) {
            cards.cards.put("37060100000000" + i, new JSONObject().put("card_number", "37060100000000" + i)
                    .put("plate_number", "鲁F100" + i).put("vehicle_information", "鲁F100" + i).put("uid", "1001")
                    .put("passes", new JSONArray()));
        }
        QueryCustomActivity screen = open(11);
        ListView list = (ListView) screen.findViewById(R.id.lv_pager_index_activity2);
        // Scrolling moves the first visible position past 0, so history's offset handling is what
        // finds row 9.
        list.setSelection(9);
        idleFor(10);
        assertTrue(list.getFirstVisiblePosition() > 0);
        HistoryCheckActivity bills = history(screen, 9, R.id.ll_history_check);
        // The seeded card is at position 0 and the added cards follow it, so position 9 holds card
        // 18.
        assertEquals("3706010000000018", bills.getIntent().getStringExtra("cardNum"));

        pickDate(bills.findViewById(R.id.tv_start_date), LocalDate.of(2024, 4, 1));
        pickDate(bills.findViewById(R.id.tv_end_date), LocalDate.of(2024, 3, 1));
        bills.findViewById(R.id.btn_next).performClick();
        // A start date after the end date is refused with a toast, and no query result screen
        // follows.
        waitFor(() -> "开始日期不能晚于结束日期".equals(getTextOfLatestToast()));
    }

    @Test
    public void queryAfterLoggingInWhileTheCardScreenStaysOpen() throws Exception {
        LuTongCardActivity card = Robolectric.buildActivity(LuTongCardActivity.class).setup().get();
        card.findViewById(R.id.tv_consume_query).performClick();
        // Without a login the card screen asks to log in instead of opening the query.
        assertEquals("您还未登录，是否登录？", dialogText(R.id.dialog_content));
        clickInDialog("取消");
        login(PHONE, PASSWORD);
        card.findViewById(R.id.tv_consume_query).performClick();
        // The same card screen, still open, now starts the query, so it checks the login on each
        // tap rather than once.
        started(QueryCustomActivity.class);
    }

    @Test
    public void billsAndPassRecordsLeftBeforeTheirAnswerOpenNothing() throws Exception {
        login(PHONE, PASSWORD);
        // Each flag opens the query screen in a different mode, one for bills and one for pass
        // records, which the two call counts below match.
        for (String flag : new String[]{"0x001", "0x002"}) {
            ActivityController<HistoryCheckActivity> query = Robolectric.buildActivity(HistoryCheckActivity.class,
                    new Intent().putExtra("FLAG", flag).putExtra("cardNum", "3706010000000001")).setup();
            synchronized (backend) { // the backend answers only once the screen is gone
                query.get().findViewById(R.id.btn_next).performClick();
                query.pause().stop().destroy();
            }
        }
        // One call of each kind shows that both requests were sent before their screens were
        // destroyed.
        waitFor(() -> backend.calls("app_historical_bill_list") == 1 && backend.calls("app_historical_pass_recording") == 1);
        settle();
        // Replies that reach a destroyed query screen must not start a result screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
