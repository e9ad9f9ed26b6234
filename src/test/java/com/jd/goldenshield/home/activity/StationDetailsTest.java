/*
 * Reaches StationDetailsActivity as a user would, from a station marker's sheet on the
 * ChooseGasStationActivity map. It checks the texts and image shown, then taps refuel and follows
 * to StationCodeActivity with that station chosen. A second test builds the details screen
 * straight from an intent holding stationID and distance while the server is stopped, to check the
 * failure toast and the closed progress dialog.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A station's details, reached from its marker's sheet on the map, and refuelling there. */
public class StationDetailsTest extends AppTestBase {
    @Test
    public void detailsShowTheStationItsDiscountAndPricesAndRefuelThere() throws Exception {
        // Adding a code first makes refuel open the code screen with this station already chosen.
        ChooseGasStationTest.addCode(backend);
        login(PHONE, PASSWORD);
        ChooseGasStationActivity map = ChooseGasStationTest.open(backend, null).get();
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        ChooseGasStationTest.tapStation(mapView, ChooseGasStationTest.NAN_DA_JIE);
        ChooseGasStationTest.sheet().findViewById(R.id.rl_go).performClick();
        StationDetailsActivity details = next(StationDetailsActivity.class);
        View screen = details.getWindow().getDecorView();
        // Waits until gasoline 95# is listed before reading every text once.
        waitFor(() -> texts(screen).contains("汽油95#"));
        List<String> shown = texts(screen);
        // The discounted price 7.22 is 7.52 less the 0.30 per litre discount.
        for (String text : new String[]{"中石化南大街加油站", "山东省烟台市芝罘区南大街12号", "0.64km", "今日优惠：", "每升优惠0.30元",
                "汽油92#", "￥7.52", "优惠 ￥7.22", "柴油0#", "￥7.18"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // The image is loaded through Glide, so it is checked by its drawable type rather than by
        // content.
        waitFor(() -> ((ImageView) details.findViewById(R.id.img)).getDrawable() instanceof GlideBitmapDrawable);
        details.findViewById(R.id.gogo).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        StationCodeActivity code = next(StationCodeActivity.class);
        waitFor(() -> texts(code.getWindow().getDecorView()).contains("已选择加油站：  中石化南大街加油站"));
    }

    @Test
    public void anUnreachableServerEndsTheProgressWithAMessage() throws Exception {
        backend.stop();
        // The intent carries the same stationID and distance extras, so the screen issues its
        // request, and that request fails.
        Robolectric.buildActivity(StationDetailsActivity.class, new Intent().putExtra("stationID", "101").putExtra("distance", "637")).setup();
        waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
    }
}
