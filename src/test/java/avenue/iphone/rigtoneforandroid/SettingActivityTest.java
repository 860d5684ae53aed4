/*
 * Drives SettingActivity under Robolectric, and every test reaches it the way a user does: it
 * launches the list through TabActivityTest.launch, taps a row, then builds the activity from the
 * intent that tap started. The tests cover the preview button's play, pause and finish cycle and
 * stopping on back and up. They check that the three set buttons copy the asset and move the
 * matching default, and they cover both gates: WRITE_EXTERNAL_STORAGE, asked through
 * PermissionsUtil and PermissionActivity, and the write-settings app op. An InMemoryMediaProvider
 * is registered for the "media" authority only where rows must be found by path.
 */
package avenue.iphone.rigtoneforandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.InMemoryMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Grants, app-op modes, started activities and the system default tones are all set or read
     * through this application.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /** Opens the ringtone screen as the app does: launcher, then a tap on the row. */
    private static SettingActivity open(int position) {
        // launch also gives every data source TONE_MILLIS of play, which the timing checks below
        // depend on.
        TabActivity list = TabActivityTest.launch().get();
        TabActivityTest.row(list, position).performClick();
        // getNextStartedActivity removes the intent it returns, so it yields the activity that
        // this tap started.
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    private static MediaPlayer player(SettingActivity activity) {
        // The field is read by reflection; the assertions show it is null whenever no preview is
        // loaded.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static int background(View view) {
        // getCreatedFromResId gives the resource id the background drawable was built from, so the
        // button state can be compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playButtonPreviewsTheRingtoneAndBackStopsIt() {
        SettingActivity activity = open(0);
        View play = activity.findViewById(R.id.btn_play_ringtone);
        TextView label = activity.findViewById(R.id.playandstop);

        // While playing, the icon is pause and the label reads "Play"; while paused, the icon is
        // play and the label reads "Stop".
        play.performClick();
        MediaPlayer first = player(activity);
        assertEquals(State.STARTED, shadowOf(first).getState());
        assertEquals(R.drawable.button_pause, background(play));
        assertEquals("Play", label.getText().toString());
        play.performClick();
        assertEquals(State.PAUSED, shadowOf(first).getState());
        assertEquals(R.drawable.button_play, background(play));
        assertEquals("Stop", label.getText().toString());
        play.performClick();
        assertEquals(State.STARTED, shadowOf(first).getState());
        assertEquals(R.drawable.button_pause, background(play));

        // No clock time passed between the taps, so the tone is still at 0 ms and idling
        // TONE_MILLIS (1000 ms) plays it to completion, which releases the player and clears the
        // field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TabActivityTest.TONE_MILLIS));
        assertEquals(State.END, shadowOf(first).getState());
        assertNull(player(activity));
        assertEquals(R.drawable.button_play, background(play));
        assertEquals("Stop", label.getText().toString());

        // After completion the field is null, so this tap builds a new player instead of resuming
        // the released one.
        play.performClick();
        MediaPlayer second = player(activity);
        assertEquals(State.STARTED, shadowOf(second).getState());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(State.END, shadowOf(second).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aToneThatFailsToLoadIsTriedAgainOnTheNextTap() {
        SettingActivity activity = open(0);
        View play = activity.findViewById(R.id.btn_play_ringtone);
        // The transform maps every file-descriptor source to the key "tone", so the exception on
        // the next line applies whatever asset offset the activity opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "tone");
        // Setting that data source now throws an IOException, so every load fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("tone"), new IOException("Prepare failed"));

        // Both taps fail; no player is left and the icon stays play, so the second tap attempted a
        // fresh load instead of toggling a half-built player.
        play.performClick();
        play.performClick();
        assertNull(player(activity));
        assertEquals(R.drawable.button_play, background(play));
    }

    @Test
    public void upStopsThePreviewAndFinishes() {
        SettingActivity activity = open(0);
        activity.findViewById(R.id.btn_play_ringtone).performClick();
        MediaPlayer player = player(activity);

        // clickMenuItem returns true only when the activity handles the up item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setButtonsReplaceTheRowAndMoveTheDefaults() throws Exception {
        // create("media") registers the provider under the media store's authority, so MediaStore
        // URIs resolve to its in-memory rows.
        InMemoryMediaProvider media = Robolectric.buildContentProvider(InMemoryMediaProvider.class).create("media").get();
        // Storage is granted first, so the press goes straight to setting and does not start
        // PermissionActivity.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity activity = open(1);
        // Row 1 of ringtones_name is the row that open(1) tapped, so this is the asset the
        // activity will copy.
        String name = activity.getResources().getStringArray(R.array.ringtones_name)[1];
        File copy = new File(Environment.getExternalStorageDirectory(), "ringmusic/" + name + ".mp3");
        Uri otherAlarm = Uri.parse("content://media/external/audio/media/99");
        // The alarm default points at an unrelated row (id 99), so a later check can show that the
        // notification press leaves it alone.
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, otherAlarm);

        activity.findViewById(R.id.btn_set_phone).performClick();
        // The copy must match the bundled asset byte for byte.
        try (InputStream asset = activity.getAssets().open(name + ".mp3")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Uri ringtoneRow = rowFor(media, copy);
        assertEquals(ringtoneRow, defaultOf(RingtoneManager.TYPE_RINGTONE));
        assertNull(defaultOf(RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(activity.getString(R.string.set_ringtone), ShadowToast.getTextOfLatestToast());

        // Pressing again for the same file gives a new row (asserted unequal). rowFor still finds
        // exactly one row, so the old row is gone, and the ringtone default has moved from it onto
        // the new row.
        activity.findViewById(R.id.btn_set_notification).performClick();
        Uri notificationRow = rowFor(media, copy);
        assertNotEquals(ringtoneRow, notificationRow);
        assertEquals(notificationRow, defaultOf(RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(notificationRow, defaultOf(RingtoneManager.TYPE_RINGTONE));
        assertEquals(otherAlarm, defaultOf(RingtoneManager.TYPE_ALARM));
        assertEquals(activity.getString(R.string.set_notification), ShadowToast.getTextOfLatestToast());

        // The alarm press replaces the row once more, so rowFor is queried again for the current
        // id.
        activity.findViewById(R.id.btn_set_alarm).performClick();
        assertEquals(rowFor(media, copy), defaultOf(RingtoneManager.TYPE_ALARM));
        assertEquals(activity.getString(R.string.set_alarm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusingMediaStoreChangesNoDefault() {
        // Robolectric's own media provider refuses this legacy insert.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity activity = open(0);

        activity.findViewById(R.id.btn_set_phone).performClick();
        assertNull(defaultOf(RingtoneManager.TYPE_RINGTONE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingSettingsWriteOpensItsPageAndSetsNothing() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The write-settings app op is set to errored for this app's uid and package, while
        // storage stays granted.
        shadowOf(application.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), application.getPackageName(), AppOpsManager.MODE_ERRORED);
        SettingActivity activity = open(0);

        activity.findViewById(R.id.btn_set_phone).performClick();
        assertEquals(activity.getString(R.string.lack_permission), ShadowToast.getTextOfLatestToast());
        // The settings page is opened for a result, so it is read from the for-result record.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.intent.getAction());
        assertEquals(Uri.parse("package:avenue.iphone.rigtoneforandroid"), page.intent.getData());
        assertEquals(2, page.requestCode);
        // No ringmusic folder exists, so the settings check runs before anything is copied.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ringmusic").exists());
    }

    @Test
    public void missingStorageAsksForItAndReportsTheAnswer() {
        // Storage is not granted in this test.
        SettingActivity activity = open(0);
        List<String> heard = new ArrayList<>();

        // One round is denied and one is granted. Calling onRequestPermissionsResult directly
        // changes no grant, so the second press still asks again.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            activity.findViewById(R.id.btn_set_phone).performClick();
            Intent request = shadowOf(application).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
            // This wrapper must be installed before PermissionActivity answers, since the answer
            // reads pendingListener and clears it.
            PermissionsUtil.pendingListener = recording(PermissionsUtil.pendingListener, heard);
            PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
            // The shadow records the request that PermissionActivity made in onCreate.
            String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

            // Request code 1 is the code PermissionActivity sends its request with.
            asking.onRequestPermissionsResult(1, asked, new int[]{result});
            assertTrue(asking.isFinishing());
        }
        // A granted answer does not go on to set the tone: afterwards there is no default and no
        // copy folder.
        assertEquals(List.of("denied", "granted"), heard);
        assertNull(defaultOf(RingtoneManager.TYPE_RINGTONE));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ringmusic").exists());
    }

    /** Passes each answer on to the app's listener and notes which it was. */
    private static PermissionListener recording(PermissionListener app, List<String> heard) {
        return new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                heard.add("granted");
                app.permissionGranted(permissions);
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                heard.add("denied");
                app.permissionDenied(permissions);
            }
        };
    }

    /**
     * RingtoneManager reads the default for the type from the system settings; it is null here
     * until a press sets one.
     */
    private Uri defaultOf(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(application, type);
    }

    /** The media store's one row for the file's path. */
    private static Uri rowFor(InMemoryMediaProvider media, File file) {
        // The table is chosen from the path; the copy lies under external storage, so this
        // resolves to the external audio table.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // "_data=?" is the "<column>=?" form that InMemoryMediaProvider parses, matched here
        // against the absolute path.
        try (Cursor rows = media.query(table, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            // A count other than 1 means an older row for the same path was kept, or no row was
            // added.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            return ContentUris.withAppendedId(table, rows.getLong(rows.getColumnIndex(MediaStore.MediaColumns._ID)));
        }
    }
}
