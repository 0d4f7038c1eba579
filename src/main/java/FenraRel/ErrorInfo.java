/*
 * Holds the message, category and code of a failure, filled in through the nested Builder. Each
 * Builder owns one ErrorInfo from its creation, and its setters write into that object and return
 * the Builder for chaining. build returns that same object, which ErrorFactory turns into a
 * StorageException.
 */
package FenraRel;

import java.text.MessageFormat;

/**
 * What went wrong: a message, the area it belongs to and a numeric code; made with its Builder.
 */
public class ErrorInfo
{
  private String message;
  private ErrorCategory category;
  private int code;

  public String getMessage() { return this.message; }
  public ErrorCategory getCategory() { return this.category; }

  /**
   * Builds an ErrorInfo; a pattern's {0}, {1}, ... are filled with the arguments.
   */
  public static class Builder
  {
    private final ErrorInfo info = new ErrorInfo();

    public static Builder of(String message)
    {
      return new Builder().message(message);
    }

    public static Builder ofFormatted(String pattern, Object[] args)
    {
      return new Builder().messageFormat(pattern, args);
    }

    public static Builder create(String pattern, Object... args)
    {
      return new Builder().messageFormat(pattern, args);
    }

    public Builder message(String message)
    {
      this.info.message = message;
      return this;
    }

    public Builder withMessage(String message)
    {
      return message(message);
    }

    public Builder messageFormat(String pattern, Object... args)
    {
      // Apostrophes are doubled first because MessageFormat treats a single quote as the start of
      // quoted text, so "can't open {0}" with "a.txt" gives "can't open a.txt" instead of dropping
      // both the quote and the placeholder.
      return message(MessageFormat.format(pattern.replace("'", "''"), args));
    }

    public Builder category(ErrorCategory category)
    {
      this.info.category = category;
      return this;
    }

    public Builder withErrorType(ErrorCategory category)
    {
      return category(category);
    }

    public Builder code(int code)
    {
      this.info.code = code;
      return this;
    }

    public ErrorInfo build()
    {
      return this.info;
    }
  }
}
