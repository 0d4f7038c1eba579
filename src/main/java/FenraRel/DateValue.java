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
    String s = text.trim().replace(' ', 'T');
    try {
      if (s.length() <= 10) {
        return new DateValue(LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), 1);
      }
      try {
        return new DateValue(OffsetDateTime.parse(s).toInstant().toEpochMilli(), 0);
      } catch (DateTimeParseException e) {
        return new DateValue(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli(), 0);
      }
    } catch (DateTimeParseException e) {
      throw new StorageException("DateValue", "The value '" + text + "' is not a valid date.");
    }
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

  /** The time in UTC by a .NET-style pattern: fff is the milliseconds, zzz the offset (+00:00). */
  public String format(String pattern)
  {
    return java.time.format.DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS").replace("zzz", "xxx"))
      .withZone(ZoneOffset.UTC).format(java.time.Instant.ofEpochMilli(this.time));
  }
}
