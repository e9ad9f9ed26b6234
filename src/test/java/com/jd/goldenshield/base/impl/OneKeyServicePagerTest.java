/*
 * Checks the service tab: each of the three rows opens OneKeyDetail with its own title and
 * question text, and the dial row starts an ACTION_DIAL intent for the service number. When no
 * activity can take that intent, the number is shown in a toast instead.
 */
package com.jd.goldenshield.base.impl;

import android.content.Intent;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.home.activity.OneKeyDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab: three help pages and the service number. */
public class OneKeyServicePagerTest extends AppTestBase {

    @Test
    public void rowsOpenTheirHelpAndTheNumberIsDialled() {
        MainActivity main = mainOn(R.id.rb_service);
        int[] rows = {R.id.ll_service1, R.id.ll_service2, R.id.ll_service3};
        String[] titles = {"银行卡问题", "高速路问题", "加油问题"};
        String[] questions = {"信用卡额度可以申请多大？", "如何办理安装ETC设备？", "加油卡如何使用反现？"};
        // Rows, titles and questions are paired by index.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            OneKeyDetail detail = next(OneKeyDetail.class);
            assertEquals(titles[i], text(detail, R.id.tv_title));
            assertTrue(texts(detail.getWindow().getDecorView()).contains(questions[i]));
        }
        main.findViewById(R.id.ll_dail).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void withoutADialerTheNumberIsShown() {
        MainActivity main = mainOn(R.id.rb_service);
        // With activity checking on, starting an intent that no activity resolves throws. The dial
        // row must catch that and show the number in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.ll_dail).performClick();
        assertEquals("打开电话失败，请手动拨打号码：4000000000", ShadowToast.getTextOfLatestToast());
    }
}
