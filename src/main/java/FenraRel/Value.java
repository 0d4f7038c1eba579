package FenraRel;

/**
 * One value slot of a holder (Triple, FieldHolder); the holders only create their slots.
 */
public class Value
{
}
