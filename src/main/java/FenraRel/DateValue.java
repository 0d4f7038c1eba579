package FenraRel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
/**
 * A point in time read from the service or from SQL text, in milliseconds since 1970 UTC, that
 * also knows whether it was written as a date alone (kind 1) or as a date and time (kind 0).
 */
public class DateValue
{
  private final long time;
  private final int kind;

  public DateValue(long time, int kind)
  {
    this.time = time;
    this.kind = kind;
  }

  public long getTime()
  {
    return this.time;
  }

  @Override
  public String toString()
  {
    return java.time.Instant.ofEpochMilli(this.time).toString();
  }

  public int getKind()
  {
    return this.kind;
  }

  /**
   * Reads RFC 3339 text ("2024-05-01T10:00:00.5Z", with an offset or without one for UTC, a space
   * in place of the T) or a date alone ("2024-05-01").
   */
  public static DateValue parse(String text) throws StorageException
  {
    // Every space becomes T, so "2024-05-01 10:00:00Z" parses as RFC 3339.
    String s = text.trim().replace(' ', 'T');
    try {
      // Ten characters or fewer are read as a date alone: "2024-05-01" becomes midnight UTC, kind
      // 1.
      if (s.length() <= 10) {
        return new DateValue(LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), 1);
      }
      try {
        return new DateValue(OffsetDateTime.parse(s).toInstant().toEpochMilli(), 0);
      } catch (DateTimeParseException e) {
        // Text without an offset is taken as UTC.
        return new DateValue(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli(), 0);
      }
    } catch (DateTimeParseException e) {
      throw new StorageException("DateValue", "The value '" + text + "' is not a valid date.");
    }
  }

  /**
   * Set only by toLocalTime; it changes format only, since toString is always UTC.
   */
  private boolean local;

  public static DateValue now()
  {
    return new DateValue(System.currentTimeMillis(), 0);
  }

  /** The same time, formatted in UTC. */
  public DateValue toUtc()
  {
    return new DateValue(this.time, this.kind);
  }

  /** The same time, formatted in this machine's time zone. */
  public DateValue toLocalTime()
  {
    DateValue value = new DateValue(this.time, this.kind);
    value.local = true;
    return value;
  }

  /** Seconds since 1970 UTC. */
  public long toUnixTime()
  {
    // Truncates toward zero: -1500 ms gives -1.
    return this.time / 1000;
  }

  /** The time from other to this one in the unit: 0 days, 1 hours, 2 minutes, 3 seconds. */
  public long secondsBetween(DateValue other, int unit)
  {
    long[] seconds = { 86400, 3600, 60, 1 };
    // Truncates: 90,000,000 ms in unit 0 gives 1 day; a unit outside 0 to 3 throws
    // ArrayIndexOutOfBoundsException.
    return (this.time - other.time) / 1000 / seconds[unit];
  }

  /**
   * The time in a .NET-style pattern: yyyy MM dd HH mm ss as usual, f for fractions of a second,
   * zzz for the offset (+00:00), ddd/dddd for the day's name, MMM for the month's, text in quotes
   * and a bare Z as they are.
   */
  public String format(String pattern)
  {
    StringBuilder javaPattern = new StringBuilder();
    for (int i = 0; i < pattern.length();) {
      char c = pattern.charAt(i);
      int n = 1;
      if (c == '\'') {
        int end = pattern.indexOf('\'', i + 1);
        // An unclosed quote runs to the pattern's end.
        end = end < 0 ? pattern.length() - 1 : end;
        javaPattern.append(pattern, i, end + 1);
        i = end + 1;
        continue;
      }
      while (i + n < pattern.length() && pattern.charAt(i + n) == c) {
        n++;
      }
      String run = pattern.substring(i, i + n);
      if (c == 'f' || c == 'F') {
        run = run.replace(c, 'S');
      } else if (c == 'z') {
        // "zzz" gives +00:00; "z" and "zz" give only the hours, such as +00.
        run = n >= 3 ? "xxx" : "x";
      } else if (c == 'K') {
        run = "XXX";
      } else if (c == 'Z') {
        run = "'Z'";
      } else if (c == 'd' && n >= 3) {
        run = n == 3 ? "EEE" : "EEEE";
      } else if (c == 't') {
        run = "a";
      } else if (Character.isLetter(c) && "yMdHhms".indexOf(c) < 0) {
        // Other letters are quoted, so they print as they are instead of acting as Java pattern
        // letters.
        run = "'" + run + "'";
      }
      javaPattern.append(run);
      i += n;
    }
    java.time.ZoneId zone = this.local ? java.time.ZoneId.systemDefault() : ZoneOffset.UTC;
    // Locale.US fixes the day and month names whatever the machine's locale.
    return java.time.format.DateTimeFormatter.ofPattern(javaPattern.toString(), java.util.Locale.US)
      .format(java.time.Instant.ofEpochMilli(this.time).atZone(zone));
  }

  /** The present moment. */
  public DateValue()
  {
    this(System.currentTimeMillis(), 0);
  }

  public DateValue(java.util.Date date)
  {
    this(date.getTime(), 0);
  }

  /** A value of the present moment. */
  public DateValue toNow()
  {
    return new DateValue();
  }

  public java.util.Date getDate()
  {
    return new java.util.Date(this.time);
  }
}
