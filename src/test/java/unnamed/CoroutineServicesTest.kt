/*
 * Pins two lookup results. CoroutineServices must find exactly one main-dispatcher factory and,
 * first among the exception handlers, the kotlinx-coroutines-android classes.
 * LogLevelSwitchMap.LOG_LEVEL must hold the expected case number at each LogLevel's ordinal.
 */
package unnamed

import app.log.mapping.tables.LogLevelSwitchMap
import app.log.model.level.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Test

class CoroutineServicesTest {
    @Test
    fun servicesAreTheAndroidOnes() {
        val factories = CoroutineServices.loadMainDispatcherFactories().asSequence().toList()
        assertEquals(1, factories.size)
        // Both are internal to kotlinx-coroutines-android, so they are checked by name.
        assertEquals("kotlinx.coroutines.android.AndroidDispatcherFactory", factories[0].javaClass.name)
        assertEquals("kotlinx.coroutines.android.AndroidExceptionPreHandler",
            CoroutineServices.loadExceptionHandlers().next().javaClass.name)
    }

    @Test
    fun logLevelsMapToSwitchCases() {
        assertEquals(1, LogLevelSwitchMap.LOG_LEVEL[LogLevel.DEBUG.ordinal])
        assertEquals(2, LogLevelSwitchMap.LOG_LEVEL[LogLevel.INFO.ordinal])
        assertEquals(3, LogLevelSwitchMap.LOG_LEVEL[LogLevel.ERROR.ordinal])
        // WARN's slot holds 0, outside the cases 1 to 3 that the other levels get.
        assertEquals(0, LogLevelSwitchMap.LOG_LEVEL[LogLevel.WARN.ordinal])
    }
}
