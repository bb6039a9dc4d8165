// A stand-in for Cloud Firestore's DocumentReference, which can't be had here: get() answers
// from the settings file read by FirebaseFirestore.getInstance().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Documento ausente: exists() false. Uma entrada que não é objeto JSON faz a Task falhar.
     */
    public Task<DocumentSnapshot> get() {
        Object doc = firestore.documentos.opt(path);
        if (doc == null) {
            return Tasks.forResult(new DocumentSnapshot(null));
        }
        if (!(doc instanceof JSONObject)) {
            return Tasks.forException(new IllegalStateException("Documento inválido: " + path));
        }
        return Tasks.forResult(new DocumentSnapshot(toMap((JSONObject) doc)));
    }

    private static Map<String, Object> toMap(JSONObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.opt(key)));
        }
        return map;
    }

    // Números sem parte decimal viram Long, como no Firestore real; os demais, Double
    private static Object toValue(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray arr = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(toValue(arr.opt(i)));
            }
            return list;
        }
        if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == JSONObject.NULL ? null : v;
    }
}
