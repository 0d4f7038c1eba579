/*
 * Splits an expression string into tokens one call at a time, keeping a read position and the type
 * of the last token between calls. nextToken skips spaces and groups characters into a word or
 * number run (type 2), a one- or two-character operator (type 1), or, when option bit 1 is set, a
 * quoted literal (type 3 when the quote starts the token). It stops at the first character that
 * begins another kind of token and leaves it unread. The words true and false, in any case, come
 * back as "1" and "0". Callers loop on hasNext and read getTokenType after each nextToken.
 */
package FenraRel;

class ExpressionTokenizer {
    private String input;
    private int position;
    /**
     * Set while scanning: -1 before any character is classified, 1 for an operator, 2 for a word
     * or number, 3 for a closed quote that started the token.
     */
    private int tokenType;
    /**
     * Only bit 1 is tested here; it turns on quote handling, and without it a quote character is
     * read as a one-character operator.
     */
    private int options = 0;

    public ExpressionTokenizer(String input, int options) {
        this.input = ConfigUtils.normalizeText(input);
        this.position = 0;
        this.tokenType = -1;
        this.options = options;
    }

    public boolean hasNext() {
        // An empty input counts as exhausted, so nextToken returns null at once.
        return !ConfigUtils.isEmpty(this.input) && this.position < this.input.length();
    }

    public String nextToken() throws ExpressionException {
        if (!this.hasNext()) {
            return null;
        } else {
            this.tokenType = -1;
            StringBuffer token = new StringBuffer();
            // 0: unquoted, 1/2: inside single/double quotes, 3/4: escape pending inside single/double quotes
            int quoteMode = 0;

            while(true) {
                // Each pass consumes one character or returns; the outer while(true) body runs
                // once, because leaving this loop returns.
                while(this.position < this.input.length()) {
                    char c = this.input.charAt(this.position);
                    if ((this.options & 1) != 0) {
                        if (quoteMode != 0) {
                            // A backslash in quotes is dropped and sets the escape-pending mode,
                            // so the next character is taken literally, even a closing quote:
                            // 'a\'b' yields a'b.
                            if (c != '\\' || quoteMode == 3 || quoteMode == 4) {
                                // The matching close quote ends the token even when nothing was
                                // collected, so '' yields an empty string of type 3.
                                if (quoteMode == 1 && c == '\'' || quoteMode == 2 && c == '"') {
                                    ++this.position;
                                    if (this.tokenType == -1) {
                                        this.tokenType = 3;
                                    }
                                    quoteMode = 0;
                                    return token.toString();
                                }

                                if (quoteMode == 3) {
                                    quoteMode = 1;
                                }

                                if (quoteMode == 4) {
                                    quoteMode = 2;
                                }

                                token.append(c);
                                ++this.position;
                                continue;
                            }

                            quoteMode = quoteMode == 1 ? 3 : 4;
                            ++this.position;
                            continue;
                        }

                        // An opening quote is consumed but not kept; after word characters it just
                        // continues that token, since tokenType is already 2.
                        if (c == '\'') {
                            quoteMode = 1;
                        } else if (c == '"') {
                            quoteMode = 2;
                        }

                        if (quoteMode != 0) {
                            ++this.position;
                            continue;
                        }
                    }

                    // Spaces are skipped without ending a token, so "ab cd" comes back as the
                    // single token "abcd".
                    if (Character.isSpaceChar(c)) {
                        ++this.position;
                    } else if (!Character.isDigit(c) && c != '.' && c != '@') {
                        if (Character.isLetter(c)) {
                            if (this.tokenType == -1) {
                                this.tokenType = 2;
                            }

                            if (token.length() > 0) {
                                token.append(c);
                            } else {
                                // Keywords are tried only when nothing is buffered yet, and the
                                // match is consumed whole, returning "1" or "0" with type 2
                                // already set.
                                if (this.matchKeyword("true")) {
                                    return "1";
                                }

                                if (this.matchKeyword("false")) {
                                    return "0";
                                }

                                token.append(c);
                            }

                            ++this.position;
                        } else {
                            // An operator character that starts a token is returned at once, with
                            // one allowed second character: != && ** <= >= || and ==, =~ or =#.
                            if (this.tokenType == -1) {
                                this.tokenType = 1;
                            }

                            if (this.tokenType == 1) {
                                token.append(c);
                                switch (c) {
                                    case '!':
                                        this.appendIfNext(token, '=');
                                        break;
                                    default:
                                        break;
                                    case '&':
                                        this.appendIfNext(token, '&');
                                        break;
                                    case '*':
                                        this.appendIfNext(token, '*');
                                        break;
                                    case '<':
                                        this.appendIfNext(token, '=');
                                        break;
                                    case '=':
                                        // A lone '=' is rejected: if no '=', '~' or '#' follows,
                                        // the error carries position + 1, the one-based column of
                                        // the '='.
                                        if (!this.appendIfNext(token, '=') && !this.appendIfNext(token, '~') && !this.appendIfNext(token, '#')) {
                                            throw new ExpressionException(this.position + 1, "Unknown operator.");
                                        }
                                        break;
                                    case '>':
                                        this.appendIfNext(token, '=');
                                        break;
                                    case '|':
                                        this.appendIfNext(token, '|');
                                }

                                // appendIfNext already moved onto a matched second character, so
                                // this one step passes the whole operator.
                                ++this.position;
                                return token.toString();
                            }

                            // An operator character after a word ends the word and stays unread,
                            // so "a+b" gives "a", then "+", then "b".
                            if (this.tokenType == 2) {
                                return token.toString();
                            }

                            ++this.position;
                        }
                    } else {
                        if (this.tokenType == -1) {
                            this.tokenType = 2;
                        }

                        if (this.tokenType == 2) {
                            // A run that begins with '.' gets a leading zero, so ".5" becomes
                            // "0.5"; letters and digits share one run, so "1a" is one token.
                            if (c == '.' && token.length() == 0) {
                                token.append('0');
                            }

                            token.append(c);
                        } else if (this.tokenType == 1) {
                            return token.toString();
                        }

                        ++this.position;
                    }
                }

                // Input ran out; an unclosed quote returns its collected text with the type still
                // -1, and trailing spaces return "" with type -1.
                return token.toString();
            }
        }
    }

    public int getPosition() {
        return this.position;
    }

    public int getTokenType() {
        return this.tokenType;
    }

    /**
     * Compares word with the text at the position ignoring case and, on a match, moves past it;
     * fewer remaining characters than the word means no match.
     */
    private boolean matchKeyword(String word) {
        int len = word.length();
        if (this.input.length() >= this.position + len && this.input.substring(this.position, this.position + len).toLowerCase().equals(word.toLowerCase())) {
            this.position += len;
            return true;
        }
        return false;
    }

    /**
     * Peeks one character past the current one, which still holds the first operator character,
     * and on a match advances by one so the caller's increment clears both.
     */
    private boolean appendIfNext(StringBuffer token, char expected) {
        if (this.position + 1 < this.input.length() && this.input.charAt(this.position + 1) == expected) {
            token.append(expected);
            ++this.position;
            return true;
        } else {
            return false;
        }
    }
}
