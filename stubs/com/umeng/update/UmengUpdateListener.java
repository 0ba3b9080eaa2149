// Stand-in for the Umeng SDK interface UmengUpdateListener: receives the result of UmengUpdateAgent.update().
package com.umeng.update;

/**
 * Only statuses 0, 1 and 3 ever arrive from this stub.
 */
public interface UmengUpdateListener {
    // updateStatus: 0 = update available, 1 = no update, 3 = time out
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
