package com.torvivex.BancoDados;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the app database and creates all ten tables on first use. The schema here and the steps in
 * onUpgrade must end in the same columns.
 */
public class DataBase extends SQLiteOpenHelper{

	//...............BANCO DE DADOS....................
	private static final String DATABASE_NAME = "OfficePhoneBD.db";
	/**
	 * Raising this makes onUpgrade run on databases already on disk. A new column must go into its
	 * CREATE string and also into an ALTER in onUpgrade.
	 */
	private static final int database_version = 7;
	
	
	//..................QUERYS BANCO DE DADOS......................
	// Criando tabela de Contatos
		private String Q1 = "CREATE TABLE TbContato (" +
				" _id integer primary key " +
				" autoincrement not null," +
				" numero VARCHAR(30) NOT NULL," +
		        " nome_contato VARCHAR(50) NOT NULL" +		        
		        ");";

		// Criando tabela de gravaçoes FEITAS PELO APP
		private String Q2 = "CREATE TABLE TbGravacoes (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				" idContato INTEGER UNSIGNED NOT NULL," +
				" nome_contato VARCHAR(50) NOT NULL," +
				" tipo_chamada VARCHAR(20) NOT NULL," +
		        " data_ DATE NOT NULL," +
		        " hora TIME NOT NULL," +
		        " caminho_arquivo VARCHAR(200) NOT NULL," +
		        " formato VARCHAR(8) NOT NULL," +
		        " descricao VARCHAR(50) NULL," +
		        " tamanho VARCHAR(10) NULL," +
		        " tempo VARCHAR(12) NULL," +
		        " hora_nm_arquivo VARCHAR(6) NOT NULL," +
		        " dropbox boolean NULL," +
		        " chamada_enviada INTEGER NULL," +
		        " gdrive boolean NULL," +
		        " favorito boolean NULL," +
		        " FOREIGN KEY (idContato) REFERENCES TbContato(_id)" +
		        ");";		
		
		// Criando tabela de mensagens de Texto
		private String Q3 = "CREATE TABLE TbMsgTxt (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				" nome_arquivo VARCHAR(50) NOT NULL," +
		        " mensagem VARCHAR(250) NOT NULL," +
		        " data_ DATE NOT NULL," +
		        " hora TIME NOT NULL" +
		        ");";

		// Criando tabela de mensagens de Voz
		private String Q4 = "CREATE TABLE TbMsgVoz (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				" nome_arquivo VARCHAR(50) NOT NULL," +
		        " caminho_arquivo VARCHAR(200) NOT NULL," +
		        " data_ DATE NOT NULL," +
		        " hora TIME NOT NULL," +
		        " descricao VARCHAR(50) NULL," +
		        " tamanho VARCHAR(50) NULL," +
		        " duracao VARCHAR(50) NULL," +
		        " nome_usual VARCHAR(20) NOT NULL" +
		        ");";
	
		// Criando tabela de Atender Automatico 
		private String Q5 = "CREATE TABLE TbAtenderAuto (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				" idContato INTEGER UNSIGNED NOT NULL," +
				" nome_contato VARCHAR(50) NOT NULL," +
				" numero VARCHAR(30) NOT NULL," +
		        " data_ DATE NOT NULL," +
		        " hora TIME NOT NULL," +
		        " descricao VARCHAR(50) NULL," +
		        " FOREIGN KEY (idContato) REFERENCES TbContato(_id)" +
		        ");";
		
		// Criando tabela de BlackList 
				private String Q6 = "CREATE TABLE TbBlackList (" +
						" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						" idContato INTEGER UNSIGNED NOT NULL," +
						" nome_contato VARCHAR(50) NOT NULL," +
						" numero VARCHAR(30) NOT NULL," +
				        " data_ DATE NOT NULL," +
				        " hora TIME NOT NULL," +
				        " descricao VARCHAR(50) NULL," +
				        " FOREIGN KEY (idContato) REFERENCES TbContato(_id)" +
				        ");";
		// Criando tabela de Msgs enviadas automaticamente em forma de Texto
				private String Q7 = "CREATE TABLE TbEnviarMsgTxt (" +
						" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						" idContato INTEGER UNSIGNED NOT NULL," +
						" nome_contato VARCHAR(50) NOT NULL," +
						" numero VARCHAR(30) NOT NULL," +
				        " idMsgTxt INTEGER UNSIGNED NOT NULL," +
				        " FOREIGN KEY (idContato) REFERENCES TbContato(_id)," +
				        " FOREIGN KEY (idMsgTxt) REFERENCES TbMsgTxt(_id)" +
				        ");";
		
