// Stand-in for the Firebase Auth library, not Firebase itself.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * E-mail/password sign-in over accounts kept in memory for the life of the process. E-mail
 * addresses are compared lowercased. Every call changes the state at once and returns an already
 * completed Task; its listeners still run later on the main thread.
 */
public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final Map<String, FirebaseUser> mAccounts = new HashMap<>();
    private FirebaseUser mCurrentUser = null;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /**
     * Creates the account and signs it in. Fails if the address has no '@', the password is
     * shorter than 6 characters or the address already has an account.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@")) {
            // These failures are plain Exception instances; Firebase uses its own subclasses, such
            // as FirebaseAuthInvalidCredentialsException, FirebaseAuthWeakPasswordException and
            // FirebaseAuthUserCollisionException, so code that checks the type sees different
            // results.
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new Exception("The given password is invalid."));
        }
        String key = email.toLowerCase();
        if (mAccounts.containsKey(key)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(key, password);
        mAccounts.put(key, user);
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // In this stub a null email gives a failed task, whereas Firebase throws
        // IllegalArgumentException at once for an empty or null address.
        FirebaseUser user = (email == null) ? null : mAccounts.get(email.toLowerCase());
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!user.mPassword.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    /**
     * The signed-in user, or null when signed out.
     */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }

    /**
     * Test hook of this stand-in, not part of Firebase: plays the user tapping the link in the
     * verification mail. Sets the verified flag of the account for this address and returns
     * whether a verification mail had been sent to it (false, and nothing set, if there is no
     * such account).
     */
    public boolean setEmailVerified(String email, boolean verified) {
        FirebaseUser user = mAccounts.get(email.toLowerCase());
        if (user == null) {
            return false;
        }
        user.mEmailVerified = verified;
        return user.mVerificationEmailSent;
    }
}
