package com.torvivex.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.torvivex.Constantes;
import com.torvivex.R;
import com.torvivex.BancoDados.BD;
import com.torvivex.Date.FullDate;
import com.torvivex.Objects.Contato;
import com.torvivex.Objects.ContatosAgenda;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.Services.ServiceButton;
import com.torvivex.Services.ServiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Call-state receiver. State that must last from one broadcast to the next is kept in static
 * fields, because each onReceive may run on a new instance.
 */
public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";

	private static final int PERMISSION_REQUEST_CODE = 2;

	public static boolean incomingFlag = false;
	public static boolean gravando = false;
	/**
	 * True while the ServiceButton service started by startOption is running. Only startOption
	 * sets it, and it is cleared when the call goes idle or in FinalizaOption.
	 */
	private static boolean option_on = false;
	private static String incoming_number;
	private Context context2;

	public static Intent intentRecorder;
	private static Intent backgroundservice;
	private static Intent optionservice;
	private static Context contextRecorder;
	public static String nome_contato;
	public static String tipo_chamada;
	public static String recname;
	public static String local_salvar;
	public static String local_arquivo;
	public static String phoneNumber = "";
	public static Resources resources;

	public static boolean verificando = false;
	private static boolean analisando = false;
	public FullDate date;
	boolean existe_black_List;
	boolean existe_white_List;

	static MyPhoneStateListener MyListener;
	TelephonyManager Tel;

	//Força Sinal
	public static int sinal;


	/* Verifica se o telefone está em chamada.
	 */
	public boolean isCallActive(Context context){
		int inCallMode;
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		inCallMode = manager.getMode();
		if (inCallMode == AudioManager.MODE_IN_CALL) {
			// A telefone está em chamada.
			return true;
		}
		else {
			// A telefone não está em chamada.
			return false;
		}
	}

	////////////////////REFATORAÇÃO PARA TIPO DE REDE/////////////////
	private Locale locale;

	/**
	 * Type 0 (NETWORK_TYPE_UNKNOWN) gives false. Any other type gives true.
	 */
	public boolean getNetworkTypeName(int type) {

		boolean retorno = true;

		switch (type) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN://Desconhecida
				/**Sem conexão**/
				retorno = false;
				break;
		}
		return retorno;
	}
	////////////////////REFATORAÇÃO/////////////////

    public void setLangRecreate(String langval) {

        Configuration config = context2.getApplicationContext().getResources().getConfiguration();

        locale = new Locale(langval);
        Locale.setDefault(locale);
        config.locale = locale;
        context2.getApplicationContext().getResources().updateConfiguration(config,
                context2.getApplicationContext().getResources().getDisplayMetrics());
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// One listener is registered, on the first broadcast of the process, and sinal changes only
		// in its callback, so the check below sees the value from an earlier callback.
		if (MyListener == null) {
			MyListener   = new MyPhoneStateListener();
			Tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Tel.listen(MyListener , PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}

		// Must be set before Permissions and setLangRecreate, which both read context2.
		this.context2 = context;
		/**
		 * Checagem de permissao
		 */
		if (!Permissions()) { //false, permissões concedidas

			//Seleciona o idioma configurado
			SharedPreferences app_preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			// 1 to 5 select a language. 0 or any other value keeps the current locale.
			int config_idioma = app_preferences.getInt("Config_Idioma", 0);
			switch (config_idioma) {
				case 1:
					/** Inglês**/
					setLangRecreate("en");
					break;
				case 2:
					/** Português**/
					setLangRecreate("pt");
					break;
				case 3:
					/** Espanhol**/
					setLangRecreate("es");
					break;
				case 4:
					/** Alemão**/
					setLangRecreate("de");
					break;
				case 5:
					/** Italiano**/
					setLangRecreate("it");
					break;
			}

			// getGsmSignalStrength reports 99 when the strength is unknown. In that case no
			// recording logic runs, except for the end of a call, which still stops what it began.
			if (sinal == 99 && !TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))){
				/**Não existe sinal**/
			}
			else{
				//Verifica se está em ligação
				TelephonyManager t = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				Log.d(TAG, "getCallState: "+ t.getCallState());

				//Opção de gravação configurada
				SharedPreferences app_preferences2 = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				int config_gravacoes = app_preferences2.getInt("Config_Gravacoes", 0);

				//Nenhuma gravação, interrompe o método
				if (config_gravacoes == 5){

					/**Interrompe gravações**/
				}
				else{
					// While the option service runs, intentRecorder and contextRecorder keep the
					// values from the broadcast that started it. Later number reads from
					// intentRecorder see that older intent.
					if (!option_on) {
						intentRecorder = intent;
						contextRecorder = context;
						Log.d(TAG, "Recebeu o Intent");
					}
					resources = context.getResources();

					Log.d(TAG, "Recebeu o Receiver." + "Conf. grav: " + config_gravacoes);
					// This reduces to "idle, or neither recording nor option service on". For
					// example, an OFFHOOK broadcast while recording with the option service on is
					// ignored.
					if((!gravando || t.getCallState() == TelephonyManager.CALL_STATE_IDLE) && (t.getCallState() == TelephonyManager.CALL_STATE_IDLE || !option_on))
					{

						//Verifiação converter OnReceive para chamadas feitas ou Recebidas
						date = new FullDate();

						if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

							Log.d(TAG, "New OutGoing Call");
							tipo_chamada = resources.getString(R.string.bd_chamada_enviada);
							phoneNumber = intentRecorder.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

							Log.d(TAG, "PhoneNumber: " + phoneNumber);

							// In mode 4, an outgoing call only starts the option service here.
							// Recording is left to that service.
							if (config_gravacoes != 4) {
								incomingFlag = false;
								Log.d(TAG, "incomingFlag: " + incomingFlag);

								//Fiz uma verificação para testar as outras condiçoes, se tadas, recebidas ou bloqueio ...
								VerificaCondicaoGrav(config_gravacoes, phoneNumber, tipo_chamada);

							} else {
								//Start no serviço OptionOn caso não tenha sido ativo.
								if (!option_on) {
									startOption();
								} else {
									if (t.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
										statusTelManager(TelephonyManager.CALL_STATE_IDLE);
									} else {
										statusTelManager(TelephonyManager.CALL_STATE_RINGING);
									}
								}
							}
						}

						else {
							TelephonyManager t1 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							Log.d(TAG, "Não é chamada efetuada");

							if (config_gravacoes != 4) {
								Log.d(TAG, "TelephonyManager: " + t1.getCallState());
								Log.d(TAG, "incomingFlag1: " + incomingFlag);
								statusTelManager(t1.getCallState());
							} else {
								if (t1.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
									statusTelManager(TelephonyManager.CALL_STATE_IDLE);
								} else {
									//Start no serviço OptionOn caso não tenha sido ativo.
									if (!option_on) {
										// Mode 4 incoming call: the number and type are stored
										// now, because no RINGING pass through statusTelManager
										// happens in this branch.
										phoneNumber = intentRecorder.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
										tipo_chamada = resources.getString(R.string.bd_chamada_recebida);
										incomingFlag = true;
										startOption();
									}
									Log.d(TAG, "OptionOn ativado");
								}
							}
						}
					}
				}
			} //em chamada
		}
	} //onReceive

	/*
    * Seção de métodos para persistência dos dados via SQLLite
    * **********************************************************/
	//Salva os dados na tabela TbGravacoes
	public void InserirDadosTabela(BD bd, String tipo_chamada, String caminho_arquivo, String ano_atual,
								   String data_completa, String hora_atual, String nome_contato, String numero,
								   String dia, String mes, String dataArquivo){
		//Pesquisa IdContato na tabela TbContatos, se não tiver insere. Depois obtém o Id do contato
		int idContato = PesquisaTbContato(bd, nome_contato, numero);
		Log.d(TAG, "IdContato PesquisaTbContato: "+idContato);
		//Insere linha do arquivo de gravação na tabela TbGravacoes
		local_arquivo = caminho_arquivo+"/"+nome_contato+"/"+tipo_chamada+"/"+data_completa+"/";
		Log.d(TAG, "Nome local_arquivo: "+local_arquivo );

		//Verifica qual foi selecionado como padrão: mp3, wav ou amr
		SharedPreferences app_preferences = contextRecorder.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
		// 1 selects mp3 and 2 selects amr. 0 or any other value gives wav. This reads
		// contextRecorder, so onReceive must have set it first.
		int tipo_config_op = app_preferences.getInt("Config_Qualidade_grav", 0);

		String formato = ".wav";
		if (tipo_config_op ==1){
			formato = ".mp3";
		}
		else if(tipo_config_op ==2){
			formato = ".amr";
		}
		DadosChamada dc = new DadosChamada(idContato, nome_contato, tipo_chamada, data_completa, hora_atual, local_arquivo, "","","",formato,
				dataArquivo, resources.getString(R.string.bd_chamada_enviada).equals(tipo_chamada) ? 1 : 0);
		boolean isInserted = bd.InsertTableTbGravacoes(dc, "TbGravacoes");
		if (isInserted) { //Verifica se foi inserido corretamente
			Log.d("BD: ", "Inserido com sucesso");
		} else {
			Log.d("BD: ", "Não inserido");
		}

	}

	//Pesquisa Id do contato na tabela TbContato
	public int PesquisaTbContato(BD bd, String nome_contato, String numero){
		int idContato;
		Contato c = null;
		try{
			c = bd.PesquisaTbContato(nome_contato);
		} catch (Exception e){
			Log.d(TAG, "Contato não foi pesquisado. Erro: "+e);
		}
		if(c==null){// Se for null é porque não foi encontrado
			c = new Contato(nome_contato);
			c.setNumero(numero);
			boolean isInserted = bd.InsertTableTbContato(c);
			// If this lookup throws, c keeps the locally built Contato and its id is used.
			try {//Procura novamente após inserir o contato
				c = bd.PesquisaTbContato(nome_contato);
			} catch (Exception e) {
				e.printStackTrace();
			}
			idContato = c.getId(); //Obtém o Id do contato que acabou de ser inserido
			if (isInserted) { //Verifica se foi inserido corretamente
				Log.d("TbContato: ", "Inserido com sucesso");
			} else {
				Log.d("TbContato: ", "Não inserido");
			}
		}else {//Contato encontrado. Pegar o Id desse contato encontrado.
			Log.d(TAG, "Contato já existe em TbContato: "+c.getId());
			idContato = c.getId();
		}

		// Runs for both found and newly inserted contacts.
		bd.UpdateNomeForChilds(c.getNome(), "TbContato", nome_contato);
		Log.d(TAG, "Nomes: "+c.getNome()+", "+nome_contato);

		return idContato; //retorna o Id do contato

	}

	public boolean getGravando(){
		return gravando;
	}

	public void startRecordCall(String phoneNumber){
		// The gravando flag makes repeated calls while a recording is active do nothing.
		if (!this.getGravando()) {
			backgroundservice = new Intent(contextRecorder, ServiceRecorder.class);

			BD bd = BD.getInstance(contextRecorder);
			date = new FullDate();

			//Obtem o nome do contato que esta na Lista de contatos do Android
			ContatosAgenda contatosAgenda = new ContatosAgenda();
			nome_contato = contatosAgenda.getContactName(contextRecorder, phoneNumber);

			//Arquivo
			recname = nome_contato + "_" + date.getHoraSimples();
			Log.d(TAG, "Arquivo: " + recname);

			//Verifica se existe caminho definido, se sim, captura o local
			SharedPreferences app_preferences = contextRecorder.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			String config_salvar_em =  app_preferences.getString("Config_Salvar_em", "");

			try {
				if (config_salvar_em != null && !config_salvar_em.equals("")) {
					Constantes.salvar_em = config_salvar_em + File.separator + "OfficePhone";
					Log.d(TAG, "Local: "+ config_salvar_em);
				} else {
					// With no saved location, files go to DCIM/OfficePhone on shared storage.
					Constantes.salvar_em = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "OfficePhone";
					Log.d(TAG, "Local: "+ config_salvar_em);
				}
			} catch (Exception e) {
				Constantes.salvar_em = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "OfficePhone";
				Log.d(TAG, "Salvar não definido ou não encontrado: "+ e);
			}
			local_salvar = Constantes.salvar_em;

			String mes = date.getMonth(); //Obtem o nome do mês
			Log.d(TAG, "TipoChamada: "+tipo_chamada);

			//Adiciona os dados na tabela GRAVACOES
			InserirDadosTabela(bd, tipo_chamada, local_salvar, date.getYear(),
					date.getDay()+"-"+mes+"-"+date.getYear(), date.getHora(),
					nome_contato, phoneNumber , date.getDay(), date.getMonth(), date.getHoraSimples());

			//Start no serviço de gravação em background
            contextRecorder.startService(backgroundservice);

			// Set only after startService, so an exception above leaves the flag false.
			gravando = true;

			//Apresenta mensagem no Toast avisando que a gravação foi iniciada
			Handler h = new Handler(contextRecorder.getMainLooper());
			final String msg = resources.getString(R.string.toast_gravando);
			h.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(contextRecorder, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	//Trata o estado da chamada
	public void statusTelManager(int op){
		switch (op){
			// Idle ends the call. Both services are stopped and every flag is reset, whether or
			// not a recording happened.
			case TelephonyManager.CALL_STATE_IDLE:
				//Finalizando conexao...grava e salva dados

				if (gravando){
					//Para os serviços de opções e de gravação
					contextRecorder.stopService(optionservice);
					option_on = false;
					contextRecorder.stopService(backgroundservice);
					gravando = false;
					verificando = false;
					Log.d(TAG, "Gravação finalizada ");
					final String msg = resources.getString(R.string.toast_gravacao_salva);
					Toast.makeText(contextRecorder, msg, Toast.LENGTH_SHORT).show();
				}
				else {
					//Sem gravacao
					option_on = false;
					verificando = false;
					incomingFlag = false;
					try {
						contextRecorder.stopService(optionservice);
						Log.d(TAG, "OP On finalizado");
					} catch (Exception e){
						Log.d(TAG, "Serviço não pode ser finalizado: "+e);
					}

				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;
				Log.d(TAG, "incomingFlag: "+incomingFlag);

				verificando = false;
				incoming_number = intentRecorder.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				try {
					// A missing extra throws a NullPointerException on equals. The catch then uses
					// the fixed Portuguese text instead of the string resource.
					if(incoming_number.equals("null") || incoming_number.equals(null))
						incoming_number = resources.getString(R.string.numero_privado);

				} catch (Exception e){
					incoming_number = "Número privado";
				}

				phoneNumber = incoming_number;
				tipo_chamada = resources.getString(R.string.bd_chamada_recebida);
				Log.d(TAG, "Chamada Recebida do número: "+ incoming_number+", " + "incomingFlag: "+incomingFlag);

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// incomingFlag is set by RINGING. Outgoing calls were already handled at
				// NEW_OUTGOING_CALL, so only answered incoming calls are recorded here.
				if (incomingFlag) {
					Log.d(TAG, "OFFHOOK - entrou");

					phoneNumber = incoming_number;
					tipo_chamada = resources.getString(R.string.bd_chamada_recebida);

					//Verifica qual a opção de gravação foi selecionada pelo usuário
					SharedPreferences app_preferences = contextRecorder.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
					int config_gravacoes = app_preferences.getInt("Config_Gravacoes", 0);
					VerificaCondicaoGrav(config_gravacoes, incoming_number,tipo_chamada);
				}
				Log.d(TAG, "OFFHOOK - saiu");
				// Cleared on every OFFHOOK, so a later OFFHOOK without a new RINGING does not
				// record again.
				incomingFlag = false;
				break;
			default:
		}

	}

	// Finaliza Gravação
	public void FinalizaGravaçao(){
		if (this.gravando){
			gravando = false;
			// Exceptions from stopService are swallowed. gravando is already false either way.
			try {
				contextRecorder.stopService(backgroundservice);
				Log.d(TAG, "Gravação finalizada ");
				final String msg = resources.getString(R.string.toast_gravacao_salva);
				Toast.makeText(contextRecorder, msg, Toast.LENGTH_SHORT).show();
			} catch (Exception e){
				//Não parou backgroundservice porque ainda não tinha iniciado!!!
			}
		}
	}

	//Verificar nummero na tabela lista de bloqueio.
	public boolean VerifyTableBlockall(String phoneNumber, Context context, String table){
		boolean resp = false;
		ContatosAgenda agenda = new ContatosAgenda();
		nome_contato = agenda.getContactName(context, phoneNumber);

		BD bd = BD.getInstance(context);
		int id_black_list = PesquisaTbContato(bd,nome_contato, phoneNumber);
		try {
			resp = bd.PesquisaIdBlackList(id_black_list, table);
		} catch (Exception e){
			Log.d(TAG, "Não foi possível verificar a Lista de bloqueio. Erro: "+e);
		}


		return resp;
	}

	//Verifica condicao de gravação (Gravar tudo, lista de bloqueio ou lista de permitidos)
	public void VerificaCondicaoGrav(int config_gravacoes, String phoneNumber, String tipo){

		// The option service starts in every mode, even when the list check below skips recording.
		startOption(); //Inicia o serviço de opções

		// Mode 2 records unless the contact is on TbBlackList.
		if (config_gravacoes == 2){ //Bloquear

			existe_black_List = VerifyTableBlockall(phoneNumber, contextRecorder, "TbBlackList");
			if (!existe_black_List) {
				tipo_chamada = tipo;
				Log.d(TAG, "Tentativa de conexão de chamada: "+phoneNumber);
				startRecordCall(phoneNumber);
			}
		}

		else if (config_gravacoes ==3 ){


			// Mode 3 records only when the contact is on TbWhiteList.
			existe_white_List = VerifyTableBlockall(phoneNumber, contextRecorder, "TbWhiteList");
			if (existe_white_List){
				tipo_chamada = tipo;
				Log.d(TAG, "Tentativa de conexão de chamada: "+phoneNumber);

				startRecordCall(phoneNumber);
			}
		}

		else{//Todas
			tipo_chamada = tipo; //"Chamada Enviada" ou "Chamada Recebida"
			Log.d(TAG, "Iniciando conexão de chamada: "+phoneNumber);

			startRecordCall(phoneNumber);


		}
	}

	/**
	 * Does nothing if option_on is already set, so calling it more than once starts only one
	 * service.
	 */
	public void startOption(){
		if (!option_on){
			Log.d(TAG, "Chamou StartOption");
			option_on = true;
			verificando = false;
			optionservice = new Intent(contextRecorder, ServiceButton.class);
			contextRecorder.startService(optionservice);
		}
	}

	//Para o botão se estiver on
	public void FinalizaOption(){
		if (option_on){
			verificando = false;
			contextRecorder.stopService(optionservice);
			option_on = false;
		}
	}

	/*
	* Seção para verificar as permissões necessárias.
	* */
	private boolean Permissions() {
		/**
		 * Check Current Android Version is >= 6.0 (Marshmallow)
		 */

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> listPermissions = new ArrayList<String>();
			/**
			 * Check Permission is granted or not
			 */

			boolean resp = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (!resp) {
				/**
				 * Permissão não concedida!!!
				 */
				Log.d(TAG, "Esternal Storage: "+resp);
				return true;
			}

			boolean resp1 = checkPermission(Manifest.permission.RECORD_AUDIO);
			if (!resp1) {
				/**
				 * Permissão não concedida!!!
				 */
				Log.d(TAG, "RECORD_AUDIO: "+resp1);
				return true;
			}

			resp1 = checkPermission(Manifest.permission.READ_CONTACTS);
			if (!resp1) {
				/**
				 * Permissão não concedida!!!
				 */
				Log.d(TAG, "READ_CONTACTS: "+resp1);
				return true;
			}

			resp1 = checkPermission(Manifest.permission.READ_PHONE_STATE);
			if (!resp1) {
				/**
				 * Permissão não concedida!!!
				 */
				Log.d(TAG, "READ_PHONE_STATE: "+resp1);
				return true;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if (!Settings.canDrawOverlays(context2.getApplicationContext()))
				{
					return true;
				}
			}
			/**
			 * Se listPermissions estiver vazio, permissão concedida!
			 */

			if (!listPermissions.isEmpty()) {
				return true;
			}

		}
		return false;

	}


	//Verificar se a permissão foi concedida
	private boolean checkPermission(String permissao) {
		// Verifica se a permissão foi concedida.
		int result = ContextCompat.checkSelfPermission(context2.getApplicationContext(), permissao);
		return result== PackageManager.PERMISSION_GRANTED;
	}

	private class MyPhoneStateListener extends PhoneStateListener{
		/**
		 *Mostra a força do sinal instantaneo.
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength){
			super.onSignalStrengthsChanged(signalStrength);

			// The value is 0 to 31, or 99 when unknown.
			sinal = signalStrength.getGsmSignalStrength();
		}
	}

} //Final do PhoneStateReceiver
