package com.milevia.bbs.callback;

import android.os.AsyncTask;
import android.widget.ListView;

/**
 * 列表回到顶部：execute(n) 从第 n 行一步步选到第 0 行。
 */
public class GoTopTask extends AsyncTask<Integer, Integer, String> {

    private final ListView listView;

    public GoTopTask(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected String doInBackground(Integer... params) {
        for (int i = params[0]; i >= 0; i--) {
            publishProgress(i);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Always end on the top row.
        publishProgress(0);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread, so the list may be changed here.
        listView.setSelection(values[0]);
    }
}
