/*
 * Holds one contact entry exactly as a database cursor yields it: ids, name, number, date, time
 * and description. The constructor fills every field at once, and the setters change single fields
 * afterwards. Only _id has both a getter and a setter.
 */
package com.torvivex.Objects;

/**
 * Row of TbBlackList or TbWhiteList. Every field is a String, _id and idContato included.
 */
public class ObjectBlackList 
{
	private String _id;
	private String idContato;
	private String nome_contato;
	private String numero;
	private String data;
	private String hora;
	private String descricao;

	/**
	 * The arguments come in the same order as the fields, so a caller passing cursor columns must
	 * keep that order. Every field is stored without any check.
	 */
	public ObjectBlackList(String _id, String idContato, String nome_contato, String numero,
			String data, String hora, String descricao) {
		this._id = _id;
		this.idContato = idContato;
		this.nome_contato = nome_contato;
		this.numero = numero;
		this.data = data;
		this.hora = hora;
		this.descricao = descricao;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setIdContato(String idContato) {
		this.idContato = idContato;
	}

	public String getNome_contato() {
		return nome_contato;
	}

	public void setNome_contato(String nome_contato) {
		this.nome_contato = nome_contato;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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
}
