/*
 * Checks the grant state of one permission through ContextCompat without asking the user.
 */
package compat

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Permission checks.
 */
object Permissions {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    fun check(context: Context, permission: String): Int {
        return ContextCompat.checkSelfPermission(context, permission)
    }
}
