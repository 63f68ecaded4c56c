/*
 * Carries a request's optional account id; empty is the shared context without one.
 */
package http.auth

data class RequestContext(val accountId: String?) {
  companion object {
    val empty = RequestContext(null)
  }
}
