/*
 * Carries one call recording's details as plain fields with getters and setters; its fields line
 * up with the TbGravacoes columns that DataBase creates, plus two checkbox string fields. The
 * constructor fills the core recording data, while _id, dropbox, gdrive, favorito and both
 * checkbox fields keep Java defaults (0 or null) until their setters run.
 */
package com.torvivex.Objects;

public class DadosChamada 
{
	private int _id;
	private String nome;
	private int idContato;
	private String data;
	private String hora;
	private String caminho_arquivo;
	private String formato;
	private String tipo_chamada;
	private String descricao;
	private String tamanho_kb;
	private String tempo;
	private String hora_arquivo;
	/**
	 * dropbox is held as a String while gdrive and favorito are ints, so callers must read and
	 * write each flag in its own type.
	 */
	private String dropbox;
	private int gdrive;
	private int chamada_enviada;
	/**
	 * Neither checkbox field matches a TbGravacoes column; they live only on this object.
	 */
	private String checkBox_excluir;
	private String checkBox_excluir_group;
	private int favorito;
	
	/**
	 * Argument order differs from field order, since formato and hora_arquivo come after tempo; as
	 * nearly all of these are Strings, swapping two of them still compiles and stores the value in
	 * the wrong field.
	 */
	public DadosChamada(int idContato, String nome,String tipo_chamada,
                        String data, String hora, String caminho_arquivo,  String descricao, String tamanho_kb,
                        String tempo, String formato, String hora_arquivo, int chamada_enviada)
	{
		this.idContato = idContato;
		this.nome = nome;
		this.tipo_chamada = tipo_chamada;
		this.data = data;
		this.hora = hora;
		this.caminho_arquivo = caminho_arquivo;
		this.descricao = descricao;
		this.tamanho_kb = tamanho_kb;
		this.tempo = tempo;
		this.formato = formato;
		this.hora_arquivo = hora_arquivo;
		this.chamada_enviada = chamada_enviada;
	}

	public int getFavorito() {
		return favorito;
	}

	public void setFavorito(int favorito) {
		this.favorito = favorito;
	}

	public String getCheckBox_excluir_group() {
		return checkBox_excluir_group;
	}

	public void setCheckBox_excluir_group(String checkBox_excluir_group) {
		this.checkBox_excluir_group = checkBox_excluir_group;
	}

	public String getCheckBox_excluir() {
		return checkBox_excluir;
	}

	public void setCheckBox_excluir(String checkBox_excluir) {
		this.checkBox_excluir = checkBox_excluir;
	}

	public int getChamada_enviada() {
		return chamada_enviada;
	}

	public void setChamada_enviada(int chamada_enviada) {
		this.chamada_enviada = chamada_enviada;
	}

	public int getGdrive() {
		return gdrive;
	}

	public void setGdrive(int gdrive) {
		this.gdrive = gdrive;
	}

	public String getDropbox() {
		return dropbox;
	}

	public void setDropbox(String dropbox) {
		this.dropbox = dropbox;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getFormato() {
		return formato;
	}
	public void setFormato(String formato) {
		this.formato = formato;
	}
	public int getIdContato() {
		return idContato;
	}
	public void setIdContato(int idContato) {
		this.idContato = idContato;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getTipo_chamada() {
		return tipo_chamada;
	}
	public void setTipo_chamada(String tipo_chamada) {
		this.tipo_chamada = tipo_chamada;
	}
	public String getCaminho_arquivo() {
		return caminho_arquivo;
	}
	public void setCaminho_arquivo(String caminho_arquivo) {
		this.caminho_arquivo = caminho_arquivo;
	}
	/**
	 * The constructor never sets _id, so it reads 0 until set_id is called, for example once the
	 * row's id is known.
	 */
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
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

	public String getHora_arquivo() {
		return hora_arquivo;
	}

	public void setHora_arquivo(String hora_arquivo) {
		this.hora_arquivo = hora_arquivo;
	}
}