		// Criando tabela de Msgs enviadas automaticamente em forma de Voz
		private String Q8 = "CREATE TABLE TbEnviarMsgVoz (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				" idContato INTEGER UNSIGNED NOT NULL," +
				" nome_contato VARCHAR(50) NOT NULL," +
				" numero VARCHAR(30) NOT NULL," +
		        " idMsgVoz INTEGER UNSIGNED NOT NULL," +
		        " FOREIGN KEY (idContato) REFERENCES TbContato(_id)," +
		        " FOREIGN KEY (idMsgVoz) REFERENCES TbMsgVoz(_id) " +
		        " );";
				
		// Criando tabela de Gravações Favoritas
		private String Q9 = "CREATE TABLE TbGravacoesFav (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				" idContato INTEGER UNSIGNED NOT NULL," +
				" nome_contato VARCHAR(50) NOT NULL," +
				" tipo_chamada VARCHAR(20) NOT NULL," +
		        " data_ DATE NOT NULL," +
		        " hora TIME NOT NULL," +
		        " caminho_arquivo VARCHAR(200) NOT NULL," +
		        " formato VARCHAR(8) NOT NULL," +
		        " descricao VARCHAR(50) NULL," +
		        " tamanho VARCHAR(10) NULL," +
		        " tempo VARCHAR(12) NULL," +
		        " idTbGravacoes INTEGER NOT NULL," +
		        " hora_nm_arquivo VARCHAR(6) NOT NULL," +
		        " dropbox boolean NULL," +
		        " chamada_enviada INTEGER NULL," +
		        " gdrive boolean NULL," + 
		        " FOREIGN KEY (idContato) REFERENCES TbContato(_id)" +
		        ");";		

		// Criando tabela de WhiteList 
		private String Q10 = "CREATE TABLE TbWhiteList (" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				" idContato INTEGER UNSIGNED NOT NULL," +
				" nome_contato VARCHAR(50) NOT NULL," +
				" numero VARCHAR(30) NOT NULL," +
		        " data_ DATE NOT NULL," +
		        " hora TIME NOT NULL," +
		        " descricao VARCHAR(50) NULL," +
		        " FOREIGN KEY (idContato) REFERENCES TbContato(_id)" +
		        ");";	
		
public DataBase(Context context) {
		//Definimos o nome do banco de dados
		super(context, DATABASE_NAME, null,
			  //Definimos a versão do banco de dados
			  database_version);
		//Garantimos que o banco de dados está no disco apto para
		//uso, caso contrário ele faz a inicialização
		try {
			// Opening the database here runs onCreate or onUpgrade now, not at the first query.
			// Any exception is swallowed, and the next getWritableDatabase or getReadableDatabase
			// call tries again.
			SQLiteDatabase db = getWritableDatabase();	
			db.getVersion();
		}
		catch (Exception e) {
		}
}
//Definimos o método chamado na primeira vez que o banco de dados
//está sendo criado, esse método normalmente e utilizado para
//executar codigos de criação das tabelas e indices do banco.
//O Android executa o métodos onCreate()somente na primeira vez
//que o banco é criado.
@Override
public void onCreate(SQLiteDatabase db) {    
	   // TbContato is created first, and TbMsgTxt and TbMsgVoz come before the tables that
	   // reference them. This keeps every referenced table ahead of its referrers.
	   db.execSQL(Q1);		
	   db.execSQL(Q2);	
	   db.execSQL(Q3);
	   db.execSQL(Q4);
	   db.execSQL(Q5);
	   db.execSQL(Q6);	   
	   db.execSQL(Q7);	   
	   db.execSQL(Q8);	
	   db.execSQL(Q9);
	   db.execSQL(Q10);
}
//Neste método utilizamos o codigo abaixo para sempre que encontrarmos
//uma versão antiga do banco de dados, fazermos toda a rotina de troca
//de versão.

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion,
					  int newVersion) {
	// Every version below 7 runs the same five ALTERs. An ALTER throws if its column already
	// exists. Each failure is caught on its own, so the statements after it still run.
	if(oldVersion < 7){
		String[] alteracoes = {
			"ALTER TABLE TbGravacoes ADD COLUMN chamada_enviada INTEGER NULL",
			// TbGravacoesFav gets chamada_enviada and gdrive, as in Q9, but no favorito column.
			"ALTER TABLE TbGravacoesFav ADD COLUMN chamada_enviada INTEGER NULL",
			
			"ALTER TABLE TbGravacoes ADD COLUMN gdrive boolean NULL",
			"ALTER TABLE TbGravacoesFav ADD COLUMN gdrive boolean NULL",
			
			// Only TbGravacoes has favorito, matching Q2.
			"ALTER TABLE TbGravacoes ADD COLUMN favorito boolean NULL"
		};
		for(String alteracao : alteracoes){
			try{
				db.execSQL(alteracao);
			}catch(Exception e){
				Log.d("Database", "error");
				e.printStackTrace();
			}
		}

	}	
	}
}
