package app.routing.model

import app.routing.model.target.RouteTarget

/**
 * What FirstRouteTag resolves: the route target it was built for.
 */
class RouteResult(val target: RouteTarget)
