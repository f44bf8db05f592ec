/*
 * Wraps one shared writable SQLite database holding call recordings, favourite recordings,
 * contacts, and black and white lists of numbers. Callers get the single instance from
 * getInstance, which must run with a Context first, and every method then works on the same handle
 * bd. Writes build ContentValues or bound statements. Reads run a query, step a Cursor into plain
 * objects such as DadosChamada, ObjectBlackList and ObjectCloud, and close it. Several lookups
 * chain: a row's idContato leads to TbContato for the current name or number, which
 * RetornaDadosNuvem uses to build upload paths.
 */
package com.torvivex.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;

import com.torvivex.Objects.Contato;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.Objects.ObjectBlackList;
import com.torvivex.Objects.ObjectCloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta classe tem por objetivo fornecer métodos de utilização do banco de dados
 */
public class BD {

    /**
     * Holds the one instance shared by all callers; getInstance sets it once and nothing resets
     * it.
     */
    private static BD database;

    /**
     * Creates the instance on the first call only, so the Context passed then opens the database;
     * Contexts passed on later calls have no effect.
     */
    static public BD getInstance(Context context) {
        if(database == null) {
            database = new BD(context);
        }
        return database;
    }

    /**
     * Opened once in the constructor and left null if opening failed; only
     * RetornaNumeroContatoTabela and RetornaNomeContatoTabela check for null.
     */
    private SQLiteDatabase bd;

