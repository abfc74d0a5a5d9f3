package app.log.mapping.tables;

import app.log.model.level.LogLevel;

// Maps LogLevel ordinals to switch case numbers.
public final class LogLevelSwitchMap {
  /**
   * Levels not set below stay 0, which matches none of the case numbers.
   */
  public static final int[] LOG_LEVEL = new int[LogLevel.values().length];

  static {
    LOG_LEVEL[LogLevel.DEBUG.ordinal()] = 1;
    LOG_LEVEL[LogLevel.INFO.ordinal()] = 2;
    LOG_LEVEL[LogLevel.ERROR.ordinal()] = 3;
  }
}
