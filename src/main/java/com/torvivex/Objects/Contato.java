package com.torvivex.Objects;

/**
 * Row of TbContato. id stays 0 until setId is called, because the constructors do not take it.
 */
public class Contato 
{
	private int id;
	private String nome;
	private String numero;

	public Contato(String nome) {
		this.nome = nome;
	}

	public Contato(String nome, String numero) {
		this.nome = nome;
		this.numero = numero;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}
}
