/*
 * Accepts column values by name through one setter per data kind, with lengths for strings and bit
 * arrays and offset plus length for byte buffers.
 */
package FenraRel;

public interface ResultSink {

    void setStringValue(String columnName, int length, String str);

    void setTextValue(String columnName, int length, String str);

    void setXmlValue(String columnName, int length, String str);

    void setBitValues(String columnName, int arrayLength, boolean array[]);

    void setBinaryValue(String columnName, byte[] buf, int off, int len);

    void setBlobValue(String columnName, byte[] buf, int off, int len);

    void setValueFor(Object value, String dataType);
}