    private BD(Context context) {
        DataBase auxBd = new DataBase(context);
        try {
            // A failure here is printed and swallowed, so the constructor still completes with bd
            // null.
            bd = auxBd.getWritableDatabase();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /*************** INSERIR INFORMACOES NO BANCO DE DADOS *********************************/
    public boolean InsertTableTbGravacoes(DadosChamada dc, String Table) {

        // Copies one recording into the named table. Returns true when insert gives a row id and
        // false when it reports -1.
        ContentValues valores;
        boolean resp = false;
        valores = new ContentValues();

        valores.put("idContato", dc.getIdContato());
        valores.put("nome_contato", dc.getNome());
        valores.put("tipo_chamada", dc.getTipo_chamada());
        valores.put("data_", dc.getData());
        valores.put("hora", dc.getHora());
        valores.put("caminho_arquivo", dc.getCaminho_arquivo());
        valores.put("formato", dc.getFormato());
        valores.put("descricao", dc.getDescricao());
        valores.put("tamanho", dc.getTamanho_kb());
        valores.put("tempo", dc.getTempo());
        // Only the favourites table stores the _id of the source TbGravacoes row, which links the
        // copy back to the original.
        if(Table.equals("TbGravacoesFav"))
            valores.put("idTbGravacoes", dc.get_id());
        valores.put("hora_nm_arquivo", dc.getHora_arquivo());
        // A new TbGravacoes row always starts with dropbox "0" and gdrive 0, whatever dc holds.
        // Any other table keeps dc's two flags, the same pattern repeated for gdrive below.
        if(Table.equals("TbGravacoes"))
            valores.put("dropbox", "0");
        else
            valores.put("dropbox", dc.getDropbox());
        valores.put("chamada_enviada", dc.getChamada_enviada());
        if(Table.equals("TbGravacoes"))
            valores.put("gdrive", 0);
        else
            valores.put("gdrive", dc.getGdrive());
        resp = bd.insert(Table, null, valores) != -1;
        return resp;
    }

    /**
     * Adds a contact row with number and name, returning true on success and false when insert
     * reports -1.
     */
    public boolean InsertTableTbContato(Contato contato) {
        ContentValues valores;
        boolean resp = false;
        valores = new ContentValues();

        valores.put("numero", contato.getNumero());
        valores.put("nome_contato", contato.getNome());

        resp = bd.insert("TbContato", null, valores) != -1;
        return resp;
    }

    /**
     * Writes a contact entry into the given list table. The caller supplies idContato, date and
     * time, and descricao starts empty so UpdateDescForChilds can fill it later.
     */
    public boolean InsertTableTbBlackList(Contato contato, String idContato, String data, String hora, String table) {

        ContentValues valores;
        boolean resp = false;
        valores = new ContentValues();
        valores.put("idContato", idContato);
        valores.put("nome_contato", contato.getNome());
        valores.put("numero", contato.getNumero());
        valores.put("data_", data);
        valores.put("hora", hora);
        valores.put("descricao", "");

        resp = bd.insert(table, null, valores) != -1;

        return resp;
    }

    /* ********** ATUALIZAR INFORMACOES DE UMA DETERMINADA ENTRADA NO BANCO DE DADOS ***********/
    public void UpdateTableTbGravacoes(int id, String tempo, String tamanho) {
        // Sets size and duration on a row chosen by position, not by _id. A new cursor sits before
        // the first row, so move(id) lands on position id-1 in the default query order. With rows
        // _id 4, 7 and 9, an id of 2 updates _id 7.
        ContentValues valores = new ContentValues();
        valores.put("tamanho", tamanho);
        valores.put("tempo", tempo);
        String[] colunas = new String[]{"_id"};
        Cursor cursor = bd.query("TbGravacoes", colunas, null, null, null, null, null);
        cursor.move(id);
        // Reads the _id at that position before closing the cursor, so the update below can target
        // the row by key.
        int idLinha = cursor.getInt(0);
        if (cursor != null) {
            cursor.close();
        }
        bd.update("TbGravacoes", valores, "_id = ?", new String[]{"" + idLinha});
    }

    //METODO RESPONSAVEL POR RETORNAR A QUANTIDADE DE ELEMENTOS DA TABELA TbGravacoes
    public int UltimoElementoTbGravacoes() {
        // Returns the row count, not the largest _id; after deletions the two can differ.
        return (int) DatabaseUtils.queryNumEntries(bd, "TbGravacoes");
    }

    /* ********** RETORNAR TODAS AS INFORMACOES QUE ESTÁ CONTIDA NOS CAMPOS DA TABELA ***********/
    public List ReturnAll(String orderBy, String Table, boolean tab2) {
        // Returns every row of Table as DadosChamada, sorted by orderBy, which is passed as is and
        // may be null for default order.
        List<DadosChamada> list = new ArrayList<>();
        String[] colunas;

        // tab2 adds the favorito column as index 15. Indexes 0 to 14 are the same in both lists,
        // so the reads below hold for either.
        if(tab2)
            colunas = new String[] { "idContato", "nome_contato", "tipo_chamada", "data_",
                        "hora", "caminho_arquivo", "descricao", "tamanho", "tempo", "formato",
                        "_id", "hora_nm_arquivo", "dropbox", "chamada_enviada", "gdrive", "favorito" };
        else
            colunas = new String[] { "idContato", "nome_contato", "tipo_chamada", "data_",
                    "hora", "caminho_arquivo", "descricao", "tamanho", "tempo", "formato",
                    "_id", "hora_nm_arquivo", "dropbox", "chamada_enviada", "gdrive" };

        Cursor cursor = null;

        try {
            // A failing query, for example one naming a column the table lacks, is swallowed and
            // leaves cursor null, and the method then returns an empty list.
            cursor = bd.query(Table, colunas, null, null, null, null, orderBy);
        } catch(Exception e) {

        }

        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    // The constructor arguments are placeholders; the setters below replace them
                    // with the values read from the row.
                    DadosChamada d = new DadosChamada(0, "", "", "", "", "", "",
                            "tamanho", "tempo", "", "", 0);
                    d.setIdContato(cursor.getInt(0));
                    d.setNome(cursor.getString(1));
                    d.setTipo_chamada(cursor.getString(2));
                    d.setData(cursor.getString(3));
                    d.setHora(cursor.getString(4));
                    d.setCaminho_arquivo(cursor.getString(5));
                    d.setDescricao(cursor.getString(6));
                    d.setTamanho_kb(cursor.getString(7));
                    d.setTempo(cursor.getString(8));
                    d.setFormato(cursor.getString(9));
                    d.set_id(cursor.getInt(10));
                    d.setHora_arquivo(cursor.getString(11));
                    d.setDropbox(cursor.getString(12));
                    d.setChamada_enviada(cursor.getInt(13));

                    d.setGdrive(cursor.getInt(14));
                    if(tab2)
                        d.setFavorito(cursor.getInt(15));
                    list.add(d);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    /* ********** RETORNA UM CONTATO PESQUISANDO PELO NOME ***********/
    public Contato PesquisaTbContato(String nome) throws Exception {
        // Returns the first TbContato row whose name matches exactly, with id and number filled
        // in, or null when none does.
        Contato contato = null;

        String where = "nome_contato = ?";
        String[] colunas = new String[] { "_id", "numero" };
        String[] argumentos = new String[] { nome };
        Cursor cursor = bd.query("TbContato", colunas, where, argumentos, null, null, null);

        if(cursor != null && cursor.moveToFirst()) {
            contato = new Contato(nome);
            contato.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            contato.setNumero(cursor.getString(cursor.getColumnIndex("numero")));
        }

        if(cursor != null)
            cursor.close();

        return contato;
    }

    /* ********** RETORNA O NUMERO DE UM CONTATO PESQUISANDO PELO ID DO CONTATO EM UMA TABELA ***********/
    public String RetornaNumeroContatoTabela(String idContato, String NmTabela) throws Exception {

        // Returns null when bd is null, when no row has this _id, or when the read fails. An empty
        // cursor makes getString throw, and the catch turns that into null.
        String resp = null;

        if(bd != null) {

            String where = "_id= ?";
            String[] colunas = new String[] { "numero" };
            String[] argumentos = new String[] { idContato };

            Cursor cursor = bd.query(NmTabela, colunas, where, argumentos, null, null, null);

            try {
                cursor.moveToFirst();
                resp = cursor.getString(0);
            } catch(Exception e) {

            }

            if(cursor != null)
                cursor.close();

        }

        return resp;
    }

    /* ********** RETORNA UM CAMPO COM O NOME DE UM CONTATO A PARTIR DO ID E NOME DA TABELA ***********/
    public String RetornaNomeContatoTabela(String idContato, String NmTabela) throws Exception {

        // Same lookup as RetornaNumeroContatoTabela but for nome_contato, with the same null
        // results for a missing handle or an unknown id.
        String resp = null;

        if(bd != null) {

            String where = "_id= ?";
            String[] colunas = new String[] { "nome_contato" };
            String[] argumentos = new String[] { idContato };

            Cursor cursor = bd.query(NmTabela, colunas, where, argumentos, null, null, null);

            try {
                cursor.moveToFirst();
                resp = cursor.getString(0);
            } catch(Exception e) {

            }

            if(cursor != null)
                cursor.close();

        }

        return resp;
    }


    /* ********** APAGAR INFORMACOES CONFORME IDENTIFICADOR DA LINHA ***********/
    public int ExcluirLinhaTb(String id, String table) {
        // Returns how many rows were removed, which is 0 when no row matches the _id.
        int resp = bd.delete(table, "_id = ?", new String[]{"" + id});
        return resp;
    }

    /* ********** RETORNA O CAMPO 'nmRetorno' DO CONTATO LIGADO A UMA DETERMINADA ENTRADA DA TABELA INFORMADA ***********/
    public String RetornaIdContatoTbGrav(String id, String Table, String nmRetorno) throws Exception {
        // Works in two steps: read idContato from row _id of Table, then return column nmRetorno
        // of that contact from TbContato. An unknown id makes getString throw on the empty cursor,
        // and the exception reaches the caller.
        String where = "_id= ?";
        String[] colunas = new String[] { "idContato" };
        String[] argumentos = new String[] { id };
        Cursor cursor = bd.query(Table, colunas, where, argumentos, null, null, null);

        cursor.moveToFirst();
        String resp = cursor.getString(0);
        if(cursor != null)
            cursor.close();
        return RetornaNumeroTbContato(resp, nmRetorno);
    }

    /* ********** RETORNA O CAMPO 'nmRetorno' DA LINHA QUE CORRESPONDA AO 'id' INFORMADO NA TABELA TbContato ***********/
    public String RetornaNumeroTbContato(String id, String nmRetorno) throws Exception {
        // nmRetorno names the column to read, such as "numero" or "nome_contato". An unknown id
        // throws here rather than returning null.
        String where = "_id = ?";
        String[] colunas = new String[] { nmRetorno };
        String[] argumentos = new String[] { id };
        Cursor cursor = bd.query("TbContato", colunas, where, argumentos, null, null, null);
        cursor.moveToFirst();
        String resp = cursor.getString(0);
        cursor.close();

        return resp;
    }

    /* ********** RETORNA O ID DA GRAVACAO QUE FOI FAVORIZADA ***********/
    public String getIdGravInFav(String Table, String id) {
        // Unlike the lookups around it, returns "" instead of throwing when no row has this _id.
        String where = "_id = ?";
        String[] colunas = new String[] { "idTbGravacoes" };
        String[] argumentos = new String[] { id };
        Cursor cursor = bd.query(Table, colunas, where, argumentos, null, null, null);

        String resp = "";
        if(cursor.moveToFirst())
            resp = cursor.getString(0);

        cursor.close();
        return resp;
    }

    public DadosChamada RetornaChamadaBD(String Table, String id) {

        // Loads one recording by _id with the same column order as ReturnAll without favorito. The
        // row must exist, because the first get throws on an empty cursor.
        String where = "_id = ?";
        String[] colunas = new String[] { "idContato", "nome_contato", "tipo_chamada", "data_",
                "hora", "caminho_arquivo", "descricao", "tamanho", "tempo", "formato", "_id", "hora_nm_arquivo", "dropbox", "chamada_enviada", "gdrive" };
        String[] argumentos = new String[] { id };
        Cursor cursor = bd.query(Table, colunas, where, argumentos, null, null, null);

        cursor.moveToFirst();
        DadosChamada d = new DadosChamada(0, "", "", "", "", "", "", "tamanho", "tempo", "", "", 0);
        d.setIdContato(cursor.getInt(0));
        d.setNome(cursor.getString(1));
        d.setTipo_chamada(cursor.getString(2));
        d.setData(cursor.getString(3));
        d.setHora(cursor.getString(4));
        d.setCaminho_arquivo(cursor.getString(5));
        d.setDescricao(cursor.getString(6));
        d.setTamanho_kb(cursor.getString(7));
        d.setTempo(cursor.getString(8));
        d.setFormato(cursor.getString(9));
        d.set_id(cursor.getInt(10));
        d.setHora_arquivo(cursor.getString(11));
        d.setDropbox(cursor.getString(12));
        d.setChamada_enviada(cursor.getInt(13));
        d.setGdrive(cursor.getInt(14));

        cursor.close();
        return d;
    }

    /* ********** RETORNA O 'idTbGravacoes' DA TABELA 'TbGravacoesFav' A PARTIR DE UMA DETERMINADA ENTRADA ***********/
    public String RetornaIdTbGrav_TbFav(String id) {
        // Returns the source recording id stored in a favourite row, and throws when the favourite
        // _id is unknown.
        String where = "_id = ?";
        String[] colunas = new String[] { "idTbGravacoes" };
        String[] argumentos = new String[] { id };
        Cursor cursor = bd.query("TbGravacoesFav", colunas, where, argumentos, null, null, null);
        cursor.moveToFirst();
        String resp = cursor.getString(0);
        if(cursor != null)
            cursor.close();
        return resp;
    }

    /* ********** ATUALIZAR OS REGISTROS DO NOME DE UM DETERMINADO CONTATO NA TABELA INFORMADA ***********/
    public void UpdateNomeForChilds(String nome_antigo, String Table, String nome) {
        // Renames every row in Table whose stored name equals nome_antigo exactly, so entries
        // follow a contact rename. The updated row count is discarded.
        ContentValues valores = new ContentValues();
        valores.put("nome_contato", nome);

        bd.update(Table, valores, "nome_contato= ?", new String[]{""+nome_antigo});
    }

    /* ********** ATUALIZAR CAMPO DESCRIÇÃO DA TABELA INFORMADA ***********/
    public void UpdateDescForChilds(String id, String Table, String descricao) {
        // Replaces descricao of the row with this _id and has no effect when none matches.
        ContentValues valores = new ContentValues();
        valores.put("descricao", descricao);
        bd.update(Table, valores, "_id = ?", new String[]{"" + id});
    }

    /* ********** ATUALIZAR UM CAMPO ESPECÍFICO DA TABELA ***********/
    public void UpdateTable(String id, String Table, String nomeColuna, String value) {
        // Table and column names are joined into the SQL text, so they must be valid identifiers;
        // only value and id are bound as parameters.
        String strSQL = "UPDATE "+Table+" SET "+nomeColuna+" = ? WHERE _id = ?";
        bd.execSQL(strSQL, new Object[]{value, id});
    }

    /* ********** PESQUISAR SE DETERMINADO ITEM PASSADO EXISTE NA TABELA 'TbGravacoesFav' ***********/
    // Every caller takes true as "no favourite row yet" and false as "already a favourite".
    public boolean VerificaExistenciaFavorito(String id) throws Exception {

        // Returns false only when a favourite row holds this recording id. For example, id "12"
        // gives false if a row stores 12 and true if none does.
        String where = "idTbGravacoes = ?";
        String[] colunas = new String[] { "idTbGravacoes" };
        String[] argumentos = new String[] { id };

        boolean resp = false;

        Cursor cursor = bd.query("TbGravacoesFav", colunas, where, argumentos, null, null, null);

        try {
            cursor.moveToFirst();
        } catch(NullPointerException e) {

        }

        if(cursor != null) {
            // The count check runs first, so getString is never called on an empty cursor. The
            // text comparison then covers a row whose stored value reads differently from id.
            if(cursor.getCount() == 0 || !cursor.getString(0).equals(id)) {
                resp = true;
                if(cursor != null)
                    cursor.close();
            } else {
                resp = false;
                if(cursor != null)
                    cursor.close();
            }
        } else {
            resp = false;
            if(cursor != null)
                cursor.close();
        }

        return resp;
    }

    /**
     * Finds a favourite row's own _id from a recording id. With no such row, getString throws on
     * the empty cursor and the exception reaches the caller.
     */
    public String RetornaIdTbGravacoesFav(String id) throws Exception {

        String where = "idTbGravacoes = ?";
        String[] colunas = new String[] { "_id" };
        String[] argumentos = new String[] { id };

        Cursor cursor = bd.query("TbGravacoesFav", colunas, where, argumentos, null, null, null);

        try {
            cursor.moveToFirst();
        } catch(NullPointerException e) {

        }

        String resp =  cursor.getString(0);

        if(cursor != null)
            cursor.close();

        return resp;
    }

    /* ********** RETORNA O'S DADOS DA TABELA BLACK LIST E WHITE LIST ***********/
    public List ReturnAllTbBlackList(String orderBy, String Table) {
        // Reads every row of the given list table in orderBy order, taking every column as a
        // string, _id included.
        List<ObjectBlackList> list = new ArrayList<>();

        String[] colunas = new String[] { "_id", "idContato", "nome_contato", "numero", "data_", "hora", "descricao" };

        Cursor cursor = bd.query(Table, colunas, null, null, null, null, orderBy);

        // An empty table skips the loop; the do-while would otherwise read a first row before any
        // check.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                ObjectBlackList d = new ObjectBlackList("", "", "", "", "", "", "");
                d.set_id(cursor.getString(0));
                d.setIdContato(cursor.getString(1));
                d.setNome_contato(cursor.getString(2));
                d.setNumero(cursor.getString(3));
                d.setData(cursor.getString(4));
                d.setHora(cursor.getString(5));
                d.setDescricao(cursor.getString(6));

                list.add(d);
            } while (cursor.moveToNext());

        }

        if(cursor != null)
            cursor.close();

        return list;
    }

    /* ********** PESQUISAR INFORMAÇÕES SOBRE O NUMERO CONTIDO NA TABELA INFORMADA ***********/
    public ObjectBlackList RetornaItensBlackList(String Table, String id) {

        // Loads one list entry by _id, and the row must exist. Because _id is not selected, the
        // result's _id keeps its placeholder "".
        String where = "_id = ?";
        String[] colunas = new String[] { "idContato", "nome_contato", "numero", "data_", "hora", "descricao" };
        String[] argumentos = new String[] { id };
        Cursor cursor = bd.query(Table, colunas, where, argumentos, null, null, null);

        cursor.moveToFirst();
        ObjectBlackList d = new ObjectBlackList("", "", "", "", "", "", "");
        d.setIdContato(cursor.getString(0));
        d.setNome_contato(cursor.getString(1));
        d.setNumero(cursor.getString(2));
        d.setData(cursor.getString(3));
        d.setHora(cursor.getString(4));
        d.setDescricao(cursor.getString(5));

        if(cursor != null)
            cursor.close();

        return d;

    }

    /* ********** VERIFICAR SE DETERMINADO NUMERO EXISTE NA BLACK LIST OU WHITE LIST ***********/
    public boolean VerificaNumeroTbBlackWhite(String numero, String table) throws Exception {
        // Matches numero as exact text, so "+5511" and "5511" count as different; comparaNumero
        // does the lenient match.
        String where = "numero = ?";
        String[] colunas = new String[] { "numero" };
        String[] argumentos = new String[] { numero };

        Cursor cursor = bd.query(table, colunas, where, argumentos, null, null, null);
        boolean resp = false;

        try {
            cursor.moveToFirst();
        } catch(NullPointerException e) {

        }

        // getCount is checked first, so an empty result returns false without reading a column.
        if(cursor.getCount() > 0 && cursor.getString(0).equals(numero)) {
            resp = true;
        }

        if(cursor != null)
            cursor.close();

        return resp;
    }

    /* ********** VERIFICAR SE DETERMINADO CONTATO EXISTE NA BLACK LIST OU WHITE LIST ***********/
    public boolean PesquisaIdBlackList(int idContato, String table) {
        // table is one of the two fixed names "TbBlackList" or "TbWhiteList", and only the id is
        // bound as a parameter.
        String where = "idContato = ?";
        // idContato is bound as text, so 42 becomes "42". The result is true when any row in table
        // has it.
        String[] colunas = new String[] { "idContato" };
        String[] argumentos = new String[] { "" + idContato };

        Cursor cursor = bd.query(table, colunas, where, argumentos, null, null, null);
        boolean resp = cursor.getCount() > 0;
        cursor.close();

        return resp;
    }

    /**
     * Lists recordings for cloud upload. With tipo true every row is taken; with tipo false only
     * rows whose flag column is 0 are kept, where isDropBox chooses dropbox or gdrive as that
     * column.
     */
    public List RetornaDadosNuvem(String Table, boolean tipo, boolean isDropBox) {
        String dropBox_or_GDrive = "";
        if(isDropBox)
            dropBox_or_GDrive = "dropbox";
        else
            dropBox_or_GDrive = "gdrive";

        List<ObjectCloud> list = new ArrayList<>();
        String colunas[] = {"nome_contato", "hora_nm_arquivo", "caminho_arquivo", "formato", dropBox_or_GDrive, "_id", "data_", "idContato"};
        Cursor cursor = bd.query(Table, colunas, null, null, null, null, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                boolean resp;

                if(isDropBox) {
                    // The dropbox flag is compared as the text "0" and the gdrive flag as the
                    // integer 0, matching how InsertTableTbGravacoes writes them.
                    resp = cursor.getString(4).equals("0") ? true : false;
                } else {
                    if(cursor.getInt(4) == 0)
                        resp = true;
                    else
                        resp = false;
                }

                // Equivalent to tipo || resp.
                if((!tipo && resp) || tipo) {
                    String caminho = "";
                    String dir = cursor.getString(2);
                    String nm_contato = cursor.getString(0);
                    String hora = cursor.getString(1);
                    String formato = cursor.getString(3);
                    String id = cursor.getString(5);
                    String data = cursor.getString(6);
                    String id_contato = cursor.getString(7);

                    // These initial values remain if a lookup throws. A lookup that finds no row
                    // returns null, and for the name the one stored with the call is used then.
                    String nm_atual = nm_contato;
                    String numero = nm_contato;

                    try {
                        numero = RetornaNumeroContatoTabela(id_contato, "TbContato");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        nm_atual = RetornaNomeContatoTabela(id_contato, "TbContato");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(nm_atual == null)
                        nm_atual = nm_contato;

                    // Joins directory, current name, underscore, time and format with no separator
                    // added. "/rec/" + "Ana" + "_" + "101530" + ".mp3" gives
                    // "/rec/Ana_101530.mp3", so any slash or dot must already be part of dir and
                    // formato.
                    caminho += dir;
                    caminho += nm_atual;
                    caminho += "_";
                    caminho += hora;
                    caminho += formato;

                    // numero is passed on as returned, which is null when the contact has no
                    // TbContato row.
                    ObjectCloud obj = new ObjectCloud(caminho, id, nm_atual, data, hora, formato, numero);
                    list.add(obj);
                }
            } while(cursor.moveToNext());
        }

        if(cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Removes only '(', ')', '-' and '+', keeping spaces and every other character. For example,
     * "+55 (11) 98765-4321" becomes "55 11 987654321", and an empty input returns empty.
     */
    private String getNewNumber(String number) {
        String new_number = "";

        for(int i = 0; i < number.length(); i++)
            if(number.charAt(i) != '(' && number.charAt(i) != ')' && number.charAt(i) != '-' && number.charAt(i) != '+')
                new_number += number.charAt(i);

        return new_number;
    }

    /**
     * Strips numero and each stored number with getNewNumber, then compares them with
     * PhoneNumberUtils.compare, which uses the platform's lenient phone-number matching. It
     * returns true at the first match and false after scanning every row without one.
     */
    public boolean comparaNumero(String numero, String table, Context context) {
        boolean resp = false;
        String[] colunas = new String[] {"numero"};
        Cursor cursor = bd.query(table, colunas, null, null, null, null, null);

        String newNumber = getNewNumber(numero);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                String numeroBd = getNewNumber(cursor.getString(0));
                if(PhoneNumberUtils.compare(context, numeroBd, newNumber)) {
                    resp = true;
                    break;
                }
            } while(cursor.moveToNext());
        }
        cursor.close();
        return resp;
    }
}
