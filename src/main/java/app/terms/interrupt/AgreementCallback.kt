package app.terms.interrupt

/** What the agreement dialogs report to their parent, RequireApprovalFragment. */
interface AgreementCallback {
    fun onAgree()
    fun onLater()
    fun onRetry()
}
