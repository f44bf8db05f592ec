/*
 * Holds string constants shared across the app: setting keys for sound, drive, recording,
 * language, sorting, rating, ad removal and save options, the recording file extension, and two
 * preference names. It also holds one mutable static field, salvar_em, which any class can
 * reassign.
 */
package com.torvivex;

public class Constantes {
    //Configs
    public static final String CONFIG_NAME_SOUND = "NAME_SOUND";
    public static final String CONFIG_HORA_SOUND = "HORA_SOUND";
    public static final String CONFIG_DATA_SOUND = "DATA_SOUND";
    public static final String CONFIG_OUT_SOUND = "OUT_SOUND";
    public static final String CONFIG_DESC_SOUND = "DESC_SOUND";
    public static final String CONFIG_NUMBER_SOUND = "NUMBER_SOUND";
    public static final String CONFIG_CONNECTED_DRIVE = "Connected_in_drive";
    public static final String CONFIG_ID_DRIVE = "folder_appid_Drive";
    public static final String CONFIG_ID_APP_FOLDER = "folder_recordingsid_Drive";
    public static final String CONFIG_TIPO_GRAV = "Config_Tipo_grav";
    public static final String CONFIG_IDIOMA = "Config_Idioma";

    public static final String CONFIG_GRAVACOES = "Config_Gravacoes";

    public static final String CONFIG_FREQ_GRAV = "config_freq_grav";
    public static final String CONFIG_OPCAO_MANUAL = "Config_Opcao_Manual";
    public static final String CONFIG_PERMISSAO_REJEITADA = "Config_p_rejeitada";

    public static final String CONFIG_REMOVE_AD_FREE = "Ads_removed_free";

    public static final String CONFIG_ORDENA = "Config_ordena";
    public static final String CONFIG_RATE = "Rate_app";
    public static final String CONFIG_SALVAR_EM = "Config_Salvar_em";

    /**
     * Not final, so its value is whatever was last assigned anywhere in the process, and null
     * until then.
     */
    public static String salvar_em;
    /**
     * File extension for recordings.
     */
    public static final String formato_grav = ".wav";
    //Drive
    public static final String PREFS_DRIVE = "Prefs_drive";
    public static final String PREFS_NAME = "Preferences";

}
