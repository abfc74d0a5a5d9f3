/*
 * Builds a RouteResult around the RouteTarget resolved from the Koin scope.
 */
package app.config.view

import app.routing.model.RouteResult
import app.routing.model.target.RouteTarget
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters go unused; only the scope lookup supplies the target.
 */
val FirstRouteTag: Scope.(DefinitionParameters) -> RouteResult = {
    RouteResult(get<RouteTarget>())
}
