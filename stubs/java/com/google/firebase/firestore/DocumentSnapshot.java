// A stand-in for Cloud Firestore's DocumentSnapshot, which can't be had here.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * null quando o documento não existe.
     */
    public Map<String, Object> getData() {
        return data;
    }
}
