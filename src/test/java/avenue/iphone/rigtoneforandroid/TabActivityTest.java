/*
 * Drives TabActivity, the launcher screen, under Robolectric. The list shows one row per entry of
 * the ringtone arrays. Each row's play button previews its asset through the adapter's one
 * mediaPlayer field, and tapping a row opens SettingActivity with that ringtone's names.
 * SettingActivityTest reuses launch and row to reach the setting screen the way a user does. The
 * tests read adapter fields directly and tell assets apart by their start offset inside the
 * package.
 */
package avenue.iphone.rigtoneforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * Length in milliseconds that every preview plays; idling the main looper this long finishes a
     * tone that started at 0.
     */
    static final int TONE_MILLIS = 1000;

    /**
     * Starts the app as a launcher does: the manifest's launcher intent names TabActivity. Robolectric
     * decodes no audio, so every data source is given TONE_MILLIS of play.
     */
    static ActivityController<TabActivity> launch() {
        // MediaInfo(TONE_MILLIS, 0): every source lasts 1000 ms and prepares with no delay, so a
        // tap starts playback at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TONE_MILLIS, 0));
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest, and the next line pins it to
        // TabActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class, intent).setup();
        // Idling runs the work posted during setup, so the list's rows exist as children before
        // any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startShowsOneRowPerRingtone() {
        TabActivity activity = launch().get();
        String[] titles = activity.getResources().getStringArray(R.array.ringtones_real_name);
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        // getChildCount counts only attached rows, so this also requires every ringtone's row to
        // be laid out.
        assertEquals(activity.getResources().getStringArray(R.array.ringtones_name).length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.ringtone_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void playButtonPreviewsItsRowInPlace() throws IOException {
        ActivityController<TabActivity> controller = launch();
        TabActivity activity = controller.get();
        RecyclerAdapter adapter = activity.recyclerAdapter;
        View first = row(activity, 0);
        View second = row(activity, 1);

        first.findViewById(R.id.play_button).performClick();
        MediaPlayer firstPlayer = adapter.mediaPlayer;
        assertEquals(State.STARTED, shadowOf(firstPlayer).getState());
        // The descriptor's start offset identifies which asset is loaded, since each asset starts
        // at its own offset.
        assertEquals(assetOffset(activity, 0), adapter.fileDescriptor.getStartOffset());
        assertEquals(R.drawable.button_pause, icon(first));

        first.findViewById(R.id.play_button).performClick();
        assertEquals(State.PAUSED, shadowOf(firstPlayer).getState());
        assertEquals(R.drawable.button_play, icon(first));
        first.findViewById(R.id.play_button).performClick();
        assertEquals(State.STARTED, shadowOf(firstPlayer).getState());
        assertEquals(R.drawable.button_pause, icon(first));

        // Tapping another row releases the first player (END) and resets its icon before the
        // second row plays.
        second.findViewById(R.id.play_button).performClick();
        assertEquals(State.END, shadowOf(firstPlayer).getState());
        assertEquals(R.drawable.button_play, icon(first));
        assertEquals(R.drawable.button_pause, icon(second));
        assertEquals(assetOffset(activity, 1), adapter.fileDescriptor.getStartOffset());

        // The second tone finishes after TONE_MILLIS; completion clears the player and sets
        // playingPosition back to -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TONE_MILLIS));
        assertNull(adapter.mediaPlayer);
        assertEquals(-1, adapter.playingPosition);
        assertEquals(R.drawable.button_play, icon(second));

        first.findViewById(R.id.play_button).performClick();
        MediaPlayer player = adapter.mediaPlayer;
        // Pausing the activity releases a playing preview and resets its row's icon.
        controller.pause();
        assertEquals(State.END, shadowOf(player).getState());
        assertNull(adapter.mediaPlayer);
        assertEquals(R.drawable.button_play, icon(first));
    }

    @Test
    public void aRowWhoseToneIsMissingLeavesThePreviewWorking() {
        TabActivity activity = launch().get();
        RecyclerAdapter adapter = activity.recyclerAdapter;
        View first = row(activity, 0);
        // The model's title is changed without rebinding, so row 0 now names an asset that cannot
        // be opened.
        activity.ringlist.get(0).setRingtone_title("missing");

        first.findViewById(R.id.play_button).performClick();
        row(activity, 1).findViewById(R.id.play_button).performClick();
        assertEquals(State.STARTED, shadowOf(adapter.mediaPlayer).getState());
        // The failed load of row 0 also stops row 1's preview: no player is left and both icons
        // show play.
        first.findViewById(R.id.play_button).performClick();
        assertNull(adapter.mediaPlayer);
        assertEquals(-1, adapter.playingPosition);
        assertEquals(R.drawable.button_play, icon(first));
        assertEquals(R.drawable.button_play, icon(row(activity, 1)));
    }

    @Test
    public void tappingARowOpensItsRingtoneScreen() {
        TabActivity activity = launch().get();
        row(activity, 2).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The extras carry the asset name and the display title taken from the same position.
        assertEquals(activity.ringtones_titles[2], next.getStringExtra("file_name"));
        assertEquals(activity.ringtones_real_titles[2], next.getStringExtra("file_title"));
        // The setting screen shows the display title, not the asset name.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertEquals(activity.ringtones_real_titles[2],
                ((TextView) setting.findViewById(R.id.file_name_txt)).getText().toString());
    }

    static View row(TabActivity activity, int position) {
        // Child index equals adapter position only while the list is unscrolled, which these tests
        // never change.
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    private static int icon(View row) {
        // Unlike SettingActivityTest, a row's state is read from the ImageView's drawable, not its
        // background.
        return shadowOf(((ImageView) row.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId();
    }

    /** Where the row's asset starts inside the app's package, which tells the assets apart. */
    private static long assetOffset(TabActivity activity, int position) throws IOException {
        // openFd needs the same asset-name-plus-".mp3" pattern the adapter uses, so the offsets
        // compared are those of the same files.
        return activity.getAssets().openFd(activity.ringtones_titles[position] + ".mp3").getStartOffset();
    }
}
