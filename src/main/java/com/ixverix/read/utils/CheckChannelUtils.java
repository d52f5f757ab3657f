package com.ixverix.read.utils;

import com.ixverix.read.net.VersionServer;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * Fetches the channel / VIP-activity configuration and stores its switches in the preferences
 * the reader reads: check_info, vip_channel, luomi_channel.
 */
public class CheckChannelUtils {

    private static final String[] KEYS = {"check_info", "vip_channel", "luomi_channel"};

    public static void getVipAct1() {
        VersionServer.rechargeCheck(new IHttpCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject config = new JSONObject(String.valueOf(response));
                    for (String key : KEYS) {
                        SharedPreferencesUtil.getInstance().putString(key, config.optString(key));
                    }
                } catch (Exception e) {
                    // No reply or no config: the stored switches stay as they are.
                    LogUtils.d("channel config: " + e);
                }
            }
        });
    }
}
