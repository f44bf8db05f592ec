package com.torvivex.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.Constantes;
import com.torvivex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Storage location screen. It browses folders and saves the chosen one under "Config_Salvar_em"
 * without "OfficePhone": PhoneStatReceiver and AdapterAjustes append that themselves.
 */
public class ListaPastaActivity extends AppCompatActivity {

    private File pastaAtual;
    private TextView txtv_pasta_atual;
    private ListView lv_pastas;
    /**
     * Same order as the rows of lv_pastas, so a clicked position indexes it directly. The ".." row,
     * when present, is the parent folder.
     */
    private List<File> pastas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lista_pasta);

        txtv_pasta_atual = (TextView) findViewById(R.id.txtv_pasta_atual);
        lv_pastas = (ListView) findViewById(R.id.lv_pastas);
        Button btn_escolher_pasta = (Button) findViewById(R.id.btn_escolher_pasta);

        // Starts at the present setting. An empty or missing folder starts at the external storage.
        SharedPreferences preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String salvar_em = preferences.getString(Constantes.CONFIG_SALVAR_EM, "");
        pastaAtual = new File(salvar_em);
        if (salvar_em.equals("") || !pastaAtual.isDirectory()) {
            pastaAtual = Environment.getExternalStorageDirectory();
        }

        AttLista();

        lv_pastas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pastaAtual = pastas.get(position);
                AttLista();
            }
        });

        btn_escolher_pasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                // getAbsolutePath gives no trailing separator, except for the root folder "/".
                editor.putString(Constantes.CONFIG_SALVAR_EM, pastaAtual.getAbsolutePath());
                editor.apply();
                finish();
            }
        });
    }

    /**
     * Shows pastaAtual and lists its folders by name, after a ".." row when it has a parent.
     */
    public void AttLista() {
        txtv_pasta_atual.setText(pastaAtual.getAbsolutePath());

        pastas = new ArrayList<>();
        List<String> nomes = new ArrayList<>();

        if (pastaAtual.getParentFile() != null) {
            pastas.add(pastaAtual.getParentFile());
            nomes.add("..");
        }

        // listFiles gives null when the folder cannot be read, and then only ".." is shown.
        File[] arquivos = pastaAtual.listFiles();
        if (arquivos != null) {
            Arrays.sort(arquivos);
            for (File arquivo : arquivos) {
                if (arquivo.isDirectory()) {
                    pastas.add(arquivo);
                    nomes.add(arquivo.getName());
                }
            }
        }

        lv_pastas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
    }
}
