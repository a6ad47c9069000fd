package com.milevia.bbs.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class AppOperator {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 在后台线程执行，结果需要回到主线程时由调用方自己用 Handler 发回
     */
    public static void runOnThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
