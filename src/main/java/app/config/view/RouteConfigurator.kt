/*
 * Registers a Koin singleton definition for each router type into a module it is handed, and as a
 * (Module) -> Unit function it can be passed where a module-configuring lambda is expected.
 */
package app.config.view

import app.navigation.router.FirstRouter
import app.navigation.router.FourthRouter
import app.navigation.router.SecondaryRouter
import app.navigation.router.ThirdRouter
import app.navigation.router.primary.PrimaryRouter
import org.koin.core.module.Module

// Declares the five routers as singletons in the given module
object RouteConfigurator : (Module) -> Unit {
    override fun invoke(router: Module) {
        // Koin runs each lambda only on first resolution, not during this registration.
        router.single { PrimaryRouter() }
        router.single { SecondaryRouter() }
        router.single { ThirdRouter() }
        router.single { FourthRouter() }
        router.single { FirstRouter() }
    }
}
