/*
 * Fetches the vehicle-type list from the server and passes it to the rest of the app as a
 * broadcast. The request runs asynchronously. When the reply has code 200, each entry's id and
 * name go into a Bundle, which is sent under the extra "auto". Receivers must be registered for
 * the action before the reply arrives.
 */
package com.jd.goldenshield.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 获取车辆类型列表，以广播 com.example.goldenshield.auto 发出（Bundle "auto"：类型 id -> 名称）
 */
public class GetAutoType {

    public static String getAutoTypeUrl(final Context context, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("method", "app_vehicle_type");
        map.put("method_type", "get");
        map.put("uid", uid);
        // GetUrl adds the saved token when logged in and encodes every value into the query
        // string.
        String url = GetUrl.getUrl(map, context);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Any other code sends no broadcast, and a malformed reply is only logged, so
                    // receivers hear nothing.
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        Bundle bundle = new Bundle();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // Ids are the keys, so a repeated id keeps the name of its last entry.
                            bundle.putString(jo.getString("id"), jo.getString("name"));
                        }
                        Intent intent = new Intent("com.example.goldenshield.auto");
                        // Limits delivery to receivers inside this app's own package.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("auto", bundle);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });
        // Returned as soon as the request is queued, before any reply; the list itself arrives
        // only by broadcast.
        return url;
    }
}
