package com.calvito.wallpaper.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.calvito.wallpaper.AppTest;
import com.calvito.wallpaper.R;
import com.calvito.wallpaper.cache.JsonCache;
import com.calvito.wallpaper.event.RxProvider;
import com.calvito.wallpaper.page.SelectActivity;
import com.calvito.wallpaper.setting.SettingConfig;
import com.calvito.wallpaper.toast.MyToast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import stubs.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class HelpersTest extends AppTest {

    @Test
    public void myToastIsCentredAndShowsATextOnceInTwoSeconds() {
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        MyToast.show(activity, "hello");
        // The same text shown again at once is dropped, so only one toast counts.
        MyToast.show(activity, "hello");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tx);
        assertEquals("hello", text.getText().toString());
        // After 2.1 seconds, past the two-second window, the same text shows again.
        idleFor(2100);
        MyToast.show(activity, "hello");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void getDataIsTheMapAsJsonEncryptedWithTheKeyThenBase64AndDecryptReadsItBack() throws Exception {
        String data = HttpUtils.getData(Collections.singletonMap("type", "boy"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The stub.properties key is used as raw AES key bytes, as WallpaperServer decrypts, so
        // whatever the app sends must read back here.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(WallpaperServer.setting("key").getBytes(StandardCharsets.UTF_8), "AES"));
        // The MIME decoder skips line breaks, so Base64 wrapped into lines decodes the same as a
        // single line.
        assertEquals("{\"type\":\"boy\"}", new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8));
        assertEquals("{\"type\":\"boy\"}", new String(Encrypt.decrypt(data, 0), StandardCharsets.UTF_8));
    }

    @Test
    public void rxProviderHandsCodeAndObservableToTheWatcherUnderThatCode() {
        final List<Object> got = new ArrayList<>();
        Observable<String> observable = Observable.just("x");
        RxProvider.putWatcher(7, (code, reported) -> {
            got.add(code);
            got.add(reported);
        });
        RxProvider.report(7, observable);
        assertEquals(7, got.get(0));
        assertSame(observable, got.get(1));
        RxProvider.removeWatchher(7);
        // With no watcher left under 7, report throws NullPointerException rather than doing
        // nothing.
        assertThrows(NullPointerException.class, () -> RxProvider.report(7, observable));
    }

    @Test
    public void cacheAndSettingsLiveInTheirOwnPrivatePreferences() {
        // Fresh preferences give "" for the cache count and true for wifi.
        assertEquals("", JsonCache.ReadCacheString(app, JsonCache.COUNT));
        assertTrue(SettingConfig.ReadSettingBoolean(app, SettingConfig.WIFI));
        JsonCache.WriteCacheString(app, JsonCache.COUNT, "[]");
        SettingConfig.WriteSettingBoolean(app, SettingConfig.WIFI, false);
        // Reads the raw files: cache values sit in the "cache" preferences under "count", settings
        // in "setting" under "wifi".
        assertEquals("[]", app.getSharedPreferences("cache", Context.MODE_PRIVATE).getString("count", null));
        assertFalse(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("wifi", true));
    }
}
