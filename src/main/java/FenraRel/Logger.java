package FenraRel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the connection's log lines to its Logfile: a line is written when its level is at most
 * the Verbosity setting and its module is among LogModules (when set). A file that reaches
 * MaxLogFileSize is renamed with the date and time appended and a new one begun; beyond
 * MaxLogFileCount files the oldest are deleted. Without a file it writes nothing.
 */
public class Logger implements Tracer
{
  private final String file;
  private final int verbosity;
  private final String modules;
  private final long maxSize;
  private final int maxCount;

  public Logger(String file, int verbosity)
  {
    // A size of 0 turns rolling off, and -1 keeps every file.
    this(file, verbosity, null, 0, -1);
  }

  public Logger(String file, int verbosity, String modules, long maxSize, int maxCount)
  {
    this.file = file;
    this.verbosity = verbosity;
    // Wrapped in ';' so that one name cannot match inside another; "query; auth" becomes
    // ";QUERY;AUTH;".
    this.modules = ConfigUtils.isBlank(modules) ? null : ";" + modules.replace(" ", "").toUpperCase() + ";";
    this.maxSize = maxSize;
    this.maxCount = maxCount;
  }

  /** A size as MaxLogFileSize writes it: bytes, or with KB, MB or GB. */
  static long parseSize(String size)
  {
    String s = size.trim().toUpperCase().replace(" ", "");
    // Units are powers of 1024: "10MB" is 10485760 and "2 kb" is 2048.
    long unit = s.endsWith("GB") ? 1L << 30 : s.endsWith("MB") ? 1L << 20 : s.endsWith("KB") ? 1L << 10 : 1;
    // Without KB, MB or GB the B is dropped, so "512B" and "512" are both 512.
    return Long.parseLong(unit == 1 ? s.replace("B", "") : s.substring(0, s.length() - 2)) * unit;
  }

  public void log(int level, LogCategory category, String pattern, Object... args)
  {
    if (level <= this.verbosity && (this.modules == null || this.modules.contains(";" + category + ";"))) {
      // MessageFormat runs only when there are arguments, so braces and quotes in a plain message
      // are written as they stand.
      write(level, category, args.length == 0 ? pattern : MessageFormat.format(pattern, args));
    }
  }

  /** Trace lines are written at the most detailed level, 5. */
  public void trace(String message)
  {
    // Above COMMENTS (3), so written only when Verbosity is 5 or more.
    log(5, LogCategory.QUERY, "{0}", message);
  }

  public void log(String message, LogLevel level)
  {
    log(level.verbosity, LogCategory.QUERY, "{0}", message);
  }

  public void logError(int level, LogCategory category, Throwable error)
  {
    log(level, category, "{0}", ErrorUtils.getMessage(error));
  }

  /**
   * Synchronized so that lines and rolls from several threads on this logger do not interleave.
   */
  private synchronized void write(int level, LogCategory category, String message)
  {
    if (this.file == null) {
      return;
    }
    // Rolling first means the line that crosses the limit starts the new file.
    roll();
    try {
      PrintWriter out = new PrintWriter(new FileWriter(this.file, true));
      try {
        out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + category + "\t" + message);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      // A log that cannot be written does not stop the work it describes.
    }
  }

  private void roll()
  {
    java.io.File current = new java.io.File(this.file);
    // A size of 0 or less never rolls. A file that does not exist yet has length 0.
    if (this.maxSize <= 0 || current.length() < this.maxSize) {
      return;
    }
    current.renameTo(new java.io.File(this.file + "." + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date())));
    java.io.File[] rolled = current.getAbsoluteFile().getParentFile().listFiles();
    java.util.List<java.io.File> old = new java.util.ArrayList<java.io.File>();
    for (int i = 0; rolled != null && i < rolled.length; i++) {
      // Only files named after the log followed by a "." count as rolled files.
      if (rolled[i].getName().startsWith(current.getName() + ".")) {
        old.add(rolled[i]);
      }
    }
    // The appended timestamps sort by name from oldest to newest.
    java.util.Collections.sort(old);
    // The current file counts as one of MaxLogFileCount.
    for (int i = 0; this.maxCount > 0 && i < old.size() - (this.maxCount - 1); i++) {
      // With MaxLogFileCount 3 the newest two rolled files are kept.
      old.get(i).delete();
    }
  }
}
