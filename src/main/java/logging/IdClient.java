/*
 * Holds a settings store and a logger tagged "common", both fixed at construction and exposed
 * through no member.
 */
package logging;

import settings.SettingsStore;

import logging.Logger;

public final class IdClient {
  private final SettingsStore settings;
  private final Logger commonLogger;

  public IdClient(SettingsStore settings) {
    Logger commonLogger = Logger.tag("common");
    this.settings = settings;
    this.commonLogger = commonLogger;
  }
}
