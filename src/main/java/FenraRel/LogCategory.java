package FenraRel;

/**
 * The module a log line belongs to; LogModules names the ones that are written.
 */
public enum LogCategory
{
  /**
   * Names are matched against LogModules in upper case.
   */
  AUTH, QUERY, REQUEST
}
