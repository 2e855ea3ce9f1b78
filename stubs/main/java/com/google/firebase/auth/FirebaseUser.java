// Stand-in for the Firebase Auth library, not Firebase itself.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * One e-mail/password account kept in memory by FirebaseAuth. No mail is really sent:
 * sendEmailVerification only records that it was asked for, and the address stays unverified
 * until a test calls FirebaseAuth.setEmailVerified.
 */
public class FirebaseUser {

    final String mPassword;
    boolean mEmailVerified = false;
    boolean mVerificationEmailSent = false;

    private final String mUid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String mEmail;

    FirebaseUser(String email, String password) {
        mEmail = email;
        mPassword = password;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Always null: accounts are created from an e-mail and password only.
     */
    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isEmailVerified() {
        // Firebase Auth refreshes this flag only on reload(); here it changes as soon as the flag
        // is set.
        return mEmailVerified;
    }

    public Task<Void> sendEmailVerification() {
        mVerificationEmailSent = true;
        return Tasks.forResult(null);
    }
}
