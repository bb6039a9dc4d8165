// A stand-in for Cloud Firestore's DocumentReference, which can't be had here: get() answers
// from the settings file read by FirebaseFirestore.getInstance().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Documento ausente: exists() false.
     */
    public Task<DocumentSnapshot> get() {
        JSONObject doc = firestore.documentos.optJSONObject(path);
        if (doc == null) {
            return Tasks.forResult(new DocumentSnapshot(null));
        }
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = doc.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = doc.opt(key);
            // Números sem parte decimal viram Long, como no Firestore real; os demais, Double
            if (v instanceof Integer || v instanceof Long) {
                v = ((Number) v).longValue();
            } else if (v instanceof Number) {
                v = ((Number) v).doubleValue();
            }
            map.put(key, v);
        }
        return Tasks.forResult(new DocumentSnapshot(map));
    }
}
