/*
 * Robolectric tests of automatic call recording, driven by the mode stored under Config_Gravacoes
 * and by outgoing-call and phone-state broadcasts. liga and estado send those broadcasts.
 * iniciados and parados drain the started and stopped service queues into simple class names, and
 * chamada wraps one call that ends at once. gravaAteDesligar stands in for the system: it runs
 * ServiceRecorder from its queued intent, waits for the recording thread, writes 51200 bytes to
 * the output path and registers a media duration before sending idle. confere then compares each
 * row's time, size and file path with those values.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.Contato;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.Services.ServiceRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GravacaoAutomaticaTest extends TesteBase {

    /** An outgoing and an answered incoming call are each recorded to their row's file, with duration and size stored at idle. */
    @Test
    public void gravaChamadaEnviadaERecebida() throws Exception {
        modo(1);
        liga("5551234");
        // 65000 ms of media must be stored as 1:05 and 3000 ms as 0:03, the times that confere
        // checks below.
        gravaAteDesligar(65000);
        // Ringing followed by offhook makes an answered incoming call, which confere expects to
        // have chamada_enviada 0.
        estado(TelephonyManager.CALL_STATE_RINGING, "5559876");
        estado(TelephonyManager.CALL_STATE_OFFHOOK, "5559876");
        gravaAteDesligar(3000);

        BD bd = BD.getInstance(app);
        List<DadosChamada> linhas = bd.ReturnAll("_id", "TbGravacoes", false);
        assertEquals(2, linhas.size());
        confere(linhas.get(0), "5551234", R.string.bd_chamada_enviada, 1, "1:05");
        confere(linhas.get(1), "5559876", R.string.bd_chamada_recebida, 0, "0:03");
        // The incoming number also gets a contact row that can be found by that number.
        assertEquals("5559876", bd.PesquisaTbContato("5559876").getNumero());
        // One signal listener, however many broadcasts came.
        assertEquals(1, ((Map<?, ?>) campo(shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)),
                "phoneStateRegistrations")).size());
    }

    /** A call hung up before any audio came, so the recorder's stop() fails: the next call is still recorded. */
    @Test
    @Config(shadows = GravadorSemAudio.class)
    public void gravaDepoisDeChamadaCurta() throws Exception {
        modo(1);
        liga("5551234");
        gravaAteDesligar(1000);
        liga("5559876");
        gravaAteDesligar(2000);
        List<DadosChamada> linhas = BD.getInstance(app).ReturnAll("_id", "TbGravacoes", false);
        // The second call's 2000 ms must be stored as 0:02, which shows that the failed stop on
        // the first call left recording working.
        assertEquals("0:02", linhas.get(1).getTempo());
    }

    /** A device's recorder, whose stop() throws when no audio came since start(). */
    @Implements(MediaRecorder.class)
    public static class GravadorSemAudio extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Every stop throws, so both calls in this test hit the failure, and only the second
            // call's stored time is checked.
            throw new RuntimeException("stop failed");
        }
    }

    /** The signal reading turns unknown during a call, as back on LTE after it: hanging up still stops both services. */
    @Test
    public void desligaComSinalDesconhecido() {
        modo(1);
        liga("5551234");
        iniciados();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // Unlike estado, this broadcast carries EXTRA_STATE instead of changing the shadow's call
        // state, and the services must stop on it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        espera();
        assertEquals(Arrays.asList("ServiceButton", "ServiceRecorder"), parados());
    }

    private void confere(DadosChamada linha, String nome, int tipo, int enviada, String tempo) throws Exception {
        assertEquals(nome, linha.getNome());
        assertEquals(enviada, linha.getChamada_enviada());
        assertEquals(tempo, linha.getTempo());
        // 51200 bytes divided by 1024 gives the expected 50.00 kb.
        assertEquals("50.00 kb", linha.getTamanho_kb());
        assertEquals(linha.getIdContato(), BD.getInstance(app).PesquisaTbContato(nome).getId());
        // The folder is salvar_em, then the name, the localized call type and the date, ending in
        // a slash so that the file name can be appended directly.
        assertEquals(Constantes.salvar_em + "/" + nome + "/" + app.getString(tipo) + "/" + linha.getData() + "/",
                linha.getCaminho_arquivo());
        // The file name is the name, an underscore, hora_arquivo and the format. The file must be
        // the one written at the recorder's output path, so its length is 51200.
        File arquivo = new File(linha.getCaminho_arquivo() + nome + "_" + linha.getHora_arquivo() + linha.getFormato());
        assertEquals(51200, arquivo.length());
    }

    /** Runs the started recorder as the system would, records into the path it was given, and ends the call. */
    private void gravaAteDesligar(int duracao) throws Exception {
        Intent servico = null;
        // Drains the whole started queue and keeps the last ServiceRecorder intent, skipping
        // ServiceButton and any other service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(ServiceRecorder.class.getName())) servico = i;
        }
        assertNotNull(servico);
        ServiceController<ServiceRecorder> gravador = Robolectric.buildService(ServiceRecorder.class, servico)
                .create().startCommand(0, 1);
        ((Thread) campo(gravador.get(), "recordthread")).join();
        String saida = shadowOf((MediaRecorder) campo(gravador.get(), "myAudioRecorder")).getOutputPath();
        // The shadow recorder writes no audio, so the test writes 51200 zero bytes to the path
        // itself.
        try (FileOutputStream out = new FileOutputStream(saida)) {
            out.write(new byte[51200]);
        }
        // Registers the duration for this file's URI, so a ShadowMediaPlayer opened on the file
        // reports duracao milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(saida)),
                new ShadowMediaPlayer.MediaInfo(duracao, 0));

        estado(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(parados().contains("ServiceRecorder"));
        // destroy runs the service's teardown, which a queued stop request does not do under
        // Robolectric.
        gravador.destroy();
    }

    /** Mode 2 skips a number on the block list, mode 3 records only a number on the accept list. */
    @Test
    public void listasDeBloqueioEPermitidos() throws Exception {
        lista("111", "TbBlackList");
        lista("333", "TbWhiteList");
        // One number goes on the block list and another on the accept list. Mode 2 records any
        // number except the blocked one, and mode 3 records only the accepted one.
        modo(2);
        assertEquals(Arrays.asList("ServiceButton"), chamada("111"));
        assertEquals(Arrays.asList("ServiceButton", "ServiceRecorder"), chamada("222"));
        modo(3);
        assertEquals(Arrays.asList("ServiceButton"), chamada("444"));
        assertEquals(Arrays.asList("ServiceButton", "ServiceRecorder"), chamada("333"));
    }

    /** Mode 4 only shows the floating button, for outgoing and incoming calls; mode 5 starts nothing. */
    @Test
    public void modosSoBotaoENenhum() {
        modo(4);
        assertEquals(Arrays.asList("ServiceButton"), chamada("555"));
        estado(TelephonyManager.CALL_STATE_RINGING, "666");
        estado(TelephonyManager.CALL_STATE_OFFHOOK, "666");
        assertEquals(Arrays.asList("ServiceButton"), iniciados());
        estado(TelephonyManager.CALL_STATE_IDLE, null);
        modo(5);
        // Mode 5 starts no service, and since no call in this test was recorded, TbGravacoes is
        // still empty.
        assertEquals(Collections.emptyList(), chamada("555"));
        assertEquals(0, BD.getInstance(app).ReturnAll("_id", "TbGravacoes", false).size());
    }

    private void modo(int modo) {
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("Config_Gravacoes", modo).commit();
    }

    private void liga(String numero) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, numero));
        espera();
    }

    private void estado(int estado, String numero) {
        // The shadow's call state is set before the broadcast because the intent carries only the
        // number. The receiver must read the state from TelephonyManager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(estado);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
        espera();
    }

    /** An outgoing call to the number, ended at once: the services it started. */
    private List<String> chamada(String numero) {
        liga(numero);
        List<String> servicos = iniciados();
        estado(TelephonyManager.CALL_STATE_IDLE, null);
        // Drains the stopped queue so that the next call's checks start from empty queues.
        parados();
        return servicos;
    }

    private List<String> iniciados() {
        List<String> nomes = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) nomes.add(i.getComponent().getClassName());
        return simples(nomes);
    }

    private List<String> parados() {
        List<String> nomes = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) nomes.add(i.getComponent().getClassName());
        return simples(nomes);
    }

    private static List<String> simples(List<String> nomes) {
        // Keeps only the simple class name, so com.torvivex.Services.ServiceRecorder becomes
        // ServiceRecorder.
        nomes.replaceAll(n -> n.substring(n.lastIndexOf('.') + 1));
        return nomes;
    }

    private void lista(String numero, String tabela) throws Exception {
        BD bd = BD.getInstance(app);
        // The contact is created with the number as its name and is also given the number as its
        // number.
        Contato c = new Contato(numero);
        c.setNumero(numero);
        bd.InsertTableTbContato(c);
        // The last argument names the target table, so the same call fills either the block list
        // or the accept list, keyed by the contact's id found through its number.
        bd.InsertTableTbBlackList(c, "" + bd.PesquisaTbContato(numero).getId(), "01-02-2024", "10:00:00", tabela);
    }

    private static Object campo(Object dono, String nome) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, so
        // the field must be declared directly on that class.
        Field f = dono.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(dono);
    }
}
