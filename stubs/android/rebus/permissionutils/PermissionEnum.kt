// Stand-in for the rebus permission-utils library (not served here): the app's permissions and
// their manifest names.
package rebus.permissionutils

enum class PermissionEnum(val manifestPermission: String) {
    CAMERA("android.permission.CAMERA"),
    RECORD_AUDIO("android.permission.RECORD_AUDIO"),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
    POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS");

    companion object {
        fun fromManifestPermission(permission: String): PermissionEnum? =
            values().firstOrNull { it.manifestPermission == permission }
    }
}
