/*
 * Holds one voice recording's metadata as plain fields with accessors, resembling the TbMsgVoz
 * columns in DataBase. Two constructors fill different subsets, and imgGrav is set only through
 * its setter, staying 0 otherwise.
 */
package com.torvivex.Objects;

public class ObjectRecordVoice 
{
	private String titulo;
	private String descricao;
	private String tamanho_kb;
	private String tempo;
	private int imgGrav;
	private String caminho_arquivo;
	private String data_;
	private String hora;
	private String nome_usual;
	private String id_aux;
	
	/**
	 * Short form: caminho_arquivo, data_, hora, nome_usual and id_aux stay null, so code reading
	 * them from an object built here must handle null.
	 */
	public ObjectRecordVoice(String titulo, String descricao, String tamanho_kb,
							 String tempo) {
		this.titulo = titulo;
		this.descricao = descricao;
		this.tamanho_kb = tamanho_kb;
		this.tempo = tempo;
	}
	
	/**
	 * All nine parameters are Strings, so the order titulo, caminho_arquivo, data_, hora,
	 * descricao, tamanho_kb, tempo, nome_usual, id_aux is checked only by position and a swap
	 * still compiles.
	 */
	public ObjectRecordVoice(String titulo, String caminho_arquivo, String data_, String hora,
			String descricao, String tamanho_kb, String tempo, String nome_usual, String id_aux) {
		this.titulo = titulo;
		this.caminho_arquivo = caminho_arquivo;
		this.data_ = data_;
		this.hora = hora;
		this.descricao = descricao;
		this.tamanho_kb = tamanho_kb;
		this.tempo = tempo;
		this.nome_usual = nome_usual;
		this.id_aux = id_aux;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descrição) {
		this.descricao = descrição;
	}
	public String getTamanho_kb() {
		return tamanho_kb;
	}
	public void setTamanho_kb(String tamanho_kb) {
		this.tamanho_kb = tamanho_kb;
	}
	public String getTempo() {
		return tempo;
	}
	public void setTempo(String tempo) {
		this.tempo = tempo;
	}

	public int getImgGrav() {
		return imgGrav;
	}

	public void setImgGrav(int imgGrav) {
		this.imgGrav = imgGrav;
	}

	public String getCaminho_arquivo() {
		return caminho_arquivo;
	}

	public void setCaminho_arquivo(String caminho_arquivo) {
		this.caminho_arquivo = caminho_arquivo;
	}

	public String getData_() {
		return data_;
	}

	public void setData_(String data_) {
		this.data_ = data_;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getNome_usual() {
		return nome_usual;
	}

	public void setNome_usual(String nome_usual) {
		this.nome_usual = nome_usual;
	}

	public String getId_aux() {
		return id_aux;
	}

	public void setId_aux(String id_aux) {
		this.id_aux = id_aux;
	}
	
}
