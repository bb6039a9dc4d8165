// A stand-in for Firebase Remote Config (FirebaseRemoteConfig), which can't be had here: its
// values come from the "remoteconfig" section of the local settings file (system property
// "stubs.settings", default stubs/settings.json).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseRemoteConfig {
    private final JSONObject valores;

    private FirebaseRemoteConfig(JSONObject valores) {
        this.valores = valores;
    }

    /**
     * Relê o arquivo a cada chamada; arquivo ausente ou ilegível: todos os valores "".
     */
    public static FirebaseRemoteConfig getInstance() {
        JSONObject secao = null;
        try {
            String caminho = System.getProperty("stubs.settings", "stubs/settings.json");
            String texto = new String(Files.readAllBytes(Paths.get(caminho)), StandardCharsets.UTF_8);
            secao = new JSONObject(texto).optJSONObject("remoteconfig");
        } catch (Exception e) {
            // sem configurações
        }
        return new FirebaseRemoteConfig(secao != null ? secao : new JSONObject());
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    // Os valores já estão ativos: conclui sempre com sucesso
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return valores.optString(key, "");
    }
}
