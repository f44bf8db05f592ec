/*
 * Groups the values for one recordings row; the chamada argument is stored in duracaoChamada, and
 * that field and hora are package-private, so only this package reads them.
 */
package com.torvivex.Objects;

public class RowGravacoes 
{
	public String nomeContato;
	String duracaoChamada;
	
	String hora;
	public int imgContato;
	int imgFavoritos;
	public int imgSetaGrav;
	
	public RowGravacoes(String nome, String hora, String chamada, int imgPerfil, int setaGravacao) 
	{		
		this.nomeContato = nome;
		this.hora = hora;
		this.duracaoChamada = chamada;
		this.imgContato = imgPerfil;
		this.imgSetaGrav = setaGravacao;
	}

}
