/*
 * The screen reads the recording path and its labels from "Preferences" and builds a MediaPlayer
 * for that file. It seeks to media_length, then either starts playing or waits, as pause says. The
 * button switches between playing and paused, and it keeps media_length and pause in step.
 * onDestroy saves the position and releases the player.
 */
package com.torvivex.playsongs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.Constantes;
import com.torvivex.R;

import java.io.File;

/**
 * Plays the recording whose details Tab_Gravacoes or Tab_Favoritos wrote into "Preferences". The
 * position and the pause flag are static, so they survive a recreation of this screen. The tabs
 * reset both in their onResume.
 */
public class MusicPlayer extends AppCompatActivity {

    /**
     * This is the playback position in milliseconds, as MediaPlayer reports it. It is 0 for "from
     * the start". Being static, it outlives this activity instance.
     */
    public static int media_length = 0;
    /**
     * True means the screen opens paused, with the "play" label. False means it starts playing on
     * creation.
     */
    public static boolean pause = false;

    private MediaPlayer mediaPlayer;
    private Button btn_play_pause;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_music_player);

        resources = getResources();

        SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // An empty or wrong path makes MediaPlayer.create below return null. The screen then only
        // shows the toast.
        String local = prefs.getString(Constantes.CONFIG_OUT_SOUND, "");

        TextView txtv_nome = (TextView) findViewById(R.id.txtv_nome_player);
        TextView txtv_numero = (TextView) findViewById(R.id.txtv_numero_player);
        TextView txtv_data = (TextView) findViewById(R.id.txtv_data_player);
        TextView txtv_hora = (TextView) findViewById(R.id.txtv_hora_player);
        TextView txtv_desc = (TextView) findViewById(R.id.txtv_desc_player);
        btn_play_pause = (Button) findViewById(R.id.btn_play_pause);

        // The labels carry their own separator, so the values are joined straight onto them.
        txtv_nome.setText(prefs.getString(Constantes.CONFIG_NAME_SOUND, ""));
        txtv_numero.setText(prefs.getString(Constantes.CONFIG_NUMBER_SOUND, ""));
        txtv_data.setText(resources.getString(R.string.adapter_data) + prefs.getString(Constantes.CONFIG_DATA_SOUND, ""));
        txtv_hora.setText(resources.getString(R.string.adapter_hora) + prefs.getString(Constantes.CONFIG_HORA_SOUND, ""));
        txtv_desc.setText(resources.getString(R.string.adapter_descricao) + prefs.getString(Constantes.CONFIG_DESC_SOUND, ""));

        // create returns null when the file is missing or cannot be played.
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(local)));
        if (mediaPlayer == null) {
            Toast.makeText(this, resources.getString(R.string.player_arquivo_nao_encontrado), Toast.LENGTH_SHORT).show();
            btn_play_pause.setEnabled(false);
            return;
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the next tap plays from the start.
                media_length = 0;
                pause = true;
                btn_play_pause.setText(resources.getString(R.string.player_reproduzir));
            }
        });

        // The player seeks before it starts, so a screen that was recreated goes on from the saved
        // point. For example, if the user paused at 12000 ms and then rotated the device, the new
        // instance seeks to 12000 and shows "play".
        mediaPlayer.seekTo(media_length);
        if (pause) {
            btn_play_pause.setText(resources.getString(R.string.player_reproduzir));
        } else {
            mediaPlayer.start();
            btn_play_pause.setText(resources.getString(R.string.player_pausar));
        }

        btn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pause) {
                    // The player seeks again on resume because media_length may have changed since
                    // creation. After the track completes it is 0, so playback restarts from the
                    // beginning.
                    mediaPlayer.seekTo(media_length);
                    mediaPlayer.start();
                    pause = false;
                    btn_play_pause.setText(resources.getString(R.string.player_pausar));
                } else {
                    mediaPlayer.pause();
                    // The position is read after pause(), so it is the exact point where the next
                    // tap resumes.
                    media_length = mediaPlayer.getCurrentPosition();
                    pause = true;
                    btn_play_pause.setText(resources.getString(R.string.player_reproduzir));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Keeps the position, so a recreated screen goes on from there.
            if (!pause) {
                // The position is only saved while playing. When paused, media_length already
                // holds the pause point, or 0 after completion, and reading the player here would
                // overwrite that 0 with the end position.
                media_length = mediaPlayer.getCurrentPosition();
            }
            // Releasing frees the player's native resources. Setting the field to null keeps a
            // second onDestroy from touching the released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
