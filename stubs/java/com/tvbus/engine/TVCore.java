// A stand-in for the TVBus P2P engine (TVCore), which can't be had here. It relays nothing:
// start() reports the address itself, with tvbus:// turned into http://, as the local stream URL.
package com.tvbus.engine;

import org.json.JSONObject;

/**
 * Uma única instância; os relatórios vão ao listener de forma síncrona, na thread de quem chama.
 * Não inventa estatísticas (nenhum onInfo).
 */
public class TVCore {
    private static final TVCore instance = new TVCore();

    private TVListener listener;
    private String mkBroker;
    private String authUrl;
    private String username;
    private String password;

    private TVCore() {
    }

    public static TVCore getInstance() {
        return instance;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    public void setMKBroker(String mkBroker) {
        this.mkBroker = mkBroker;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // Chamado pelo TVService quando o serviço é iniciado
    void inited() {
        if (listener != null) {
            listener.onInited("{\"tvcore\":0}");
        }
    }

    public void start(String address) {
        if (listener == null) {
            return;
        }
        listener.onStart("{\"address\":" + JSONObject.quote(address) + "}");
        String http = address.startsWith("tvbus://") ? "http://" + address.substring(8) : address;
        listener.onPrepared("{\"http\":" + JSONObject.quote(http) + "}");
    }

    public void stop() {
        if (listener != null) {
            listener.onStop("{\"errno\":0}");
        }
    }
}
