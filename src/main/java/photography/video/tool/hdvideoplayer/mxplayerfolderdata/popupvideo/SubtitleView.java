/*
 * Parses a SubRip file into timed cues and polls a MediaPlayer every 100 ms on the view's own
 * message queue. Each poll shows the text of the first cue whose span holds the current position.
 * setSubSource loads the cues and setPlayer starts or stops polling. run reposts itself until the
 * player is cleared or throws.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the SubRip cue whose span holds the position of the player it follows.
 */
public class SubtitleView extends TextView implements Runnable {
    private static final int UPDATE_INTERVAL = 100;
    /**
     * Hours, minutes, seconds and milliseconds of the start in groups 1 to 4 and of the end in
     * groups 5 to 8; the separator may be a comma or a dot.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private MediaPlayer player;
    private final ArrayList<Cue> cues = new ArrayList<Cue>();

    static class Cue {
        long start;
        long end;
        String text;
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view follows this player until it is replaced; null stops following.
     */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
        // Drops any pending poll, so only one polling loop runs for the view.
        removeCallbacks(this);
        if (player != null) {
            postDelayed(this, UPDATE_INTERVAL);
        }
    }

    /**
     * Reads the SubRip file at path; null, or a file that can't be read, leaves no cues.
     */
    public void setSubSource(String path, String mimeType) {
        cues.clear();
        if (path == null) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                Cue cue = null;
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher timing = TIMING.matcher(line);
                    // A timing line starts a new cue, and following non-blank lines are joined
                    // with newlines into its text until a blank line ends it. Lines met while cue
                    // is null, such as the cue numbers, are skipped.
                    if (timing.find()) {
                        cue = new Cue();
                        cue.start = millis(timing, 1);
                        cue.end = millis(timing, 5);
                        cue.text = "";
                        cues.add(cue);
                    } else if (line.trim().isEmpty()) {
                        cue = null;
                    } else if (cue != null) {
                        cue.text = cue.text.isEmpty() ? line : cue.text + "\n" + line;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // An error partway drops the cues already read, so a file is used whole or not at all.
            cues.clear();
        }
    }

    private static long millis(Matcher m, int group) {
        // Example: 00:01:02,500 gives 0 + 60000 + 2000 + 500 = 62500 ms.
        return Long.parseLong(m.group(group)) * 3600000 + Long.parseLong(m.group(group + 1)) * 60000
                + Long.parseLong(m.group(group + 2)) * 1000 + Long.parseLong(m.group(group + 3));
    }

    /**
     * The text of the cue at that position, or "" between cues.
     */
    String textAt(long position) {
        for (Cue cue : cues) {
            // Both ends are inclusive and cues are searched in file order, so where spans overlap
            // the earlier cue wins.
            if (position >= cue.start && position <= cue.end) {
                return cue.text;
            }
        }
        return "";
    }

    @Override
    public void run() {
        if (player == null) {
            return;
        }
        try {
            String text = textAt(player.getCurrentPosition());
            // Skips setText when the text is unchanged, which spares a relayout on every poll.
            if (!text.contentEquals(getText())) {
                setText(text);
            }
        } catch (IllegalStateException e) {
            // The player was released: nothing to follow any more.
            player = null;
            return;
        }
        postDelayed(this, UPDATE_INTERVAL);
    }
}
