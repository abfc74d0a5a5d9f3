/*
 * Records itself as the static instance, then resets and starts Koin. Koin gets the
 * ConfigureLambda declarations plus a module that applies RouteConfigurator, holds one shared
 * RouteTarget and a FirstRouteTag factory.
 */
package com.xtyts.egyshs

import android.app.Application
import app.config.view.ConfigureLambda
import app.config.view.FirstRouteTag
import app.config.view.RouteConfigurator
import app.routing.model.target.RouteTarget
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so anything that reads App.instance during startup finds it.
        instance = this
        // Robolectric keeps Koin's global context between tests in one sandbox.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(
                module(moduleDeclaration = ConfigureLambda),
                module {
                    RouteConfigurator(this)
                    // single gives one RouteTarget per Koin context, while the factory builds a
                    // new object on every request.
                    single { RouteTarget() }
                    factory(definition = FirstRouteTag)
                }
            )
        }
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: App
            private set

        fun getInstance(): App = instance
    }
}
