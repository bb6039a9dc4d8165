// A stand-in for Cloud Firestore (FirebaseFirestore), which can't be had here: its documents
// come from the "firestore" section of the local settings file (system property
// "stubs.settings", default stubs/settings.json), keyed "<collection>/<document>".
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseFirestore {
    final JSONObject documentos;

    private FirebaseFirestore(JSONObject documentos) {
        this.documentos = documentos;
    }

    /**
     * Relê o arquivo a cada chamada; arquivo ausente ou ilegível: nenhum documento.
     */
    public static FirebaseFirestore getInstance() {
        JSONObject secao = null;
        try {
            String caminho = System.getProperty("stubs.settings", "stubs/settings.json");
            String texto = new String(Files.readAllBytes(Paths.get(caminho)), StandardCharsets.UTF_8);
            secao = new JSONObject(texto).optJSONObject("firestore");
        } catch (Exception e) {
            // sem configurações
        }
        return new FirebaseFirestore(secao != null ? secao : new JSONObject());
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
