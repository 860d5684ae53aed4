/*
 * Plain data holder for one list entry. ringtone_title is the asset base name, played as
 * <title>.mp3 and passed on as file_name. ringtone_real_title is the text shown in the list and on
 * the settings screen. TabActivity fills the two titles by index from its string arrays.
 */
package avenue.iphone.rigtoneforandroid;

public class Ringtone {

    private String ringtone_title;
    private String ringtone_real_title;
    private String ringtone_time;
    private boolean isPlaying;

    public String getRingtone_title() {
        return ringtone_title;
    }

    public void setRingtone_title(String ringtone_title) {
        this.ringtone_title = ringtone_title;
    }

    public String getRingtone_time() {
        return ringtone_time;
    }

    public void setRingtone_time(String ringtone_time) {
        this.ringtone_time = ringtone_time;
    }

    public boolean getisPlaying(){
        return isPlaying;
    }
    public void setisPlaying(boolean playing){
        this.isPlaying = playing;
    }

    public String getRingtone_real_title() {
        return ringtone_real_title;
    }

    public void setRingtone_real_title(String ringtone_real_title) {
        this.ringtone_real_title = ringtone_real_title;
    }
}
