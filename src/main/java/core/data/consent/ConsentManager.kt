/*
 * Reads and writes the consent flag straight through PreferenceStore under one key, behind a
 * single shared instance.
 */
package core.data.consent

import com.common.utils.PreferenceStore

/** The user's consent flag (the settings check box), kept in the store. */
class ConsentManager private constructor() {

    /**
     * true is passed as the default for a flag that was never stored.
     */
    var isSelected: Boolean
        get() = PreferenceStore.getBoolean(KEY, true)
        set(value) = PreferenceStore.put(KEY, value)

    companion object {
        private const val KEY = "consent_checked"
        private val instance = ConsentManager()

        fun getInstance() = instance
    }
}
