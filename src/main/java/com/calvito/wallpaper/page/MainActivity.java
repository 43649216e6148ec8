/*
 * Main wallpaper pager. On create it fetches the wallpaper list for the saved sex setting, caches
 * the raw JSON, keeps items whose type is V1, and builds one DisplayFragment per item in a
 * ViewPager. With no network, or if the request or its status fails, it builds pages from the
 * cached JSON instead, or shows a toast when nothing is cached. OnInitUI must run before OnNetWork
 * because both paths touch the wheel and the pager. A settings change restarts the activity, and
 * back must be pressed twice within two seconds to exit.
 */
package com.calvito.wallpaper.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calvito.wallpaper.R;
import com.calvito.wallpaper.api.CoreApi;
import com.calvito.wallpaper.base.BaseActivity;
import com.calvito.wallpaper.bean.Item;
import com.calvito.wallpaper.cache.JsonCache;
import com.calvito.wallpaper.page.display.DisplayFragment;
import com.calvito.wallpaper.page.display.lazy.BasePageFragment;
import com.calvito.wallpaper.page.display.transform.DepthPageTransformer;
import com.calvito.wallpaper.page.setting.SettingActivity;
import com.calvito.wallpaper.setting.SettingConfig;
import com.calvito.wallpaper.toast.MyToast;
import com.calvito.wallpaper.util.HttpUtils;
import com.calvito.wallpaper.util.JsonStatus;
import com.calvito.wallpaper.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Holds the latest list from the network; onNext replaces it and onCompleted filters it.
     */
    private List<Item> data = new ArrayList<Item>();
    /**
     * Page fragments in pager order; initFragment appends to it and the adapter reads it by
     * position.
     */
    private List<Fragment> flist = new ArrayList<Fragment>();
    private ProgressWheel wheel;
    protected final Handler mHandler = new Handler();
    /**
     * True for two seconds after the first back press; a second press within that window finishes
     * the activity.
     */
    private boolean mClickBack = false;
    /**
     * Stays null on the offline path; otherwise it is cancelled in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        OnInitUI();
        OnNetWork();
    }

    @Override
    protected void OnNetWork() {
        final Gson gson = new Gson();
        // The spinner is hidden on every exit path: here, in onCompleted and in onError.
        if (!NetUtils.isNetworkAvailable(getBaseContext())) {
            readJson(gson);
            wheel.setVisibility(View.GONE);
        } else {

            Map<String, String> map = new HashMap<String, String>();
            // The sex setting written by SelectActivity, boy or girl, is sent as the type field.
            map.put("type", SettingConfig.ReadSettingString(getBaseContext(), "sex"));
            // retrofit was set by BaseActivity.onCreate through super.onCreate.
            final CoreApi coreApi = retrofit.create(CoreApi.class);
            subscription = coreApi.getList(HttpUtils.getData(map))
                    .subscribeOn(Schedulers.io()).
                    map(new Func1<JsonObject, List<Item>>() {
                        @Override
                        public List<Item> call(JsonObject jsonObject) {
                            // Runs on the io thread; an unsuccessful status fails the stream, so
                            // onError falls back to the cache.
                            if (JsonStatus.getJsonStatus(jsonObject)) {
                                // The raw data array is cached before parsing, so offline or
                                // failed launches can rebuild pages from the last successful list.
                                String json = jsonObject.get("data").toString();
                                JsonCache.WriteCacheString(MainActivity.this.getBaseContext(), JsonCache.COUNT, json);
                                return gson.fromJson(json, new TypeToken<List<Item>>() {
                                }.getType());
                            } else {
                                throw new IllegalStateException("status " + jsonObject.get("status"));
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Item>>() {
                        @Override
                        public void onCompleted() {

                            // Runs once after onNext; the pages come from data filtered to type
                            // V1.
                            initFragment(doFilter(data));
                            wheel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any error, including a network failure, a bad status or a parse
                            // failure, falls back to the cached list.
                            readJson(gson);
                            wheel.setVisibility(View.GONE);
                        }


                        @Override
                        public void onNext(List<Item> tlist) {
                            data = tlist;
                        }

                    });
        }
    }

    private void readJson(Gson gson) {
        String jsonStr = JsonCache.ReadCacheString(getBaseContext(), JsonCache.COUNT);
        // An empty string means no list has ever been cached, so the user gets the network-error
        // toast and no pages are built.
        if (!TextUtils.isEmpty(jsonStr)) {
            List<Item> templist = gson.fromJson(jsonStr, new TypeToken<List<Item>>() {
            }.getType());
            initFragment(templist);
        } else {
            MyToast.show(this, getString(R.string.net_wrong));
        }
    }

    private List<Item> doFilter(List<Item> tlist) {
        List<Item> templist = new ArrayList<Item>();
        for (Item t : tlist) {
            // Keeps only items whose type equals V1; for example, types V1, V2, V1 leave two
            // items.
            if (t.getType().equals("V1")) {
                templist.add(t);
            }
        }
        return templist;

    }

    @Override
    protected void OnInitUI() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }

    /**
     * Each item reaches its DisplayFragment as the Parcelable argument named item.
     */
    private void initFragment(List<Item> tlist) {
        for (Item item : tlist) {
            Fragment f = new DisplayFragment();
            Bundle b = new Bundle();
            b.putParcelable("item", item);
            f.setArguments(b);
            flist.add(f);
        }

        viewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager()));
        // The offscreen limit is the item count capped at 5: 3 items give 3, and 8 items give 5.
        int limit = 5;
        limit = tlist.size() <= 5 ? tlist.size() : limit;
        viewPager.setOffscreenPageLimit(limit);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops callbacks from reaching views after the activity is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SETTING_CHANGE restarts this activity so the list is fetched again from scratch.
        if (resultCode == SettingActivity.SETTING_CHANGE) {
            startActivity(new Intent(MainActivity.this, MainActivity.class));
            finish();
        }
    }

    private class MainFragmentPagerAdapter extends FragmentPagerAdapter {

        public MainFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return flist.size();
        }

        @Override
        public Fragment getItem(int position) {
            return flist.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * After the normal teardown, this resets the page's data-initiated flag when the pager
         * destroys it. Every page must be a BasePageFragment, or the cast throws
         * ClassCastException.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            ((BasePageFragment) flist.get(position)).setDataInitiated(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press arms mClickBack and schedules its reset after 2000 ms on mHandler; a
        // press before the reset finishes the activity.
        if (!mClickBack) {
            MyToast.show(this, getString(R.string.more_click_exit));
            mClickBack = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mClickBack = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }
}
