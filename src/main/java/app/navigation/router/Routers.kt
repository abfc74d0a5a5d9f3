package app.navigation.router

// The routers RouteConfigurator registers as singletons; nothing in the app looks them up.
class FirstRouter

class SecondaryRouter

class ThirdRouter

class FourthRouter
