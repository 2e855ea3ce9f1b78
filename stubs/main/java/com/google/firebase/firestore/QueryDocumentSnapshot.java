// Stand-in for the Firebase Firestore library, not Firebase itself.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * A copy of one document's fields taken when the query ran; later writes do not change it.
 */
public class QueryDocumentSnapshot {

    private final String mId;
    private final Map<String, Object> mData;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        mId = id;
        mData = new HashMap<>(data);
    }

    public String getId() {
        return mId;
    }

    /**
     * The field's value, or null if the document has no such field.
     */
    public Object get(String field) {
        // A dotted name is one literal key here, not a Firestore nested path.
        return mData.get(field);
    }

    public Map<String, Object> getData() {
        return new HashMap<>(mData);
    }
}
