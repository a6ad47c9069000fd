/*
 * Callback that tells its listener whether the delete area should be shown.
 */
package com.milevia.bbs.callback;

public interface OnCollectEditChangeListener {

    /**
     * 控制删除区域的显示
     * @param visible
     */
    void onVisible(boolean visible);
}
