/*
 * Shows one ringtone, named by the file_name and file_title extras. It lets the user play, pause
 * and resume the ringtone from the bundled assets, or set it as the phone ringtone, notification
 * sound or alarm. Setting the ringtone first checks storage and system-settings write access. When
 * both are held, the asset is copied to <external storage>/ringmusic, registered in MediaStore and
 * made the chosen default. When access is missing, the user is sent to grant it and must tap
 * again. The mediaPlayer field and the isPlaying flag track playback together, and back, up and
 * onDestroy each release the player.
 */
package avenue.iphone.rigtoneforandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class SettingActivity extends AppCompatActivity {

    private ImageView set_ringtone, set_notification, set_alarm, btn_play_ringtone;
    private TextView file_name_txt, PlayAndStop;

    private String file_name;
    private String file_title;

    private MediaPlayer mediaPlayer;
    /**
     * Together with mediaPlayer, this picks the play handler's branch: a null player starts fresh,
     * true pauses, and false with a player resumes.
     */
    private boolean isPlaying = false;

    private AssetManager assetManager;

    private AssetFileDescriptor fileDescriptor;
    private AdView mAdView;
    /**
     * Request code sent with both forms of the write-settings request.
     */
    private static final int CODE_WRITE_SETTINGS_PERMISSION = 2;
    /**
     * Refreshed on every set-button tap by getPermissionToSetRingtone.
     */
    private boolean canWriteStorage = false;
    private boolean canWriteSettings = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The banner is loaded only while the shared MM_const flag is on, the same gate
        // TabActivity uses.
        if (MM_const.isActive_adMob) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        PlayAndStop = findViewById(R.id.playandstop);
        set_ringtone = findViewById(R.id.btn_set_phone);
        set_notification = findViewById(R.id.btn_set_notification);
        set_alarm = findViewById(R.id.btn_set_alarm);
        file_name_txt = findViewById(R.id.file_name_txt);
        btn_play_ringtone = findViewById(R.id.btn_play_ringtone);

        // file_name is the asset base name and file_title the display name, both put in the extras
        // by TabActivity.
        file_name = getIntent().getStringExtra("file_name");
        file_title = getIntent().getStringExtra("file_title");

        file_name_txt.setText(file_title);

        assetManager = getAssets();

        btn_play_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three states: no player means load and start, playing means pause, and a loaded
                // but paused player resumes. For example, the first tap loads, the second pauses
                // and the third resumes. After completion the player is gone, so the next tap
                // loads it again.
                if ((mediaPlayer == null) && !isPlaying) {

                    try {
                        fileDescriptor = assetManager.openFd(file_name + ".mp3");
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                fileDescriptor.getStartOffset(),
                                fileDescriptor.getLength());
                        fileDescriptor.close();

                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        isPlaying = true;
                        btn_play_ringtone.setBackgroundResource(R.drawable.button_pause);
                        // The label reads "Play" while sound is playing and "Stop" when it is
                        // paused or finished.
                        PlayAndStop.setText("Play");
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // Completion releases the player and nulls it, so the next tap
                                // takes the first branch again.
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                isPlaying = false;
                                btn_play_ringtone.setBackgroundResource(R.drawable.button_play);
                                PlayAndStop.setText("Stop");
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A player that failed to load is dropped, so the next tap tries afresh.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }

                } else if (isPlaying && (mediaPlayer != null)) {

                    pauseMusic();
                    isPlaying = false;
                    btn_play_ringtone.setBackgroundResource(R.drawable.button_play);
                    PlayAndStop.setText("Stop");
                } else if ((mediaPlayer != null) && !isPlaying) {
                    rePlayMusic();
                    isPlaying = true;

                    btn_play_ringtone.setBackgroundResource(R.drawable.button_pause);
                    PlayAndStop.setText("Play");
                }
            }
        });


        // The ringtone, notification and alarm buttons all take the same path and differ only in
        // the RingtoneManager type they pass.
        set_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is <external storage>/ringmusic/<file_name>.mp3, the folder the asset
                // gets copied into.
                getPermissionToSetRingtone(SettingActivity.this, RingtoneManager.TYPE_RINGTONE, Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/ringmusic/" + file_name + ".mp3", file_name);
            }
        });

        set_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getPermissionToSetRingtone(SettingActivity.this, RingtoneManager.TYPE_NOTIFICATION, Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/ringmusic/" + file_name + ".mp3", file_name);
            }
        });

        set_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionToSetRingtone(SettingActivity.this, RingtoneManager.TYPE_ALARM, Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/ringmusic/" + file_name + ".mp3", file_name);
            }
        });
    }


    /**
     * Releasing here covers exits that do not go through the back or up handlers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back releases the player before finishing, then still hands the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mediaPlayer != null) {

                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying = false;
            }

            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow enabled in onCreate behaves like back.
            case android.R.id.home:

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = false;
                }

                finish();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Writes the file only when both storage and settings write access are held. Otherwise it
     * requests whatever is missing and returns, so the user taps again after granting. On Android
     * M and later, settings access is the special Settings.System.canWrite grant; earlier it is an
     * ordinary permission check.
     */
    private void getPermissionToSetRingtone(Context context, int RingToneType, String ringtonePath, String fileName) {

        canWriteStorage = PermissionsUtil.hasPermission(SettingActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(SettingActivity.this);
        } else {
            canWriteSettings = ContextCompat.checkSelfPermission(SettingActivity.this, android.Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }

        if (canWriteStorage && canWriteSettings) {
            // The copy must come before setRingtone, because ringtonePath points into this same
            // folder.
            FileStorageHelper.copyFilesFromAssets(this, file_name + ".mp3", Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/ringmusic");
            setRingtone(context, RingToneType, ringtonePath, fileName);
        } else if (canWriteStorage && !canWriteSettings) {
            requestWriteSettings(this);
        } else if (!canWriteStorage && canWriteSettings) {
            request_write_external();
        } else if (!canWriteStorage && !canWriteSettings) {
            // When both kinds of access are missing, both requests start back to back.
            requestWriteSettings(this);
            request_write_external();
        }
    }

    /**
     * Both listener callbacks are empty, so a grant only takes effect on the next set tap.
     */
    private void request_write_external() {
        if (!PermissionsUtil.hasPermission(SettingActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionsUtil.requestPermission(this.getApplication(), new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {

                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {

                }
            }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @SuppressLint("WrongConstant")
    public void requestWriteSettings(Activity context){
        Toast.makeText(context, getString(R.string.lack_permission), Toast.LENGTH_LONG).show();
        boolean permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
        } else {
            permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }

        if (!permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(context,
                        new String[]{android.Manifest.permission.WRITE_SETTINGS},
                        CODE_WRITE_SETTINGS_PERMISSION);
            }
        }
    }

    /**
     * Registers the file in MediaStore and makes it the default for the given type. The three
     * current defaults are read first because the existing MediaStore row for this path is deleted
     * and inserted again, which gives it a new id. Any default that pointed at the old row's id is
     * moved to the new URI. The inserted values flag the entry as ringtone, notification, alarm
     * and music, whatever the type.
     */
    @SuppressLint("WrongConstant")
    public static void setRingtone(Context context, int type, String filePath, String title) {
        Uri oldRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        Uri oldNotification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        Uri oldAlarm = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);

        File ringtoneFile = new File(filePath);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);


        // getContentUriForPath chooses which MediaStore audio table this path belongs to.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

        Uri insertUri = null;
        String id = null;
        try {
            // Remembers the id of any existing row for this path before deleting it. id stays null
            // when no such row exists.
            Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath}, null);
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
            cursor.close();

            context.getContentResolver().delete(uri,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
            // A failure in the query, delete or insert leaves insertUri null. The block below is
            // then skipped, so no default changes and no toast appears.
            insertUri = context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (insertUri != null) {
            // An empty string stands for an absent default. It never equals id, so an unset
            // default keeps its old value.
            String currRingtoneId = "";
            String currNotificationId = "";
            String currAlarmId = "";
            if (oldRingtoneUri != null) {
                currRingtoneId = oldRingtoneUri.getLastPathSegment();
            }
            if (oldNotification != null) {
                currNotificationId = oldNotification.getLastPathSegment();
            }
            if (oldAlarm != null) {
                currAlarmId = oldAlarm.getLastPathSegment();
            }

            // Example: the notification default ends in segment 42 and the deleted row had id 42.
            // With type TYPE_RINGTONE, both the ringtone and the notification move to insertUri,
            // while the alarm keeps its old URI.
            Uri tempRingToneUri, tempNotificationUri, tempAlarmUri;

            // A default that pointed at the replaced entry is moved to the new one
            if (type != RingtoneManager.TYPE_RINGTONE) {
                if (currRingtoneId.equals(id)) {
                    tempRingToneUri = insertUri;
                } else {
                    tempRingToneUri = oldRingtoneUri;
                }
            } else {
                tempRingToneUri = insertUri;
            }
            if (type != RingtoneManager.TYPE_NOTIFICATION) {
                if (currNotificationId.equals(id)) {
                    tempNotificationUri = insertUri;
                } else {
                    tempNotificationUri = oldNotification;
                }
            } else {
                tempNotificationUri = insertUri;
            }
            if (type != RingtoneManager.TYPE_ALARM) {
                if (currAlarmId.equals(id)) {
                    tempAlarmUri = insertUri;
                } else {
                    tempAlarmUri = oldAlarm;
                }
            } else {
                tempAlarmUri = insertUri;
            }

            // All three defaults are written back, so each one keeps its old URI unless it was
            // redirected above.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, tempRingToneUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, tempNotificationUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, tempAlarmUri);
            // The toast names the type just set. Any other type value gets no toast.
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    Toast.makeText(context.getApplicationContext(), R.string.set_ringtone, Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    Toast.makeText(context.getApplicationContext(), R.string.set_notification, Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_ALARM:
                    Toast.makeText(context.getApplicationContext(), R.string.set_alarm, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    /**
     * These null-guarded helpers leave isPlaying and the button to the caller, which updates them
     * right after.
     */
    private void pauseMusic() {

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    private void rePlayMusic() {

        if (mediaPlayer != null) {

            mediaPlayer.start();
        }
    }


    /**
     * Playback is not stopped here. Sound continues while the activity is hidden, until back, up
     * or onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }


}
