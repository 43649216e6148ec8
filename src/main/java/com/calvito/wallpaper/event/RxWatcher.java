/*
 * Callback that RxProvider.report invokes with the code it was registered under and the reported
 * Observable.
 */
package com.calvito.wallpaper.event;

import rx.Observable;

public interface RxWatcher<T> {
    void go(Integer code, Observable<T> observable);
}
