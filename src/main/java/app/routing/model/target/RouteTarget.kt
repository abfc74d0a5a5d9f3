package app.routing.model.target

/**
 * A route destination; registered in Koin so that FirstRouteTag can resolve it.
 */
class RouteTarget
