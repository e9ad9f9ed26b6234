/*
 * After one log-in, checks that each of five screens with a spinner_auto fills that BetterSpinner
 * with exactly the entries of the app's autos string array, in the same order.
 */
package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.widget.ListAdapter;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.apply.activity.ApplyAutoMsgActivity;
import com.jd.goldenshield.mine.activity.AutoInfoActivity;
import com.jd.goldenshield.view.BetterSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The vehicle types that a log-in fetches reach the five screens' type spinners, in the app's order. */
public class VehicleTypesTest extends AppTestBase {

    @Test
    public void loginBroadcastsTypesToTheFiveSpinners() throws Exception {
        login(PHONE, PASSWORD);
        for (Class<? extends Activity> screen : Arrays.asList(ToAppointActivity.class, InsuranceDetailActivity.class,
                SearchRuleActivity.class, AutoInfoActivity.class, ApplyAutoMsgActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ListAdapter adapter = ((BetterSpinner) activity.findViewById(R.id.spinner_auto)).getAdapter();
            List<String> items = new ArrayList<>();
            // Items are copied out of the adapter one by one so they can be compared with the
            // array as a whole list; the cast expects String items.
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add((String) adapter.getItem(i));
            }
            // The screen's simple name is the failure message, so a mismatch names which of the
            // five screens broke.
            assertEquals(screen.getSimpleName(), Arrays.asList(activity.getResources().getStringArray(R.array.autos)), items);
        }
    }
}
