package app.terms

/**
 * APIレスポンス処理結果
 *
 * @param SucResp 成功時のデータ型
 */
sealed class ApiResult<out SucResp>
