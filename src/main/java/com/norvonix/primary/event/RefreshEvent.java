/*
 * One process-wide Observable that IM data-refresh listeners register with.
 */
package com.norvonix.primary.event;

import java.util.Observable;

/** IM数据刷新事件（单例，登录IM前创建） */
public class RefreshEvent extends Observable {
    private static RefreshEvent instance;

    private RefreshEvent() {
    }

    /**
     * Created lazily on first call; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized RefreshEvent getInstance() {
        if (instance == null) {
            instance = new RefreshEvent();
        }
        return instance;
    }
}
