/*
 * Drives SearchRuleActivity by typing a plate and the identification digits and tapping next.
 * search() returns the screen without waiting, so each test waits either for the started
 * RuleResultActivity or for a toast. Digits 112233 give a result list, 999999 gives a query
 * failure, and empty or malformed input is refused.
 */
package com.jd.goldenshield.home.activity;

import android.widget.EditText;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Traffic violations: a plate and the identification digits, the violation service, the result list. */
public class TrafficViolationTest extends AppTestBase {

    /**
     * A new screen is built for every search, so later searches in a test never reuse the earlier
     * one's fields.
     */
    private SearchRuleActivity search(String number, String digits) {
        SearchRuleActivity search = Robolectric.buildActivity(SearchRuleActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_auto_number)).setText(number);
        ((EditText) search.findViewById(R.id.et_auto_last)).setText(digits);
        search.findViewById(R.id.btn_next).performClick();
        return search;
    }

    @Test
    public void searchListsTheViolationsOrSaysThereAreNone() throws Exception {
        search("F12345", "112233");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RuleResultActivity result = next(RuleResultActivity.class);
        List<String> shown = texts(result.getWindow().getDecorView());
        // The totals (2 violations, 6 points, 350 yuan) and one violation's parking reason and 150
        // fine must all appear.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2次", "6分", "350元", "机动车违反规定停放", "150元")));
        search("F12345", "999999");
        waitFor(() -> "信息有误,查询失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchChecksItsFields() throws Exception {
        // An empty digits field is refused before the plate format is checked.
        search("F12345", "");
        waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // A plate of five digits without its letter is refused as malformed.
        search("12345", "112233");
        waitFor(() -> "车牌号格式错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
