/*
 * Fetches the system keyguard service for MusicManager's lazily created keyguardManager.
 */
package app.music

import android.app.KeyguardManager
import android.content.Context

object KeyguardProvider : () -> KeyguardManager {
    override fun invoke(): KeyguardManager {

        // Throws if context is unset or its referent was already collected.
        val context = MusicManager.context.get()!!

        return context.getSystemService( Context.KEYGUARD_SERVICE ) as KeyguardManager
    }
}
