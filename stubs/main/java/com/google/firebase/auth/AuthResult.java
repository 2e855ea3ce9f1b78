// Stand-in for the Firebase Auth library, not Firebase itself.
package com.google.firebase.auth;

/**
 * The result of a successful sign-in or account creation.
 */
public class AuthResult {
}
