// Stand-in for the Firebase Firestore library, not Firebase itself.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A database kept in memory for the life of the process: each collection maps document ids,
 * in id order, to their fields. Every call changes the store at once and returns an already
 * completed Task; its listeners still run later on the main thread.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore sInstance = new FirebaseFirestore();
    private static final Map<String, Map<String, Map<String, Object>>> sCollections = new HashMap<>();

    private FirebaseFirestoreSettings mSettings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return sInstance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // Firestore throws IllegalStateException once the instance is in use; this stub always
        // accepts settings.
        mSettings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /**
     * The live documents of one collection, created empty on first use.
     */
    static Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> documents = sCollections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            sCollections.put(collectionPath, documents);
        }
        return documents;
    }

    /**
     * A new random document id of 20 characters.
     */
    static String newId() {
        // Hex digits only, unlike Firestore ids, which use mixed-case letters too.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }
}
