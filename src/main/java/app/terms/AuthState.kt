/*
 * Two states for whether the user is signed in.
 */
package app.terms

/**
 * 認証状態を表すsealed class
 */
sealed class AuthState {
    object Unauthenticated : AuthState()
    object Authenticated : AuthState()
}
