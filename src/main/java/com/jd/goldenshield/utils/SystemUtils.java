/*
 * Stateless screen helpers; each call stands alone and shares nothing with the others. The layout,
 * version and distance helpers work only on what is passed in. The navigation helper hands a route
 * to the external Baidu Maps app and shows a toast if the app is missing.
 */
package com.jd.goldenshield.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;

public class SystemUtils {

    /**
     * 根据条目数计算 ListView 的高度（ListView 放在 ScrollView 中时使用）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each row is inflated fresh and measured with an unspecified size, so the total is the
        // sum of the rows' natural heights.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 40 px with a 1 px divider give 120
        // + 2 = 122.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 比较版本号
     *
     * @return -1 服务器版本较新，0 相同，1 本地版本较新
     */
    public static int compareVersion(String local, String server) {
        String[] locals = local.split("\\.");
        String[] servers = server.split("\\.");
        int length = Math.max(locals.length, servers.length);
        for (int i = 0; i < length; i++) {
            // A missing part counts as 0, so "1.2" and "1.2.0" compare equal.
            int l = i < locals.length ? toInt(locals[i]) : 0;
            int s = i < servers.length ? toInt(servers[i]) : 0;
            // Parts compare as numbers, not text: "1.2.10" against "1.2.9" returns 1 at the third
            // part.
            if (l != s) {
                return l < s ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        // Non-digits are dropped, so "3beta" reads as 3 and a part with no digits reads as 0; a
        // digit run beyond int range makes parseInt throw.
        String digits = part.replaceAll("\\D", "");
        return digits.equals("") ? 0 : Integer.parseInt(digits);
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 两点之间的距离（米）
     */
    public static double getDistance(LatLng start, LatLng end) {
        // Haversine formula on a sphere with the WGS-84 equatorial radius; one degree of longitude
        // along the equator gives about 111,319 m.
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 打开百度地图驾车导航
     */
    public static void startMap(Context context, String startLat, String startLon, String endLat, String endLon,
                                String city, String endAddress, String startAddress) {
        // Each end is encoded as "latlng:lat,lon|name:label", so separators inside an address
        // cannot break the URI.
        String uri = "baidumap://map/direction?origin=" + Uri.encode("latlng:" + startLat + "," + startLon
                + "|name:" + startAddress)
                + "&destination=" + Uri.encode("latlng:" + endLat + "," + endLon + "|name:" + endAddress)
                + "&region=" + Uri.encode(city) + "&mode=driving";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtil.showShortToast(context, "请先安装百度地图");
        }
    }
}
