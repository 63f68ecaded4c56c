/*
 * Wraps the terms, comment and distribution services in suspend calls that all send one request
 * context built from the session's account id. Each call passes the service response to await or
 * awaitAsUnit, then reshapes the ApiResult: auth failures and failures are rebuilt for the new
 * value type, and successes are unwrapped to the payload the caller needs. Terms content arrives
 * as HTML, and the nested TermsContent object rewrites it and renders it to styled text before it
 * reaches the caller. Leaving a distribution also clears its stored name, identity and key, but
 * only after the server reports success.
 */
package app.terms

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import api.CommentApi
import api.TermsApi
import app.account.AccountManager
import app.account.UserSession
import identity.BinaryListArgs
import app.core.DistributionPrefs
import app.model.TermsUpdate
import com.zenvevex.App
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.Comment
import com.zenvevex.api.entity.ErrorType
import com.zenvevex.api.entity.v1.PaginatedResponse
import com.zenvevex.api.entity.v1.TermsResponse
import com.zenvevex.api.entity.v2.CommentMutesResponse
import http.auth.RequestContext
import logging.AppLogHub
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * credentials defaults to the account that is current when the client is constructed, and it may
 * be null, in which case the request context gets a null account id.
 */
class ApiClient(
    private val context: Context,
    val credentials: UserSession? = AccountManager.get(context).currentAccount
) {
    private val termsService = ServiceRegistry.get(TermsApi::class.java)
    private val commentService = ServiceRegistry.get(CommentApi::class.java)
    private val distributionService = ServiceRegistry.get(AppListApi::class.java)

    /**
     * Built once from credentials, so a client keeps the account it was created with; create a new
     * client after the current account changes.
     */
    private val authorization = RequestContext(credentials?.accountId)

    private object TermsContent {
        // Object properties are initialised when TermsContent is first accessed, so this parsing
        // also runs on the first toDisplayText call.
        val fallbackTerms: TermsResponse = run {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            val firstTime = dateFormat.parse("2023-08-01T09:00:00+09:00")!!.time
            val secondTime = dateFormat.parse("2023-12-01T09:00:00+09:00")!!.time

            TermsResponse(
                """
                <div class="pane-header">
                  <h2>利用規約等の改定について</h2>
                </div>

                <div class="pane-body">
                  <div class="ac"><img src="/assets/logo_2-666cb5e360d06d270803eee8ba452ad7670814a76825fa2f72a3eee66e03ea0f.png" style="{ margin: 48px 0; max-width: 240px; }" ></div>

                  <p>平成27年2月28日付で、DeployGateの運営会社が<strong>株式会社エグザンプル</strong>から<strong>株式会社サンプル</strong>に変更されるのに伴い、DeployGate利用規約およびプライバシーポリシーを改定および制定いたします。</p>
                  <p>改定後のDeployGate利用規約およびプライバシーポリシーは平成27年2月28日から効力が発生します。なお、平成27年2月27日までは、<a href="/terms?old=true" target="_blank">いままでのDeployGate利用規約</a>および<a href="/terms/privacy?old=true" target="_blank">株式会社エグザンプルのプライバシーポリシー</a>が適用されます。</p>
                  <p>次に掲げるDeployGate利用規約およびプライバシーポリシーに同意の上、ご利用ください。同意いただけない場合は、平成27年2月28日以降は、DeployGateをご利用いただけなくなりますのでご注意ください。</p>
                  <p>同意いただいた場合は、平成27年2月28日に、ユーザーの一切の地位と情報（ユーザーアカウント情報、アプリケーション情報など）は、株式会社サンプルに引き継がれ、株式会社エグザンプルはそれらを保有しなくなります。</p>
                  <p>なお、同意いただいたユーザーは、平成27年2月28日以降もそのままの状態で、DeployGateを引き続き利用できます。</p>

                  <ul class="list">
                    <li><a href="/terms" target="_blank"><strong>DeployGate利用規約</strong> (平成27年2月28日 改訂)</a></li>
                    <li><a href="/terms/privacy" target="_blank"><strong>プライバシーポリシー</strong> (株式会社サンプル)</a></li>
                  </ul>
                </div>
                """.trimIndent(),
                true,
                firstTime,
                secondTime
            )
        }

        // Drops list markup and turns site-relative links into absolute ones.
        fun normalizeTerms(terms: String): String =
            Regex("</?ul[^>]*>")
                .replace(terms, "")
                .let { Regex("</?li[^>]*>").replace(it, "<br>") }
                .let { Regex(" href=\"/").replace(it, " href=\"${App.baseUrl}/") }

        // Normalises the HTML, then parses it, so for example <li><a href="/terms">x</a></li>
        // becomes <br><a href="{App.baseUrl}/terms">x</a><br> before parsing. Any Throwable raised
        // while normalising or parsing is reported and turned into null, which getTermsOfUseUpdate
        // maps to a 404 failure.
        fun toDisplayText(context: Context, terms: String): CharSequence? = try {
            HtmlCompat.fromHtml(normalizeTerms(terms), HtmlCompat.FROM_HTML_MODE_LEGACY, LogoImageGetter(context), null)
        } catch (error: Throwable) {
            AppLogHub.report(error, "something went wrong with new terms")
            null
        }

        // Supplies drawables for img sources met while parsing. Only a source containing "/logo_"
        // and ending in ".png" maps to the bundled logo_2 drawable, and any other source,
        // including null, yields null.
        class LogoImageGetter(context: Context) : Html.ImageGetter {
            /**
             * Holding the application context keeps the getter from retaining the caller's
             * context.
             */
            private val appContext = context.applicationContext

            override fun getDrawable(title: String?): Drawable? {
                return if (title?.contains("/logo_") == true && title.endsWith(".png")) {
                    ContextCompat.getDrawable(appContext, R.drawable.logo_2)?.apply {
                        // The parsed text draws an image at its drawable bounds, so without bounds
                        // set to the intrinsic size the logo would take up no area.
                        this.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    }
                } else null
            }
        }
    }

    /**
     * awaitAsUnit tells the caller only whether the delete succeeded and discards any response
     * body.
     */
    suspend fun deleteComment(distributionKey: String, commentId: Int) =
        awaitAsUnit(commentService.delete(distributionKey, commentId, authorization))

    suspend fun unmuteComment(commentId: Int) =
        awaitAsUnit(commentService.unmute(commentId, authorization))

    /**
     * Each wrapper rebuilds ApiFailure for the new value type and unwraps the
     * payload only on success. Status codes are passed through unchanged.
     */
    suspend fun fetchCommentViolationReportUrl(distributionKey: String, commentId: Int): ApiResult<String> =
        when (val result = await(commentService.fetchCommentViolationReportUrl(distributionKey, commentId, authorization))) {
            is ApiFailure -> ApiFailure(result.error, result.code)
            is AuthFailure -> AuthFailure(result.state)
            is ApiSuccess -> ApiSuccess(result.value.results.url, result.code)
        }

    suspend fun fetchDistributionViolationReportUrl(distributionKey: String): ApiResult<String> =
        when (val result = await(distributionService.fetchDistributionViolationReportUrl(distributionKey, authorization))) {
            is ApiFailure -> ApiFailure(result.error, result.code)
            is AuthFailure -> AuthFailure(result.state)
            is ApiSuccess -> ApiSuccess(result.value.results.url, result.code)
        }

    /**
     * The binary list is addressed by owner and app name taken from args, and page is passed
     * through unchanged.
     */
    suspend fun getAppRevisions(args: BinaryListArgs, page: Int): ApiResult<PaginatedResponse<AppPackage>> =
        when (val result = await(distributionService.fetchBinariesWithPaging(args.ownerName, args.appName, page, authorization))) {
            is ApiFailure -> ApiFailure(result.error, result.code)
            is AuthFailure -> AuthFailure(result.state)
            is ApiSuccess -> ApiSuccess(result.value.results, result.code)
        }

    suspend fun getComments(distributionKey: String, page: Int): ApiResult<PaginatedResponse<Comment>> =
        when (val result = await(commentService.getComments(distributionKey, page, authorization))) {
            is ApiFailure -> ApiFailure(result.error, result.code)
            is AuthFailure -> AuthFailure(result.state)
            is ApiSuccess -> ApiSuccess(result.value.results, result.code)
        }

    /**
     * Returned exactly as await gives it, with no unwrapping, so the caller gets the whole mutes
     * response.
     */
    suspend fun getMuteComments(): ApiResult<CommentMutesResponse> =
        await(commentService.getMuteComments(authorization))

    /**
     * A successful server reply can still come back as a failure here. Both "no update" and
     * "content could not be rendered" become the same synthetic 404 RESOURCE_NOT_FOUND, so callers
     * cannot tell them apart from a resource that is really missing.
     */
    suspend fun getTermsOfUseUpdate(): ApiResult<TermsUpdate> =
        when (val result = await(termsService.terms(authorization))) {
            is ApiFailure -> ApiFailure(result.error, result.code)
            is AuthFailure -> AuthFailure(result.state)
            is ApiSuccess -> {
                val body = result.value.results
                val code = result.code
                // Example: a body with hasUpdate false and code 200 becomes ApiFailure with code
                // 404, and the server's 200 is dropped.
                if (!body.hasUpdate) {
                    ApiFailure<TermsUpdate>(
                        error = ApiError(
                            message = "Not Found",
                            type = ErrorType.RESOURCE_NOT_FOUND
                        ),
                        code = 404
                    )
                } else {
                    // The context is needed to load the logo drawable, and a null result means the
                    // exception has already been reported.
                    val terms = TermsContent.toDisplayText(context, body.content)
                    if (terms != null) {
                        // Only on this path is the server's status code kept, together with the
                        // release and effective timestamps.
                        ApiSuccess(
                            value = TermsUpdate(
                                termsOfUse = terms,
                                releaseAt = body.releasedAt,
                                effectiveSinceAt = body.effectiveSinceAt
                            ),
                            code = code
                        )
                    } else {
                        ApiFailure(
                            error = ApiError(
                                message = "Not Found",
                                type = ErrorType.RESOURCE_NOT_FOUND
                            ),
                            code = 404
                        )
                    }
                }
            }
        }

    suspend fun acceptTermsOfUse(): ApiResult<Unit> = awaitAsUnit(termsService.accept(authorization))

    suspend fun leaveDistribution(distributionKey: String): ApiResult<Unit> {
        val result = awaitAsUnit(distributionService.leaveDistribution(distributionKey, authorization))
        // The local name, identity and key are cleared only after success, so a failed leave
        // request leaves them untouched.
        if (result is ApiSuccess) {
            DistributionPrefs.clearName(context, distributionKey)
            DistributionPrefs.clearIdentity(context, distributionKey)
            DistributionPrefs.clearKey(context, distributionKey)
        }
        return result
    }

    /**
     * Mute takes the distribution key and the comment id, while unmute takes only the comment id.
     */
    suspend fun muteComment(distributionKey: String, commentId: Int) =
        awaitAsUnit(commentService.mute(distributionKey, commentId, authorization))
}
