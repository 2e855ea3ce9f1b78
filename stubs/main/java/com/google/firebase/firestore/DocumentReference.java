// Stand-in for the Firebase Firestore library, not Firebase itself.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final String mCollectionPath;
    private final String mId;

    DocumentReference(String collectionPath, String id) {
        mCollectionPath = collectionPath;
        mId = id;
    }

    /**
     * Creates the document, or replaces all its fields.
     */
    public Task<Void> set(Map<String, Object> data) {
        FirebaseFirestore.documents(mCollectionPath).put(mId, new HashMap<>(data));
        return Tasks.forResult(null);
    }

    /**
     * Writes the given fields over the existing document, keeping its other fields. Fails if the
     * document does not exist.
     */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> document = FirebaseFirestore.documents(mCollectionPath).get(mId);
        if (document == null) {
            return Tasks.forException(new Exception("No document to update: " + mCollectionPath + "/" + mId));
        }
        // Dotted keys stay literal here, whereas Firestore updates the nested field they name.
        document.putAll(data);
        return Tasks.forResult(null);
    }
}
