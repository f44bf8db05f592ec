/*
 * Robolectric tests of the MusicPlayer screen opened from a recording's long-press menu. Before
 * each test, gravacao puts a recording of Ana in the database and on disk, and a ShadowMediaPlayer
 * create listener keeps the screen's MediaPlayer in player. midia registers that file with the
 * shadow as 60-second media, so it must run before tocaPeloMenu builds the screen. passa moves the
 * main looper's clock forward, which is how playback time passes in these tests.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torvivex.playsongs.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

public class MusicPlayerTest extends TesteBase {

    private MediaPlayer player;
    private File arquivo;

    @Before
    public void gravacaoDeAna() throws Exception {
        // Holds whichever MediaPlayer was created last, so the tests always check the most recent
        // one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // With 1, gravacao treats the call as outgoing, which decides the folder the file is
        // written to.
        arquivo = gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
    }

    /** The host's media framework: the recording lasts 60 s. */
    private DataSource midia() {
        DataSource ds = DataSource.toDataSource(app, Uri.fromFile(arquivo));
        // MediaInfo(60000, 0): 60 000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(60000, 0));
        return ds;
    }

    /** Taps Play in the recording's menu and opens the screen that asks for. */
    private ActivityController<MusicPlayer> tocaPeloMenu() {
        ExpandableListView lv = abreGravacoes();
        menu(lv, linha(lv, "05-03-2024"), 0);
        // Option 0 of the menu is Play; the shadow only records the started activity, so it is
        // built here from that same intent.
        Intent it = shadowOf(principal).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(MusicPlayer.class, it).setup();
    }

    private static void passa(int ms) {
        // The shadow player's position follows this clock while it plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String texto(MusicPlayer p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** The player shows the recording's details, plays it, pauses, and resumes where it stopped. */
    @Test
    public void tocaPausaERetoma() throws Exception {
        midia();
        MusicPlayer p = tocaPeloMenu().get();
        assertEquals("Ana", texto(p, R.id.txtv_nome_player));
        assertEquals("Date: 05-03-2024", texto(p, R.id.txtv_data_player));
        assertEquals("Time: 10:15:00", texto(p, R.id.txtv_hora_player));
        assertEquals("Description: ", texto(p, R.id.txtv_desc_player));
        Button botao = p.findViewById(R.id.btn_play_pause);
        assertTrue(player.isPlaying());
        assertEquals("Pause", botao.getText().toString());

        // 3 s of play, then 5 s paused: on resume the position must be about 3000 ms rather than
        // 8000, within 100 ms.
        passa(3000);
        botao.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", botao.getText().toString());
        passa(5000);
        botao.performClick();
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getCurrentPosition(), 100);
        assertEquals("Pause", botao.getText().toString());
    }

    /** A recreated screen goes on from where it was; after the end it waits at the beginning, and Play starts there. */
    @Test
    public void guardaAPosicaoEVoltaAoInicioNoFim() throws Exception {
        midia();
        ActivityController<MusicPlayer> c = tocaPeloMenu();
        // After 20 s, recreate must keep both the position and the playing state.
        passa(20000);
        c.recreate();
        assertTrue(player.isPlaying());
        assertEquals(20000, player.getCurrentPosition(), 100);

        // 40 more seconds reach the 60 s end; once recreated, the player waits at 0, stopped, with
        // Play shown.
        passa(40000);
        c.recreate();
        Button botao = c.get().findViewById(R.id.btn_play_pause);
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
        assertEquals("Play", botao.getText().toString());
        botao.performClick();
        assertTrue(player.isPlaying());
    }

    /** A file the device cannot play is reported, and the button does nothing. */
    @Test
    public void arquivoQueNaoTocaEAvisado() throws Exception {
        // addException makes setting this data source throw the IOException, which the screen
        // reports as a missing file before disabling the button.
        ShadowMediaPlayer.addException(midia(), new IOException("formato"));
        MusicPlayer p = tocaPeloMenu().get();
        assertEquals("Recording file not found", ShadowToast.getTextOfLatestToast());
        assertFalse(p.findViewById(R.id.btn_play_pause).isEnabled());
    }
}
