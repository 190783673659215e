/*
 * Stand-in for Firebase Auth (not served by any registry here). The app only declares a field of
 * this type and never signs in, so the type is all there is.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
}
