/*
 * Evaluates one binary comparison operator on two operand values and returns a Boolean, or null
 * when an operand is null and the answer is unknown. evaluate dispatches each Operator to a
 * helper. The equality and ordering helpers call classifyOperands to pick a comparison kind, then
 * convert both sides through the shared TypeConverter built from the config. caseSensitive is
 * fixed at construction and decides whether text comparison, CONTAINS and LIKE respect letter
 * case. IN, NOT IN and the DISTINCT FROM pair are built on equalsValue, so they inherit its null
 * and type rules.
 */
package FenraRel;

import java.math.BigDecimal;

public final class ComparisonEvaluator implements OperatorEvaluator {
   /**
    * Read by the kind-1 text paths of the equality and ordering helpers, and by contains and like.
    */
   private final boolean caseSensitive;
   /**
    * Shared by all helpers; each conversion call passes a default used when the value cannot be
    * converted.
    */
   private final TypeConverter converter;

   public ComparisonEvaluator(Config config, boolean caseSensitive) {
      this.converter = new TypeConverter(config);
      this.caseSensitive = caseSensitive;
   }

   @Override
   public Object evaluate(Object lhs, Object rhs, Operator operator) throws Exception {
      switch (operator) {
         case EQUAL:
            return this.equalsValue(lhs, rhs);
         case NOT_EQUAL:
            // Null (unknown) stays null and anything else is negated, so 3 NOT_EQUAL null gives
            // null, not true.
            Object eq = this.equalsValue(lhs, rhs);
            return eq == null ? eq : !(Boolean)eq;
         case BIGGER:
            return this.greaterThan(lhs, rhs, false);
         case BIGGER_EQUAL:
            return this.greaterThan(lhs, rhs, true);
         case SMALLER:
            return this.lessThan(lhs, rhs, false);
         case SMALLER_EQUAL:
            return this.lessThan(lhs, rhs, true);
         // IN and NOT_IN can also yield null; see the three-valued rules in the helpers.
         case IN:
            return this.in(lhs, rhs);
         case NOT_IN:
            return this.notIn(lhs, rhs);
         case CONTAINS:
            return this.contains(lhs, rhs);
         case LIKE:
            return this.like(lhs, rhs);
         // is returns a plain boolean and never null, which makes the direct negation for IS_NOT
         // valid.
         case IS:
            return this.is(lhs, rhs);
         case IS_NOT:
            return !this.is(lhs, rhs);
         // The DISTINCT FROM pair treats null as a comparable value instead of yielding unknown.
         case DISTINCT_FROM:
            return this.distinctFrom(lhs, rhs);
         case NOT_DISTINCT_FROM:
            return this.notDistinctFrom(lhs, rhs);
         // Any operator without a case yields false.
         default:
            return false;
      }
   }

   /**
    * Chooses how the operands are compared. The first matching check wins, so the order matters:
    * booleans compare as truth values (2), then DateValue kind 1 (5), other DateValues (4), BigDecimal
    * (6), floating (3), integral (2), and everything else as strings (1). Kind 7 is never returned
    * here, because isUnknownType is always false.
    */
   private int classifyOperands(Object lhs, Object rhs) {
      if (!this.isBoolean(lhs) && !this.isBoolean(rhs)) {
         if (this.isDateOnly(lhs) || this.isDateOnly(rhs)) {
            return 5;
         }

         if (this.isDate(lhs) || this.isDate(rhs)) {
            return 4;
         }

         if (this.isDecimal(lhs) || this.isDecimal(rhs)) {
            return 6;
         }

         if (this.isFloating(lhs) || this.isFloating(rhs)) {
            return 3;
         }

         if (this.isUnknownType(lhs) || this.isUnknownType(rhs)) {
            return 7;
         }

         if (this.isIntegral(lhs) || this.isIntegral(rhs)) {
            return 2;
         }

         return 1;
      }

      // A Boolean on either side lands in kind 2; equalsValue tells it apart from plain integers
      // by checking isBoolean again.
      return 2;
   }

