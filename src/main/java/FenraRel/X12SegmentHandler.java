/*
 * Segment handler for a format with four control segments, IXS, TXS, TXE and IXE, each bound to
 * its own SegmentDefinition that the constructor builds. Delimiters are cleared: header segments
 * that arrive as one raw element are cut into Type, Version and CtrlNum by parseSegmentHeader, and
 * other defined segments are cut by element widths in splitSegmentFields. The version read from a
 * TXS header is held through setVersion until a TXE clears it.
 */
package FenraRel;

class X12SegmentHandler
		extends SegmentHandlerBase {
	private SegmentDefinition interchangeSegments = new SegmentDefinition();
	private SegmentDefinition transactionStartSegments = new SegmentDefinition();
	private SegmentDefinition transactionEndSegments = new SegmentDefinition();
	private SegmentDefinition interchangeEndSegments = new SegmentDefinition();

	public X12SegmentHandler() {
		super();
		this.initSegmentNames();
		this.initSegmentTables();
	}

	private void initSegmentNames() {
		this.segmentNames = new String[] { "IXS", "", "TXS", "TXE", "", "IXE" };
	}

	@Override
	public int getHeaderLength() {
		return 4;
	}

	@Override
	public void clearDelimiters(Delimiters delimiters) {
		// All five delimiters are set to '\0', and fields are located by position instead.
		delimiters.setSegmentTerminator('\0');
		delimiters.setElementSeparator('\0');
		delimiters.setComponentSeparator('\0');
		delimiters.setRepetitionSeparator('\0');
		delimiters.setReleaseCharacter('\0');
	}

	@Override
	public String getInterchangeHeader(Segment segment) {
		return "";
	}

	@Override
	public String getTransactionHeader(Segment segment) {
		return "";
	}

	@Override
	public String getControlNumber(Segment segment) {
		// Element 2 is CtrlNum, the third element of the TXS definition and the slot that
		// parseSegmentHeader fills.
		return segment.getElementText(2);
	}

	@Override
	public String getTransactionTrailer(Segment segment) {
		return "";
	}

	@Override
	public String getSegmentValue(Segment segment) {
		return segment.getElement(0).getValue();
	}

	@Override
	public void splitSegmentFields(Segment segment) {
		// TXS stores its element 1, Version, and a name matching TXE clears it; IXS is left as it
		// is.
		if ("TXS".equals(segment.getName())) {
			this.setVersion(segment.getElement(1).getValue());
		} else if (EdiStrings.matches(segment.getName(), "TXE")) {
			this.setVersion("");
		} else if (("IXS".equals(segment.getName())) || ("TXE".equals(segment.getName()))) {
		} else {
			SegmentDefinition structure = segment.getDefinition();
			// Only a defined segment that arrived as a single element, with a definition of
			// several elements, is split.
			if ((structure != null) && (segment.getElementCount() == 1)) {
				if (structure.getElementCount() > 1) {
					String value = segment.getElement(0).getRawValue();
					// Each element takes its definition's max length from the front of the raw
					// value, and an element is added whenever the count equals i. With widths 3, 2
					// and 5, "ABC12XY" gives "ABC", "12", then "XY" padded by three spaces; later
					// elements get only padding, and text beyond the total width is dropped.
					for (int i = 0; i < structure.getElementCount(); i++) {
						ElementDefinition elem = (ElementDefinition) structure.getElement(i);
						if (segment.getElementCount() == i) {
							SegmentElement newElement = new SegmentElement();
							newElement.setDefinition(elem);
							segment.addElement(newElement);
						}
						SegmentElement segfield = segment.getElement(i);
						String newValue;
						if (value.length() > elem.getMaxLength()) {
							newValue = value.substring(0, elem.getMaxLength());
							value = value.substring(elem.getMaxLength());
						} else {
							StringBuilder sb = new StringBuilder(value);
							this.pad(elem.getMaxLength() - value.length(), ' ', sb);
							newValue = sb.toString();
							value = "";
						}
						segfield.setValue(newValue);
					}
				}
				return;
			}
		}
	}

	@Override
	public boolean allowsEmptySegments() {
		return false;
	}

	@Override
	public boolean allowsNestedLoops() {
		return false;
	}

	@Override
	public boolean usesBinaryData() {
		return false;
	}

	@Override
	public boolean isCaseSensitive() {
		return false;
	}

	@Override
	public boolean isBlankAllowed() {
		return false;
	}

	@Override
	public boolean hasEnvelope() {
		return false;
	}

	@Override
	public int getMaxNestingDepth() {
		return 3;
	}

	@Override
	public Segment readSegment(SegmentReader reader, String newSegment) throws EngineException {
		return null;
	}

	@Override
	public void attachInterchangeHeader(Segment interchange) {
		interchange.setDefinition(this.interchangeSegments);
	}

	@Override
	public SegmentDefinition getSegmentTable(String segmentName) {
		// Names other than the four control segments get null.
		if ("IXS".equals(segmentName)) {
			return this.interchangeSegments;
		}
		if ("TXS".equals(segmentName)) {
			return this.transactionStartSegments;
		}
		if ("TXE".equals(segmentName)) {
			return this.transactionEndSegments;
		}
		if ("IXE".equals(segmentName)) {
			return this.interchangeEndSegments;
		}
		return null;
	}

	@Override
	public String getSegmentTerminator() {
		return "";
	}

	@Override
	public void onSegmentEnd(Segment segin) {
	}

	@Override
	public void parseSegmentHeader(SegmentNode seg, String newline, Segment segin) {
		if (segin.getElementCount() == 1) {
			SegmentElement segField = segin.getElement(0);
			String ctrlNum = "";
			String header = segField.getRawValue();
			int i = 0;
			// Leading CR and LF characters are skipped, so offsets count from the header's first
			// other character.
			for (; (i < header.length()) && ((header.charAt(i) == '\r') || (header.charAt(i) == '\n')); i++) {
			}
			// With at least 5 characters from that start, the two at offsets 3 and 4 become the
			// version; with at least 33, the five at offsets 28 to 32 become the control number.
			// After "\r\n" the version is read from header positions 5 and 6. Shorter headers keep
			// the previously set version and an empty control number.
			if ((i >= 0) && (header.length() >= i + 5)) {
				this.setVersion(header.substring(i + 3, i + 5));
				if (header.length() >= i + 33) {
					ctrlNum = header.substring(i + 28, i + 28 + 5);
				}
			}
			// Element 0 takes the newline argument, followed by the version and the control number
			// in the TXS element order.
			segin.setElementValue(0, newline);// Change the ElementName
			segin.setElementValue(1, this.getVersion());
			segin.setElementValue(2, ctrlNum);
		} else {
			// Segments that already have several elements are only bound to the TXS definition.
			segin.setDefinition(this.transactionStartSegments);
		}
		// Every header node, split or not, is appended to the TXS table.
		this.transactionStartSegments.addSegment(seg);
	}

	@Override
	public void writeSegmentTail(SegmentNode seg, Segment segin, Segment segTemp, int expandedLevel) {
		segTemp.setDefinition(this.transactionEndSegments);
	}

	@Override
	public void writeSegmentHeader(Segment segin, Segment segTemp, int expandedLevel) {
		segTemp.setDefinition(this.interchangeEndSegments);
	}

	@Override
	public void onPreWrite(Segment segin) {
	}

	private void initSegmentTables() {
		this.interchangeSegments.reset();
		this.transactionStartSegments.reset();
		this.transactionEndSegments.reset();
		this.interchangeEndSegments.reset();

		this.registerSegment("IXS", this.interchangeSegments);
		this.registerSegment("TXS", this.transactionStartSegments);
		this.registerSegment("TXE", this.transactionEndSegments);
		this.registerSegment("IXE", this.interchangeEndSegments);
	}

	/**
	 * Only TXS and TXE get elements: TXS gets three in the order Type, Version, CtrlNum that the
	 * handler's reads rely on, and TXE gets two unnamed count fields. Each structure must be a
	 * SegmentTable, or the cast throws ClassCastException.
	 */
	private void registerSegment(String segName, SegmentDefinition structure) {
		((SegmentTable) structure).setTag(segName);
		structure.setName(segName);
		if ("TXS".equals(segName)) {
			structure.addElement("Type", 4, 3, 3, true, "Message Type");
			structure.addElement("Version", 4, 2, 2, true, "Version Number");
			structure.addElement("CtrlNum", 4, 5, 5, true, "Control Number");
		} else if ("TXE".equals(segName)) {
			structure.addElement("", 4, 1, 10, false, "Number of Included Segments");
			structure.addElement("", 4, 1, 5, false, "Number of Included Functional Groups");
		}
	}

	@Override
	public void resetState() {
		super.resetState();
	}
}
