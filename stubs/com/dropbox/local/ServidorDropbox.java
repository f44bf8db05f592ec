/*
 * Stand-in for the Dropbox API server: a local HTTP server on 127.0.0.1 that answers the SDK's
 * upload call (2/files/upload), keeps the files under a local folder and accepts only the tokens
 * made by novoToken (LoginDropbox hands them out). iniciar() also routes the SDK's https requests
 * for the *.dropboxapi.com hosts to the address in the "dropbox.local.endereco" property.
 */
package com.dropbox.local;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServidorDropbox {
    /** Folder the uploaded files are kept under; default <java.io.tmpdir>/dropbox-local. */
    public static final String PROP_PASTA = "dropbox.local.pasta";
    /** Address (http://127.0.0.1:port) the *.dropboxapi.com requests go to; set by iniciar(). */
    public static final String PROP_ENDERECO = "dropbox.local.endereco";

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static HttpServer servidor;

    /** Starts the server once and points the Dropbox API hosts at it. */
    public static synchronized void iniciar() throws IOException {
        if (servidor != null) return;
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/2/files/upload", ServidorDropbox::upload);
        Thread inicio = new Thread(servidor::start); // its dispatcher thread inherits daemon, so the JVM can end
        inicio.setDaemon(true);
        inicio.start();
        System.setProperty(PROP_ENDERECO, "http://127.0.0.1:" + servidor.getAddress().getPort());
        final URL padrao = new URL("https://localhost/"); // keeps the JDK's own https handler
        try {
            URL.setURLStreamHandlerFactory(protocolo -> !"https".equals(protocolo) ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    return destino(padrao, u).openConnection();
                }
                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    return destino(padrao, u).openConnection(p);
                }
            });
        } catch (Error jaInstalada) {
            // Only one factory per JVM: one installed earlier (another Robolectric sandbox) reads
            // PROP_ENDERECO on every request, so it reaches this server too.
        }
    }

    private static URL destino(URL padrao, URL u) throws IOException {
        String endereco = System.getProperty(PROP_ENDERECO);
        if (endereco != null && u.getHost().endsWith(".dropboxapi.com")) return new URL(endereco + u.getFile());
        return new URL(padrao, u.toExternalForm());
    }

    public static File pasta() {
        return new File(System.getProperty(PROP_PASTA, new File(System.getProperty("java.io.tmpdir"), "dropbox-local").getPath()));
    }

    /** A new token the server accepts from now on. */
    public static String novoToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    private static void upload(HttpExchange troca) throws IOException {
        String auth = troca.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            troca.getRequestBody().transferTo(OutputStream.nullOutputStream());
            responde(troca, 401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
            return;
        }
        // Dropbox-API-Arg: {"path": "/a/b.wav", "mode": "overwrite", ...}; "update" mode is an object.
        String caminho = null, modo = null;
        JsonParser arg = new JsonFactory().createParser(troca.getRequestHeaders().getFirst("Dropbox-API-Arg"));
        arg.nextToken();
        while (arg.nextToken() == JsonToken.FIELD_NAME) {
            String campo = arg.getCurrentName();
            JsonToken valor = arg.nextToken();
            if (campo.equals("path")) caminho = arg.getText();
            if (campo.equals("mode") && valor == JsonToken.VALUE_STRING) modo = arg.getText();
            arg.skipChildren();
        }
        File arquivo = new File(pasta(), caminho);
        if (arquivo.exists() && !"overwrite".equals(modo)) {
            responde(troca, 409, "{\"error_summary\": \"path/conflict/file/\", \"error\": {\".tag\": \"path\", "
                    + "\"reason\": {\".tag\": \"conflict\", \"conflict\": {\".tag\": \"file\"}}, \"upload_session_id\": \"\"}}");
            return;
        }
        arquivo.getParentFile().mkdirs();
        Files.copy(troca.getRequestBody(), arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // FileMetadata as the SDK reads it: name, id, client_modified, server_modified, rev, size required.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        String agora = formato.format(new Date(arquivo.lastModified()));
        StringWriter json = new StringWriter();
        JsonGenerator g = new JsonFactory().createGenerator(json);
        g.writeStartObject();
        g.writeStringField(".tag", "file");
        g.writeStringField("name", arquivo.getName());
        g.writeStringField("id", "id:" + Integer.toHexString(caminho.toLowerCase().hashCode()));
        g.writeStringField("client_modified", agora);
        g.writeStringField("server_modified", agora);
        g.writeStringField("rev", String.format("%016x", System.nanoTime()));
        g.writeNumberField("size", arquivo.length());
        g.writeStringField("path_lower", caminho.toLowerCase());
        g.writeStringField("path_display", caminho);
        g.writeEndObject();
        g.close();
        responde(troca, 200, json.toString());
    }

    private static void responde(HttpExchange troca, int codigo, String json) throws IOException {
        byte[] corpo = json.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json");
        troca.sendResponseHeaders(codigo, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