   private boolean isUnknownType(Object value) {
      return false;
   }

   private boolean isIntegral(Object value) {
      return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
   }

   private boolean isFloating(Object value) {
      return value instanceof Double || value instanceof Float;
   }

   private boolean isDecimal(Object value) {
      return value instanceof BigDecimal;
   }

   private boolean isDateOnly(Object value) {
      return value instanceof DateValue && ((DateValue)value).getKind() == 1;
   }

   private boolean isDate(Object value) {
      return value instanceof DateValue;
   }

   private boolean isBoolean(Object value) {
      return value instanceof Boolean;
   }

   /**
    * Returns null if either side is null, otherwise a Boolean. A boolean compares as a truth value
    * ('true', 'false', 1, 0); a value that cannot be converted (its two defaults differ) equals no
    * boolean or number.
    */
   private Object equalsValue(Object lhs, Object rhs) throws Exception {
      if (lhs != null && rhs != null) {
         int kind = this.classifyOperands(lhs, rhs);
         // Kind 1 covers strings and any type not matched above, each rendered through asString.
         if (kind == 1) {
            String lhsText = this.converter.asString(lhs, "");
            String rhsText = this.converter.asString(rhs, "");
            return this.caseSensitive ? ConfigUtils.equalsCase(lhsText, rhsText) : ConfigUtils.equalsIgnoreCase(lhsText, rhsText);
         } else if (kind == 2 && (this.isBoolean(lhs) || this.isBoolean(rhs))) {
            // If only one default were used, an unconvertible side would silently equal the
            // boolean matching that default. Requiring agreement under both defaults rules that
            // out.
            return this.converter.asBoolean(lhs, false) == this.converter.asBoolean(rhs, false) && this.converter.asBoolean(lhs, true) == this.converter.asBoolean(rhs, true);
         } else if (kind == 2) {
            // Example: 7 against an unconvertible text gives 7 vs 0, then 7 vs 1, so false.
            // Likewise 0 against it gives 0==0, then 0 vs 1, so false as well.
            return this.converter.asLong(lhs, 0L) == this.converter.asLong(rhs, 0L) && this.converter.asLong(lhs, 1L) == this.converter.asLong(rhs, 1L);
         } else if (kind == 6) {
            // compareTo ignores scale, so 2.0 and 2.00 compare equal here, whereas
            // BigDecimal.equals would not.
            return this.converter.asDecimal(lhs, new BigDecimal(0)).compareTo(this.converter.asDecimal(rhs, new BigDecimal(0))) == 0 && this.converter.asDecimal(lhs, BigDecimal.ONE).compareTo(this.converter.asDecimal(rhs, BigDecimal.ONE)) == 0;
         } else if (kind == 7) {
            return 0;
         } else if (kind == 3) {
            // A NaN default makes an unconvertible side unequal to everything, since NaN == NaN is
            // false; two real NaN values also compare unequal.
            return this.converter.asDouble(lhs, Double.NaN) == this.converter.asDouble(rhs, Double.NaN);
         } else if (kind == 5) {
            // Kind 5 converts with asDateValue and kind 4 below with asDate; both then compare by
            // getTime.
            DateValue lhsDate = this.converter.asDateValue(lhs, null);
            DateValue rhsDate = this.converter.asDateValue(rhs, null);
            // A side that cannot be converted to a date equals no date.
            if (lhsDate == null || rhsDate == null) {
               return false;
            } else {
               return lhsDate.getTime() == rhsDate.getTime();
            }
         } else if (kind == 4) {
            DateValue lhsDate = this.converter.asDate(lhs, null);
            DateValue rhsDate = this.converter.asDate(rhs, null);
            if (lhsDate == null || rhsDate == null) {
               return false;
            } else {
               return lhsDate.getTime() == rhsDate.getTime();
            }
         } else {
            return lhs == rhs;
         }
      } else {
         return null;
      }
   }

