package com.milevia.bbs.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：BaseActivity 在 onCreate 时加入，在 onDestroy 时移除。
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈顶
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束当前（最后加入的）Activity
     */
    public void finishActivity() {
        if (activityStack.isEmpty()) {
            return;
        }
        // It stays in the stack until its onDestroy removes it, so a second call before then
        // finishes the same screen again (a no-op) rather than the one below it.
        Activity activity = activityStack.get(activityStack.size() - 1);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束指定的Activity并移出栈（BaseActivity.onDestroy 也经由这里移除自己）
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity（栈中没有时什么也不做）
     */
    public void finishActivity(Class<?> cls) {
        // Copy first: finishing removes from the stack.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
