package com.dornenex.feedback

import androidx.lifecycle.ViewModel

/**
 * Registered as a view model by ConfigureLambda; nothing in the app looks it up.
 */
class SettingsRepository : ViewModel()
