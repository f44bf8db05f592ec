/*
 * Robolectric tests of the app's SQLite file OfficePhoneBD.db. In one path, starting MainActivity
 * creates the file fresh. In the other, a version 6 schema is built by hand and then opened
 * through DataBase. Both paths reopen the file directly with abreArquivo, expect user version 7
 * and use colunas to check the added columns. The upgrade case runs twice, with and without
 * chamada_enviada already in TbGravacoes, and finally reads the old row back through BD to show
 * that it survived.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvivex.Activities.MainActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.BancoDados.DataBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BancoDadosTest extends TesteBase {

    private SQLiteDatabase abreArquivo() {
        // Flags 0 open the database read-write without creating it, so the file must already exist
        // at the app's database path.
        return SQLiteDatabase.openDatabase(app.getDatabasePath("OfficePhoneBD.db").getPath(), null, 0);
    }

    private static List<String> colunas(SQLiteDatabase db, String tabela) {
        List<String> nomes = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + tabela + ")", null)) {
            while (c.moveToNext()) {
                nomes.add(c.getString(1));
            }
        }
        return nomes;
    }

    /** Job 20: the first use creates the database at version 7 with its ten tables. */
    @Test
    public void criaVersao7ComDezTabelas() {
        // The test relies on starting MainActivity to create the database file that abreArquivo
        // then opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        SQLiteDatabase db = abreArquivo();
        assertEquals(7, db.getVersion());
        TreeSet<String> tabelas = new TreeSet<>();
        // The Tb prefix leaves out SQLite's and Android's own tables, such as sqlite_sequence from
        // AUTOINCREMENT and android_metadata. The TreeSet sorts the names, so the string
        // comparison does not depend on creation order.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'Tb%'", null)) {
            while (c.moveToNext()) {
                tabelas.add(c.getString(0));
            }
        }
        assertEquals("[TbAtenderAuto, TbBlackList, TbContato, TbEnviarMsgTxt, TbEnviarMsgVoz, TbGravacoes, "
                + "TbGravacoesFav, TbMsgTxt, TbMsgVoz, TbWhiteList]", tabelas.toString());
        // containsAll checks only that the newer columns exist, not the full column list or the
        // column order.
        assertTrue(colunas(db, "TbGravacoes").containsAll(List.of("chamada_enviada", "gdrive", "favorito")));
        assertTrue(colunas(db, "TbGravacoesFav").containsAll(List.of("chamada_enviada", "gdrive")));
        db.close();
    }

    /** A version 6 database gains the new columns and keeps its rows. */
    @Test
    public void atualizaBancoDaVersao6() {
        atualizaDaVersao6("");
    }

    /** A version 6 database that already has chamada_enviada still gains gdrive and favorito. */
    @Test
    public void atualizaBancoDaVersao6ComChamadaEnviada() {
        // The fragment ends in a comma because it is spliced into TbGravacoes only, just before
        // that table's foreign key clause.
        atualizaDaVersao6(" chamada_enviada INTEGER NULL,");
    }

    private void atualizaDaVersao6(String jaTem) {
        File arquivo = app.getDatabasePath("OfficePhoneBD.db");
        // Creates the databases folder so that openOrCreateDatabase has a directory to place the
        // file in.
        arquivo.getParentFile().mkdirs();
        SQLiteDatabase v6 = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
        // The fragments are plain strings concatenated into whole CREATE TABLE statements. Each
        // one ends with a comma so the next can follow, and fk closes the statement.
        String contato = " idContato INTEGER UNSIGNED NOT NULL, nome_contato VARCHAR(50) NOT NULL,";
        String gravacao = contato + " tipo_chamada VARCHAR(20) NOT NULL, data_ DATE NOT NULL, hora TIME NOT NULL,"
                + " caminho_arquivo VARCHAR(200) NOT NULL, formato VARCHAR(8) NOT NULL, descricao VARCHAR(50) NULL,"
                + " tamanho VARCHAR(10) NULL, tempo VARCHAR(12) NULL,";
        String fk = " FOREIGN KEY (idContato) REFERENCES TbContato(_id));";
        String lista = contato + " numero VARCHAR(30) NOT NULL, data_ DATE NOT NULL, hora TIME NOT NULL,"
                + " descricao VARCHAR(50) NULL," + fk;
        String id = " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
        v6.execSQL("CREATE TABLE TbContato (_id integer primary key autoincrement not null,"
                + " numero VARCHAR(30) NOT NULL, nome_contato VARCHAR(50) NOT NULL);");
        v6.execSQL("CREATE TABLE TbGravacoes" + id + gravacao
                + " hora_nm_arquivo VARCHAR(6) NOT NULL, dropbox boolean NULL," + jaTem + fk);
        v6.execSQL("CREATE TABLE TbMsgTxt" + id + " nome_arquivo VARCHAR(50) NOT NULL, mensagem VARCHAR(250) NOT NULL,"
                + " data_ DATE NOT NULL, hora TIME NOT NULL);");
        v6.execSQL("CREATE TABLE TbMsgVoz" + id + " nome_arquivo VARCHAR(50) NOT NULL, caminho_arquivo VARCHAR(200) NOT NULL,"
                + " data_ DATE NOT NULL, hora TIME NOT NULL, descricao VARCHAR(50) NULL, tamanho VARCHAR(50) NULL,"
                + " duracao VARCHAR(50) NULL, nome_usual VARCHAR(20) NOT NULL);");
        v6.execSQL("CREATE TABLE TbAtenderAuto" + id + lista);
        v6.execSQL("CREATE TABLE TbBlackList" + id + lista);
        v6.execSQL("CREATE TABLE TbEnviarMsgTxt" + id + contato + " numero VARCHAR(30) NOT NULL,"
                + " idMsgTxt INTEGER UNSIGNED NOT NULL, FOREIGN KEY (idContato) REFERENCES TbContato(_id),"
                + " FOREIGN KEY (idMsgTxt) REFERENCES TbMsgTxt(_id));");
        v6.execSQL("CREATE TABLE TbEnviarMsgVoz" + id + contato + " numero VARCHAR(30) NOT NULL,"
                + " idMsgVoz INTEGER UNSIGNED NOT NULL, FOREIGN KEY (idContato) REFERENCES TbContato(_id),"
                + " FOREIGN KEY (idMsgVoz) REFERENCES TbMsgVoz(_id));");
        v6.execSQL("CREATE TABLE TbGravacoesFav" + id + gravacao + " idTbGravacoes INTEGER NOT NULL,"
                + " hora_nm_arquivo VARCHAR(6) NOT NULL, dropbox boolean NULL," + fk);
        v6.execSQL("CREATE TABLE TbWhiteList" + id + lista);
        // Only the NOT NULL columns get values. As the first AUTOINCREMENT row, this row has id 1,
        // which is the id used to read it back at the end.
        v6.execSQL("INSERT INTO TbGravacoes (idContato, nome_contato, tipo_chamada, data_, hora, caminho_arquivo,"
                + " formato, hora_nm_arquivo) VALUES (1, 'Bia', 'x', 'd', 'h', '/c/', '.wav', '100000')");
        // The user version is set to 6 so that the file counts as the old schema, which opening
        // through DataBase must bring to 7.
        v6.setVersion(6);
        v6.close();

        // The test relies on creating and closing DataBase to run the upgrade. The file is then
        // reopened directly to inspect the result.
        new DataBase(app).close();
        SQLiteDatabase db = abreArquivo();
        assertEquals(7, db.getVersion());
        assertTrue(colunas(db, "TbGravacoes").containsAll(List.of("chamada_enviada", "gdrive", "favorito")));
        assertTrue(colunas(db, "TbGravacoesFav").containsAll(List.of("chamada_enviada", "gdrive")));
        db.close();
        // Reading the old row through BD shows that the upgrade kept the row and that BD can map
        // it with the new columns in place.
        assertEquals("Bia", BD.getInstance(app).RetornaChamadaBD("TbGravacoes", "1").getNome());
    }
}
