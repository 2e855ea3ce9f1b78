// Stand-in for the Firebase Firestore library, not Firebase itself.
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

/**
 * The documents a query matched when it ran, in id order.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> mDocuments;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        mDocuments = documents;
    }

    public int size() {
        return mDocuments.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return mDocuments.iterator();
    }
}
