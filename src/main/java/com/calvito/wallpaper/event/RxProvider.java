/*
 * Static registry mapping integer codes to RxWatcher callbacks; report hands an Observable to the
 * watcher stored under that code.
 */
package com.calvito.wallpaper.event;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class RxProvider {
    private static Map<Integer, RxWatcher> rxPool = new HashMap<>();

    public static void putWatcher(Integer name, RxWatcher rxWatcher) {
        rxPool.put(name, rxWatcher);
    }

    public static void removeWatchher(Integer name) {
        rxPool.remove(name);
    }

    public static void report(Integer code, Observable observable) {
        // With no watcher under code, get returns null and this throws NullPointerException.
        rxPool.get(code).go(code, observable);
    }
}
