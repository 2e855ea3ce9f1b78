// Stand-in for the Firebase Firestore library, not Firebase itself.
package com.google.firebase.firestore;

/**
 * Settings are only kept: the in-memory store holds no timestamps for them to change.
 */
public class FirebaseFirestoreSettings {

    private final boolean mTimestampsInSnapshotsEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        mTimestampsInSnapshotsEnabled = builder.mTimestampsInSnapshotsEnabled;
    }

    public static class Builder {

        private boolean mTimestampsInSnapshotsEnabled = false;

        public Builder() {
        }

        public Builder setTimestampsInSnapshotsEnabled(boolean value) {
            mTimestampsInSnapshotsEnabled = value;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
