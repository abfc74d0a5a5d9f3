package app.config.view

import com.dornenex.feedback.FeedbackDao
import com.dornenex.feedback.FeedbackRepository
import com.dornenex.feedback.SettingsRepository
import com.dornenex.feedback.WeatherViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

// Registers each view model as a factory definition flagged as a view model.
val ConfigureLambda: Module.() -> Unit = {
    viewModel { FeedbackRepository() }
    viewModel { FeedbackDao() }
    viewModel { SettingsRepository() }
    viewModel { WeatherViewModel() }
}
