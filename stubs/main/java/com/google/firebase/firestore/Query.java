// Stand-in for the Firebase Firestore library, not Firebase itself.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The documents of one collection whose fields equal the given values. A document without the
 * field never matches. Values are compared with equals, so a Long only matches a Long.
 */
public class Query {

    final String mCollectionPath;
    private final Map<String, Object> mEqualTo;

    Query(String collectionPath, Map<String, Object> equalTo) {
        mCollectionPath = collectionPath;
        mEqualTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> equalTo = new HashMap<>(mEqualTo);
        equalTo.put(field, value);
        return new Query(mCollectionPath, equalTo);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : FirebaseFirestore.documents(mCollectionPath).entrySet()) {
            if (matches(document.getValue())) {
                matches.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> condition : mEqualTo.entrySet()) {
            // Objects.equals fails for an Integer against a stored Long, which Firestore would
            // match as equal numbers.
            if (!data.containsKey(condition.getKey())
                    || !Objects.equals(data.get(condition.getKey()), condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
