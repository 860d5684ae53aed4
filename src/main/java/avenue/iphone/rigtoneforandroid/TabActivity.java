/*
 * Home screen that builds the ringtone list from two parallel string arrays and shows it in a
 * RecyclerView with dividers and an optional banner. Tapping a row opens SettingActivity for that
 * ringtone, while the row's play button previews it inside the adapter. Pausing the screen stops
 * any preview.
 */
package avenue.iphone.rigtoneforandroid;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TabActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    public String[] ringtones_titles;
    public String[] ringtones_real_titles;
    public ArrayList<Ringtone> ringlist = new ArrayList<>();
    RecyclerAdapter recyclerAdapter;

    public Resources res;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        if (MM_const.isActive_adMob) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        res = getResources();
        ringtones_titles = res.getStringArray(R.array.ringtones_name);
        ringtones_real_titles = res.getStringArray(R.array.ringtones_real_name);
        // The two arrays are matched by index, so ringtones_real_name must have at least as many
        // entries as ringtones_name. For example, index 3 pairs the fourth asset name with the
        // fourth display name.
        for (int i = 0; i < ringtones_titles.length; i++) {

            Ringtone ringtone = new Ringtone();

            ringtone.setRingtone_title(ringtones_titles[i]);
            ringtone.setRingtone_real_title(ringtones_real_titles[i]);
            ringlist.add(ringtone);
        }

        recyclerAdapter = new RecyclerAdapter(this,ringlist);
        mRecyclerView.setAdapter(recyclerAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerAdapter.setOnItemClickListener(new RecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(TabActivity.this,SettingActivity.class);

                // The extras are read from the arrays rather than from ringlist. This gives the
                // same values, because the list was filled in the same order.
                intent.putExtra("file_name", ringtones_titles[position]);
                intent.putExtra("file_title", ringtones_real_titles[position]);

                startActivity(intent);
            }
        });
    }


    @Override
    public void onPause() {
        // Releases the adapter's preview whenever this activity pauses, including when
        // SettingActivity opens, so the preview does not keep playing behind it.
        super.onPause();
        recyclerAdapter.stopPlayer();
    }
}
