package avenue.iphone.rigtoneforandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /** Starts the app as a launcher does: the manifest's launcher intent names TabActivity. */
    static ActivityController<TabActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startShowsOneRowPerRingtone() {
        TabActivity activity = launch().get();
        String[] titles = activity.getResources().getStringArray(R.array.ringtones_real_name);
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        assertEquals(activity.getResources().getStringArray(R.array.ringtones_name).length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.ringtone_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
