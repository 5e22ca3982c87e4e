/*
 * KitoAudioEngine is a shared singleton. After a player starts in channel 20002's predecessor,
 * setting the room config's tokenProvider to "agora" and joining again moves the voice to the
 * other engine. The player made before the move must keep reporting to its notify. The finally
 * block restores the engine, the player and the shared config.
 */
package io.agora.openacall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A room's players follow its voice from one engine to the other. */
@RunWith(RobolectricTestRunner.class)
public class AudioFilePlayerTest {

    @Test
    public void aPlayerKeepsTellingItsCallerAfterTheVoiceMovesToTheOtherEngine() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // Four bytes stand in for the song; only the player's callbacks are checked, not decoded
        // audio.
        Files.write(song.toPath(), new byte[]{1, 2, 3, 4});
        KitoAudioEngine engine = KitoAudioEngine.Companion.getInstance();
        List<String> heard = new CopyOnWriteArrayList<>();
        engine.joinChannel("token", "20001", 10001);
        AudioFilePlayer player = engine.createPlayer(AudioFilePlayer.TAG_MIX);
        try {
            player.setPlayerNotify(new SimplePlayerCallback() {
                @Override
                public void onAudioFilePlaying() {
                    heard.add("playing");
                }
            });
            player.open(song.getPath());
            player.play();
            shadowOf(Looper.getMainLooper()).idle();
            // Clearing here keeps only the callbacks that come after the move.
            heard.clear();

            RoomManager.currentConfig().tokenProvider = "agora";
            engine.joinChannel("token", "20002", 10001);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("playing"), heard);
        } finally {
            // Destroying the player, resetting tokenProvider and leaving the channel returns the
            // singleton and config to their earlier state for later tests.
            player.destroy();
            RoomManager.currentConfig().tokenProvider = null;
            engine.leaveChannel("20002");
        }
    }
}
