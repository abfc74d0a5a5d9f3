/*
 * Returns fixed one-element service lists for coroutines: an Android main dispatcher factory and
 * an Android exception pre-handler, each as an iterator.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Fixed service lists for coroutine main dispatcher factories and exception handlers.
public final class CoroutineServices {
  public static Iterator<? extends MainDispatcherFactory> loadMainDispatcherFactories() {
    try {
      // A new instance is built on each call, so callers never share one.
      return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
    } catch (Throwable e) {
      // Any construction failure, errors included, surfaces as ServiceConfigurationError with the
      // original as cause.
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }
  
  public static Iterator<? extends CoroutineExceptionHandler> loadExceptionHandlers() {
    try {
      return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
    } catch (Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }
}
