/*
 * Lists ringtones in a RecyclerView and previews the bundled MP3 assets through one shared
 * MediaPlayer field. Tapping a row passes the row's position to the item listener. The position is
 * stored as the view tag during binding. Tapping the row's play button starts, pauses or resumes
 * playback. playingPosition and playingHolder record which row owns the player, so binding and
 * recycling show the pause icon only on that row. releaseMediaPlayer clears the player and sets
 * playingPosition back to -1 when playback completes or the host stops it.
 */
package avenue.iphone.rigtoneforandroid;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {

    public interface  OnRecyclerViewItemClickListener
    {
        void  onItemClick(View view, int position);
    }

    public OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * This is null when no player is loaded. releaseMediaPlayer clears it, and a play-button tap
     * on another row replaces it.
     */
    public MediaPlayer mediaPlayer;
    public ArrayList<Ringtone> ringlist;
    public Context mContext;
    public AssetManager assetManager;
    public AssetFileDescriptor fileDescriptor;
    /**
     * This is the bound view of the row that owns the player. playingPosition is that row's
     * adapter position, or -1 when no row owns it. The constructor, releaseMediaPlayer and a
     * failed start all set -1.
     */
    public MyViewHolder playingHolder;
    public int playingPosition;


    public RecyclerAdapter(Context context, ArrayList<Ringtone>ringlist) {
        mContext = context;
        this.ringlist = ringlist;

        playingPosition = -1;
        assetManager = context.getAssets();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View myView = LayoutInflater.from(mContext).inflate(R.layout.listview_item,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(myView);



        myView.setOnClickListener(this);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are reused, so a view may still show another row's pause icon. A non-playing
        // bind resets the icon to play. The playing row's new holder becomes playingHolder again,
        // so later icon updates land on the visible view.
        if (position == playingPosition)
        {
            playingHolder = holder;
            updatePlayingView();
        }
        else{
            updateNonPlayingView(holder);
        }

        holder.ringName.setText(ringlist.get(position).getRingtone_real_title());
        // onClick reads this tag back to tell the listener which row was tapped.
        holder.itemView.setTag(position);

    }

    private void updateNonPlayingView(MyViewHolder holder) {
        holder.play_button.setImageResource(R.drawable.button_play);
    }

    private void updatePlayingView() {
        // The icon follows the player's live state, so a paused row shows play while it still owns
        // the player.
        if (mediaPlayer.isPlaying())
        {
            playingHolder.play_button.setImageResource(R.drawable.button_pause);
        }
        else{
            playingHolder.play_button.setImageResource(R.drawable.button_play);
        }
    }

    /**
     * TabActivity calls this when it pauses. Releasing the player also resets the owning row's
     * icon and playingPosition.
     */
    void stopPlayer(){
        if (mediaPlayer != null){
            releaseMediaPlayer();
        }
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);

        // When the playing row scrolls off, its holder is reset and detached so later updates do
        // not paint a view that another row now uses. Playback itself continues.
        if (playingPosition == holder.getAdapterPosition())
        {
            updateNonPlayingView(playingHolder);
            playingHolder = null;
        }
    }

    @Override
    public int getItemCount() {
        return ringlist.size();
    }

    @Override
    public void onClick(View v) {

        if (mOnItemClickListener != null)
        {
                // The cast unboxes the Integer position that onBindViewHolder stored in the tag.
                mOnItemClickListener.onItemClick(v, (int)v.getTag());
        }
    }


    public void setOnItemClickListener(RecyclerAdapter.OnRecyclerViewItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }
    /**
     * Each holder listens to its own play button. This is separate from the whole-row click, which
     * the adapter handles.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView ringName;
        ImageView play_button;
        public MyViewHolder(View itemView) {
            super(itemView);
            ringName = itemView.findViewById(R.id.ringtone_title);
            play_button = itemView.findViewById(R.id.play_button);
            play_button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A tap on a different row resets the old row's icon and releases its player before
            // this row loads its own. A tap on the same row toggles pause and resume on the
            // existing player. For example, with row 2 playing, tapping row 5 shows play on row 2,
            // sets playingPosition to 5 and starts row 5's asset.
            if (getAdapterPosition() != playingPosition)
            {
                playingPosition = getAdapterPosition();
                if (mediaPlayer != null)
                {
                    if (playingHolder != null)
                    {
                        updateNonPlayingView(playingHolder);
                    }
                    mediaPlayer.release();
                }
                playingHolder = this;
                startMediaPlayer(playingPosition);
            }
            else
            {
                if(mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                }
                else
                    mediaPlayer.start();
            }
            // The null check covers a start that failed after creating its player, because
            // releaseMediaPlayer then clears the field.
            if (mediaPlayer != null) {
                updatePlayingView();
            }
        }
    }

    /**
     * Opens <ringtone_title>.mp3 from the assets (a title "bell" opens "bell.mp3"), prepares it
     * synchronously and starts it. The descriptor may be closed as soon as setDataSource returns.
     * When playback completes, the player is released, so the row reverts to play and the next tap
     * loads the file again.
     */
    private void startMediaPlayer(int playingPosition)
    {
        try {
            fileDescriptor = assetManager.openFd(ringlist.get(playingPosition).getRingtone_title()+".mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMediaPlayer();
                }
            });
        }
        catch (Exception e)
        {
            // A failure to open or prepare the asset is logged and leaves no row loaded.
            e.printStackTrace();
            if (mediaPlayer != null) {
                releaseMediaPlayer();
            }
            this.playingPosition = -1;
        }
    }

    /**
     * After this, mediaPlayer is null, so updatePlayingView must not run until a new player
     * exists. The playing row's icon is reset first, while playingHolder still points at it.
     */
    private void releaseMediaPlayer() {
        if (playingHolder != null)
        {
            updateNonPlayingView(playingHolder);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playingPosition = -1;
    }

}
