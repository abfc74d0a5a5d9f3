package app.navigation.router.primary

// Registered as a singleton by RouteConfigurator; nothing in the app looks it up.
class PrimaryRouter
