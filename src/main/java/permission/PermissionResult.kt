/*
 * Outcome of a permission request: not yet known, some permissions granted with the rest split
 * into lists, or every permission granted.
 */
package permission

/**
 * The result of a request for permissions.
 */
sealed class PermissionResult {
    object Unknown: PermissionResult()

    data class DeniedPartially(
        val grantedPermissions: List<String>,
        val showAgainLaterPermissions: List<String>,
        val deniedOrSuppressedPermissions: List<String>
    ) : PermissionResult()

    data class GrantedAll(val permissions: List<String>) : PermissionResult()
}