   /**
    * Same kind dispatch as equalsValue but with a single default per kind. For example, with kind
    * 2 an unconvertible text against -1 orders as 0 > -1, which is true.
    */
   private Object greaterThan(Object lhs, Object rhs, boolean orEqual) throws Exception {
      if (lhs != null && rhs != null) {
         int kind = this.classifyOperands(lhs, rhs);
         if (kind == 1) {
            String lhsText = this.converter.asString(lhs, "");
            String rhsText = this.converter.asString(rhs, "");
            // Normalized copies are compared with String.compareTo, which orders by UTF-16 code
            // units rather than by locale.
            if (!this.caseSensitive) {
               lhsText = ConfigUtils.normalizeCase(lhsText);
               rhsText = ConfigUtils.normalizeCase(rhsText);
            }

            return orEqual ? lhsText.compareTo(rhsText) >= 0 : lhsText.compareTo(rhsText) > 0;
         } else if (kind == 2) {
            long l = this.converter.asLong(lhs, 0L);
            long r = this.converter.asLong(rhs, 0L);
            return orEqual ? l >= r : l > r;
         } else if (kind == 6) {
            BigDecimal l = this.converter.asDecimal(lhs, new BigDecimal(0));
            BigDecimal r = this.converter.asDecimal(rhs, new BigDecimal(0));
            return orEqual ? l.compareTo(r) >= 0 : l.compareTo(r) > 0;
         } else if (kind == 7) {
            return 0;
         } else if (kind == 3) {
            double l = this.converter.asDouble(lhs, 0.0D);
            double r = this.converter.asDouble(rhs, 0.0D);
            return orEqual ? l >= r : l > r;
         } else if (kind != 4 && kind != 5) {
            return false;
         } else {
            // If either side fails date conversion, the result is false rather than null.
            DateValue l = kind == 4 ? this.converter.asDate(lhs, null) : this.converter.asDateValue(lhs, null);
            DateValue r = kind == 4 ? this.converter.asDate(rhs, null) : this.converter.asDateValue(rhs, null);
            if (l != null && r != null) {
               long lhsTime = l.getTime();
               long rhsTime = r.getTime();
               return orEqual ? lhsTime >= rhsTime : lhsTime > rhsTime;
            } else {
               return false;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Mirror of greaterThan with the comparisons reversed; the defaults and null result are the
    * same.
    */
   private Object lessThan(Object lhs, Object rhs, boolean orEqual) throws Exception {
      if (lhs != null && rhs != null) {
         int kind = this.classifyOperands(lhs, rhs);
         if (kind == 1) {
            String lhsText = this.converter.asString(lhs, "");
            String rhsText = this.converter.asString(rhs, "");
            if (!this.caseSensitive) {
               lhsText = ConfigUtils.normalizeCase(lhsText);
               rhsText = ConfigUtils.normalizeCase(rhsText);
            }

            return orEqual ? lhsText.compareTo(rhsText) <= 0 : lhsText.compareTo(rhsText) < 0;
         } else if (kind == 2) {
            long l = this.converter.asLong(lhs, 0L);
            long r = this.converter.asLong(rhs, 0L);
            return orEqual ? l <= r : l < r;
         } else if (kind == 6) {
            BigDecimal l = this.converter.asDecimal(lhs, new BigDecimal(0));
            BigDecimal r = this.converter.asDecimal(rhs, new BigDecimal(0));
            return orEqual ? l.compareTo(r) <= 0 : l.compareTo(r) < 0;
         } else if (kind == 7) {
            return 0;
         } else if (kind == 3) {
            double l = this.converter.asDouble(lhs, 0.0D);
            double r = this.converter.asDouble(rhs, 0.0D);
            return orEqual ? l <= r : l < r;
         } else if (kind != 4 && kind != 5) {
            return false;
         } else {
            DateValue l = kind == 4 ? this.converter.asDate(lhs, null) : this.converter.asDateValue(lhs, null);
            DateValue r = kind == 4 ? this.converter.asDate(rhs, null) : this.converter.asDateValue(rhs, null);
            if (l != null && r != null) {
               long lhsTime = l.getTime();
               long rhsTime = r.getTime();
               return orEqual ? lhsTime <= rhsTime : lhsTime < rhsTime;
            } else {
               return false;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Substring search runs only for kind 1; a number, boolean, date or decimal on either side
    * gives false. There is no explicit null check here.
    */
   private boolean contains(Object lhs, Object rhs) throws Exception {
      if (this.classifyOperands(lhs, rhs) == 1) {
         String lhsText = this.converter.asString(lhs, "");
         String rhsText = this.converter.asString(rhs, "");
         return this.caseSensitive ? lhsText.contains(rhsText) : ConfigUtils.normalizeCase(lhsText).contains(ConfigUtils.normalizeCase(rhsText));
      } else {
         return false;
      }
   }

   /**
    * rhs is the pattern and goes through escapeLike before matching; lhs is the subject.
    */
   private boolean like(Object lhs, Object rhs) throws Exception {
      if (this.classifyOperands(lhs, rhs) == 1) {
         String lhsText = this.converter.asString(lhs, "");
         String rhsText = this.converter.asString(rhs, "");
         return this.caseSensitive ? LikeMatcher.matchesCase(lhsText, ConfigUtils.escapeLike(rhsText)) : LikeMatcher.matchesIgnoreCase(lhsText, ConfigUtils.escapeLike(rhsText));
      } else {
         return false;
      }
   }

   /**
    * Three-valued logic: true on the first match, otherwise null if any item compared as unknown,
    * else false. For example, 2 IN [null, 3] gives null and 2 IN [1, 2] gives true. A right side
    * that is not an Object[] gives false.
    */
   private Object in(Object lhs, Object rhs) throws Exception {
      if (lhs == null) {
         return null;
      } else {
         boolean unknown = false;
         if (rhs instanceof Object[]) {
            Object[] items = (Object[])rhs;
            int count = items.length;

            for(int index = 0; index < count; ++index) {
               Object item = items[index];
               Object result = this.equalsValue(lhs, item);
               if (result == null) {
                  unknown = true;
               } else if ((Boolean)result) {
                  return true;
               }
            }

            if (unknown) {
               return null;
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Mirror of in: 2 NOT IN [1, 2] gives false, 2 NOT IN [null, 3] gives null, and a right side
    * that is not an array gives true.
    */
   private Object notIn(Object lhs, Object rhs) throws Exception {
      if (lhs == null) {
         return null;
      } else {
         boolean unknown = false;
         if (rhs instanceof Object[]) {
            Object[] items = (Object[])rhs;
            int count = items.length;

            for(int index = 0; index < count; ++index) {
               Object item = items[index];
               Object result = this.equalsValue(lhs, item);
               if (result == null) {
                  unknown = true;
               } else if ((Boolean)result) {
                  return false;
               }
            }

            if (unknown) {
               return null;
            } else {
               return true;
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Only null or a Boolean is accepted on the right; a Boolean rhs compares lhs converted with
    * default false, and any other rhs gives false.
    */
   private boolean is(Object lhs, Object rhs) throws Exception {
      if (rhs == null) {
         return lhs == null;
      } else if (rhs instanceof Boolean) {
         return this.converter.asBoolean(lhs, false) == this.converter.asBoolean(rhs, false);
      } else {
         return false;
      }
   }

   /**
    * Two nulls are not distinct and exactly one null is distinct; otherwise the equalsValue result
    * is negated.
    */
   private Object distinctFrom(Object lhs, Object rhs) throws Exception {
      if (lhs == null && rhs == null) {
         return false;
      } else if (lhs != null && rhs != null) {
         Object result = this.equalsValue(lhs, rhs);
         return result instanceof Boolean ? (Boolean)result ? Boolean.valueOf(false) : Boolean.valueOf(true) : result;
      } else {
         return true;
      }
   }

   private Object notDistinctFrom(Object lhs, Object rhs) throws Exception {
      if (lhs == null && rhs == null) {
         return true;
      } else if (lhs != null && rhs != null) {
         return this.equalsValue(lhs, rhs);
      } else {
         return false;
      }
   }
}
