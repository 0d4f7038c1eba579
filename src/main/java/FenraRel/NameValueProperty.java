/*
 * Holds a flags word, a name and a value as a binary record whose fields are decoded lazily: each
 * getter calls ensureDecoded before reading. encode writes a fixed header and then the two encoded
 * strings, and decode reads them back in the same order, so the two must change together.
 */
package FenraRel;

class NameValueProperty extends BinaryRecord {
    private int flags;
    private ByteArrayBuilder nameBuffer = new ByteArrayBuilder();
    private ByteArrayBuilder valueBuffer = new ByteArrayBuilder();

    public NameValueProperty() {
        initialize(20, false);
        this.flags = 0;
    }

    public int getFlags() {
        ensureDecoded();
        return this.flags;
    }

    public String getName() {
        ensureDecoded();
        return this.nameBuffer.getString();
    }

    public String getValue() {
        ensureDecoded();
        return this.valueBuffer.getString();
    }

    @Override
    protected void encode(ByteArrayBuilder buffer) throws StreamException {
        // The strings are encoded first so the header carries their encoded byte lengths, not
        // their character counts.
        ByteArrayBuilder nameStr = new ByteArrayBuilder();
        ByteArrayBuilder valueStr = new ByteArrayBuilder();
        encodeString(nameStr, this.nameBuffer.getString());
        encodeString(valueStr, this.valueBuffer.getString());
        // layout: 4-byte flags, 2-byte name length, 2-byte value length, then both strings
        writeNumber(buffer, this.flags, 4);
        writeNumber(buffer, nameStr.length(), 2);
        writeNumber(buffer, valueStr.length(), 2);
        buffer.append(nameStr.getBytes(), nameStr.length());
        buffer.append(valueStr.getBytes(), valueStr.length());
    }

    @Override
    protected void decode() throws StreamException {
        // Reads in the order encode writes; clearing each buffer first keeps a repeated decode
        // from appending to old text.
        this.flags = this.readNumber(4);
        int nameLen = this.readNumber(2);
        int valueLen = this.readNumber(2);
        this.nameBuffer.clear();
        this.readString(this.nameBuffer, nameLen);
        this.valueBuffer.clear();
        this.readString(this.valueBuffer, valueLen);
    }

    @Override
    public String toString() {
        // Called for its effect on description, which this method extends with three indented
        // lines; its return value is dropped.
        super.toString();
        this.description.append("\r\n\t\t\tFlags: ");
        this.description.append(this.getFlags());
        this.description.append("\r\n\t\t\tName: ");
        this.description.append(this.getName());
        this.description.append("\r\n\t\t\tValue: ");
        this.description.append(this.getValue());
        return this.description.getText();
    }
}
