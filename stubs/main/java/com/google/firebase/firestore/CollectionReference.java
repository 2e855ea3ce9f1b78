// Stand-in for the Firebase Firestore library, not Firebase itself.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(String collectionPath) {
        super(collectionPath, new HashMap<String, Object>());
    }

    /**
     * A reference to a new document with a generated id; nothing is stored until it is set.
     */
    public DocumentReference document() {
        return document(FirebaseFirestore.newId());
    }

    public DocumentReference document(String documentId) {
        return new DocumentReference(mCollectionPath, documentId);
    }

    /**
     * Stores the fields as a new document with a generated id.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference reference = document();
        reference.set(data);
        return Tasks.forResult(reference);
    }
}
