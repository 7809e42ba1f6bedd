/*
 * Severity levels that AppLogger maps onto the Log method of the same name.
 */
package com.torberio.bagibagi.util;

public enum LogLevel
{
    debug,
    error,
    info,
    verbose,
    warn
}
