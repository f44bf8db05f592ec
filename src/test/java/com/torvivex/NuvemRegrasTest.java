/*
 * Checks BD.RetornaDadosNuvem on two recordings. A false second argument keeps only the rows not
 * yet sent to the chosen cloud and true keeps all of them, while the third argument chooses
 * between the Dropbox and gdrive flags. Each result's getArquivo must equal the path that gravacao
 * wrote.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;

import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.ObjectCloud;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NuvemRegrasTest extends TesteBase {

    /** tipo false keeps only the rows whose flag is 0, isDropBox picks the flag, and each path is the recorded file. */
    @Test
    public void retornaDadosNuvemFiltraPorFlagEMontaCaminho() throws Exception {
        File ana = gravacao("Ana", "111", "05-03-2024", "14:05:09", "14_05_09", 1);
        File bia = gravacao("Bia", "222", "06-03-2024", "15:00:00", "15_00_00", 0);
        BD bd = BD.getInstance(app);
        // Ana's row (id 1) is marked as sent to Dropbox and Bia's (id 2) to gdrive, so each
        // filtered query leaves only the other recording.
        bd.UpdateTable("1", "TbGravacoes", "dropbox", "1");
        bd.UpdateTable("2", "TbGravacoes", "gdrive", "1");

        assertEquals(Arrays.asList(bia.getPath()), caminhos(bd.RetornaDadosNuvem("TbGravacoes", false, true)));
        assertEquals(Arrays.asList(ana.getPath()), caminhos(bd.RetornaDadosNuvem("TbGravacoes", false, false)));
        List<ObjectCloud> todas = bd.RetornaDadosNuvem("TbGravacoes", true, true);
        assertEquals(Arrays.asList(ana.getPath(), bia.getPath()), caminhos(todas));
        ObjectCloud b = todas.get(1);
        assertEquals(Arrays.asList("2", "Bia", "222", "06-03-2024", "15_00_00", ".wav"),
                Arrays.asList(b.getId(), b.getNome(), b.getNumero(), b.getData(), b.getHora(), b.getFormato()));

        // Deleting Bia's contact row must not remove her recording from the result.
        bd.ExcluirLinhaTb("2", "TbContato");
        assertEquals(Arrays.asList(bia.getPath()), caminhos(bd.RetornaDadosNuvem("TbGravacoes", false, true)));
    }

    private static List<String> caminhos(List<ObjectCloud> lista) {
        List<String> r = new ArrayList<>();
        for (ObjectCloud o : lista) r.add(o.getArquivo());
        return r;
    }
}
