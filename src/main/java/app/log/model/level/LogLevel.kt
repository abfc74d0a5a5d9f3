package app.log.model.level

/**
 * Log levels, lowest first.
 */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
