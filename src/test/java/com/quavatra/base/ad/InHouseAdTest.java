/*
 * Walks the in-house ads through their cache states: the banner on the shop detail screen and the
 * splash ad built by SpashAd. Both read their data from files under CommonData.ALBUM_PATH. The
 * test first sees nothing while the files are missing, then waits for the app or its own download
 * to fill them, and finally checks what is shown and where a tap leads. The listener records each
 * callback as a string in got, so the order of successes, failures and tap reports can be
 * asserted.
 */
package com.quavatra.base.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.quavatra.base.R;
import com.quavatra.base.ad.listener.GetAdLintener;
import com.quavatra.base.ad.model.AdModel;
import com.quavatra.base.shopping.activity.FXingDetailActivity;
import com.quavatra.base.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InHouseAdTest {

    /**
     * No ad file: nothing shows. The banner file comes with the network check; the splash picture is
     * fetched on its first miss; then both show what the stand-in's files say.
     */
    @Test
    public void bannerAndSplashShowTheServedFilesAfterTheirFirstFetch() throws Exception {
        AppFlow.boot();
        // set by SplashActivity at the program's start
        CommonData.ALBUM_PATH = Environment.getExternalStorageDirectory() + "/Book/";
        Intent item = new Intent(RuntimeEnvironment.getApplication(), FXingDetailActivity.class)
                .putExtra("f_xing_detail_url", "http://www.5xing.shop/index.php?r=p/d&id=7");
        // First open with no bannerad.txt on disk: the ad container stays empty.
        FrameLayout ad = AppFlow.open(item).findViewById(R.id.layoutAd);
        AppFlow.idle(300);
        assertEquals(0, ad.getChildCount());
        // The banner file is written as a side effect of that first open; waiting for it is what
        // makes the second open differ.
        assertTrue(AppFlow.waitFor(() -> new File(CommonData.ALBUM_PATH + "bannerad.txt").exists(), 5000));
        Activity shop = AppFlow.open(item);
        AppFlow.idle(300);
        WebView web = shop.findViewById(R.id.webShop);
        // The banner shows once the page reports full progress, so the test drives the
        // WebChromeClient to 100 by hand.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ad = shop.findViewById(R.id.layoutAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("每天签到领书券", ((TextView) ad.findViewById(R.id.tvAdDes)).getText().toString());
        ad.findViewById(R.id.bannerbtn).performClick();
        // Tapping the banner opens its link as the data of a new intent.
        assertEquals("https://www.apphost.example/android/ad/sign.html", AppFlow.nextStarted(0).getDataString());

        final List<String> got = new ArrayList<>();
        // A success is recorded as "shown", a failure as its message, and a tap on the ad as the
        // ad's URL.
        GetAdLintener listener = new GetAdLintener() {
            public void onGetAdSuccess(AdModel m) {
                got.add("shown");
            }

            public void onGetAdFailure(String result) {
                got.add(result);
            }

            public void onAdDownLoad(AdModel m) {
                got.add(m.getUrl());
            }
        };
        // A plain activity holding a FrameLayout is enough to host the splash ad.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        host.setContentView(box);
        new SpashAd(host, box, listener);
        // With no spashad.json the splash fails at once, before the constructor returns.
        assertEquals("Loading Failed", got.get(0));
        Files.copy(new URL("https://www.apphost.example/android/spashad.json").openStream(),
                Paths.get(CommonData.ALBUM_PATH + "spashad.json"));
        got.clear();
        new SpashAd(host, box, listener);
        AppFlow.idle(100);
        // The JSON is now there but its picture is not cached, so this attempt also fails and
        // starts the picture download.
        assertEquals("Loading Failed", got.get(0));
        // cached under the hash of the picture's name
        File picture = new File(CommonData.ALBUM_PATH + "adimg/" + "splash_books".hashCode());
        long size = new URL("https://www.apphost.example/android/ad/splash_books.png").openConnection().getContentLengthLong();
        // The download counts as done when the cached file reaches the server's Content-Length.
        assertTrue(AppFlow.waitFor(() -> picture.length() == size, 5000));
        got.clear();
        new SpashAd(host, box, listener);
        // Third attempt: data and picture are both cached, so onGetAdSuccess fires.
        AppFlow.waitFor(() -> !got.isEmpty(), 5000);
        AppFlow.idle(1000); // one tick of the countdown
        assertEquals("shown", got.get(0));
        // After one tick the skip countdown reads three seconds.
        assertEquals("3秒后跳过", ((TextView) box.findViewById(R.id.tvTimerTask)).getText().toString());
        box.findViewById(R.id.imgScreenAd).performClick();
        box.findViewById(R.id.tvTimerTask).performClick();
        assertTrue(got.contains("https://www.apphost.example/android/ad/books.html"));
        // A tap on the picture reports the ad's link through onAdDownLoad, and a tap on the timer
        // reports a failure with the skip message.
        assertTrue(got.contains("jump out ad"));
    }
}
