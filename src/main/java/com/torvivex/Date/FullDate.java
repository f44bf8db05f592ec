/*
 * Formats one moment, captured once at construction, into day, month, year and time strings in the
 * device's default locale and time zone; every getter reads that stored instant, so repeated calls
 * never move forward.
 */
package com.torvivex.Date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FullDate {
	
	public SimpleDateFormat dateDay = new SimpleDateFormat("dd");
	public SimpleDateFormat dateYear = new SimpleDateFormat("yyyy");
	public SimpleDateFormat dateMonth = new SimpleDateFormat("MM");
	public SimpleDateFormat dateFormat_hora = new SimpleDateFormat ("HH:mm:ss");
	public SimpleDateFormat dateFormat_hora_simples = new SimpleDateFormat ("HH_mm_ss");
	public Date data = new Date();
	public Calendar cal = Calendar.getInstance();
	public Date data_atual = cal.getTime();
	private String day, month, year, hora;
	public FullDate(){}
	
	public String getDay(){
		day = dateDay.format(data_atual); 
		return day;
	}
	
	public String getMonth(){
		month = dateMonth.format(data_atual);
		return month;
	}
	
	public String getYear(){
		year = dateYear.format(data_atual);
		return year;
	}
	
	public String getHora(){
		hora = dateFormat_hora.format(data_atual);
		return hora;
	}
	
	/**
	 * Writes into the same hora field as getHora, so the field holds whichever ran last; 14:05:09
	 * comes out here as 14_05_09.
	 */
	public String getHoraSimples(){
		hora = dateFormat_hora_simples.format(data_atual);
		return hora;
	}
	
	
} //final da classe principal
