package com.quavatra.base;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixverix.read.utils.KouActionUtils;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.pay.sign.Desold;
import com.quavatra.nunu.NuNuMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    @Test
    public void screenOnBaseNoSwipActivityInflatesItsLayout() {
        NuNuMainActivity host = Robolectric.buildActivity(NuNuMainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(host.getString(com.quavatra.nunu.R.string.app_name), ((TextView) root.getChildAt(0)).getText());
    }

    @Test
    public void preferencesKeepValuesThatTheAppStartOpened() {
        SharedPreferencesUtil.getInstance().putString("SELECT_CATEGORY", "3,5");
        SharedPreferencesUtil.getInstance().putLong("last_request_sort_time", 42L);
        assertEquals("3,5", SharedPreferencesUtil.getInstance().getString("SELECT_CATEGORY"));
        assertEquals(42L, SharedPreferencesUtil.getInstance().getLong("last_request_sort_time"));
    }

    @Test
    public void desRoundTripWithTheProtocolKey() throws Exception {
        byte[] key = KouActionUtils.KEY.getBytes(StandardCharsets.UTF_8);
        byte[] text = "{\"message\":\"书城\"}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new Desold().DesEncrypt(key, text, Desold.ENCRYPT);
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("message"));
        assertArrayEquals(text, new Desold().DesEncrypt(key, sealed, Desold.DECRYPT));
    }
}
