// Stand-in for the vendor auth SDK's base activity that keeps its progress tasks (com.tencent.authsdk):
// registered tasks are hidden when it pauses, shown when it resumes and dismissed when it ends.
package com.tencent.authsdk.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ae extends Activity {
    public final List<a_2> tasks = new ArrayList<>();

    public static class a_2 {
        public void b(ae activity) {
        }

        public void c(ae activity) {
        }

        public void d(ae activity) {
        }
    }

    public void q(a_2 task) {
        tasks.add(task);
    }

    public void r(a_2 task) {
        tasks.remove(task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (a_2 task : new ArrayList<>(tasks)) task.c(this);
    }

    @Override
    protected void onPause() {
        for (a_2 task : new ArrayList<>(tasks)) task.b(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (a_2 task : new ArrayList<>(tasks)) task.d(this);
        super.onDestroy();
    }
}
