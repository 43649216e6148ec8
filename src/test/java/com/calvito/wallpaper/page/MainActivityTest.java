/*
 * Exercises how MainActivity loads its list: the server answer against the cached JSON under
 * JsonCache.COUNT, the offline and failure fallbacks, and the double-back exit. Each launch waits
 * until the activity's own progress wheel is gone, which marks loading as finished on every path.
 */
package com.calvito.wallpaper.page;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calvito.wallpaper.AppTest;
import com.calvito.wallpaper.R;
import com.calvito.wallpaper.cache.JsonCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * One V1 and one V2 entry. The fallback paths show both, while the server path keeps only V1.
     */
    private static final String CACHED = "[{\"type\":\"V1\",\"img_src\":\"http://localhost:1/a.png\"},"
            + "{\"type\":\"V2\",\"img_src\":\"http://localhost:1/b.png\"}]";

    private MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's own wheel: each page holds a progress_wheel too.
        final View wheel = ((ViewGroup) activity.findViewById(R.id.vp).getParent()).getChildAt(1);
        waitFor(() -> wheel.getVisibility() == View.GONE);
        return activity;
    }

    private static int pages(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        // No adapter means no list was ever set, which counts as zero pages.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void listComesFromTheServerAndOnlyV1ItemsBecomePages() throws Exception {
        startServer();
        setSex("boy");
        MainActivity activity = launch();
        // The server sends three entries, two of them V1, so there are two pages, while the cache
        // still stores all three, counted by their img_src keys.
        assertEquals(2, pages(activity));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp)).getOffscreenPageLimit());
        assertEquals(3, JsonCache.ReadCacheString(app, JsonCache.COUNT).split("img_src").length - 1);
    }

    @Test
    public void aFailedAnswerOrNoNetworkShowsTheWholeCacheOrNetWrong() throws Exception {
        startServer();
        // This sex makes the server answer fail, so the cached list is shown with no network
        // toast.
        setSex("nobody");
        JsonCache.WriteCacheString(app, JsonCache.COUNT, CACHED);
        assertEquals(2, pages(launch()));
        assertFalse(toasted(R.string.net_wrong));

        goOffline();
        assertEquals(2, pages(launch()));
        // With the network gone and the cache empty, nothing shows and net_wrong is toasted.
        JsonCache.WriteCacheString(app, JsonCache.COUNT, "");
        assertEquals(0, pages(launch()));
        assertTrue(toasted(R.string.net_wrong));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        goOffline();
        JsonCache.WriteCacheString(app, JsonCache.COUNT, CACHED);
        MainActivity activity = launch();
        activity.onBackPressed();
        assertTrue(toasted(R.string.more_click_exit));
        assertFalse(activity.isFinishing());
        // 2.1 s passes the two-second window, so the next press only warns again, as the toast
        // count of 2 shows.
        idleFor(2100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // A third press inside the new window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
