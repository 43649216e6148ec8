/*
 * Both lifecycle entry points funnel into one guard, so fetchData runs at most once per flag
 * reset, however often visibility toggles; subclasses supply only fetchData.
 */
package com.calvito.wallpaper.page.display.lazy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A pager page that fetches its data once it is both visible to the user and has its view, and
 * again after the pager has destroyed it and reset the flag through setDataInitiated(false).
 */
public abstract class BasePageFragment extends Fragment {
    private boolean isDataInitiated;

    public abstract void fetchData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists. The guard then skips, and
        // onActivityCreated retries once the view is there.
        prepareFetchData();
    }

    public void setDataInitiated(boolean dataInitiated) {
        isDataInitiated = dataInitiated;
    }

    private void prepareFetchData() {
        if (getUserVisibleHint() && getView() != null && !isDataInitiated) {
            // Set before fetchData so that a visibility change raised during the fetch cannot
            // start a second one.
            isDataInitiated = true;
            fetchData();
        }
    }
}
