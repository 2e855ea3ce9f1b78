// Stand-in for the Firebase Auth library, not Firebase itself.
package com.google.firebase.auth;

/**
 * The result of a successful sign-in or account creation: the user now signed in.
 */
public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
