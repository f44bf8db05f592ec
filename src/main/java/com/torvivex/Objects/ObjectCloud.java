package com.torvivex.Objects;

/**
 * One recording to send to the cloud. arquivo is the full path of the file and id the TbGravacoes
 * _id, both as Strings.
 */
public class ObjectCloud 
{
	private String arquivo;
	private String id;
	private String nome;
	private String data;
	private String hora;
	private String formato;
	private String numero;

	public ObjectCloud(String arquivo, String id, String nome, String data, String hora,
			String formato, String numero) {
		this.arquivo = arquivo;
		this.id = id;
		this.nome = nome;
		this.data = data;
		this.hora = hora;
		this.formato = formato;
		this.numero = numero;
	}

	public String getArquivo() {
		return arquivo;
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getData() {
		return data;
	}

	public String getHora() {
		return hora;
	}

	public String getFormato() {
		return formato;
	}

	public String getNumero() {
		return numero;
	}
}
