/*
 * Wraps talrotorAppSelectService as a (String) -> Unit that binds the draft preferences and
 * service state, so callers pass only the service.
 */
package gr.talrotor.photos

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class ServiceSelector(
    private val draftPrefs: SharedPreferences,
    private val serviceState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(service: String) {
        talrotorAppSelectService(draftPrefs, serviceState, service)
    }
}
