/*
 * Reads JSON numbers and strings using BaseJsonParser's shared cursor, where pos and current track
 * the input and token receives extracted text. parseNumber scans digits, an optional fraction and
 * an optional exponent. When a non-stop character follows, it reads on as unquoted text, which is
 * returned only if non-quoted values are accepted. Subclasses supply copyRange, which fills token,
 * and indexOfChar.
 */
package welderex.hub;

import java.io.IOException;

import net.minidev.json.parser.ParseException;

abstract class JsonNumberReader extends BaseJsonParser {

    /**
     * Offset reported by the ParseException for an unterminated string.
     */
    protected int startPosition;

    @Override
    protected void readFastString(final boolean[] stopArray) throws IOException {
        final int start = pos;
        skipUnquoted(stopArray);
        extractTrimmed(start, pos);
    }

    @Override
    protected Object parseNumber(final boolean[] stopArray) throws ParseException, IOException {
        final int start = pos;
        read();
        skipDigits();
        // No fraction or exponent follows, so the text so far is an integer candidate for
        // toNumber.
        if (current != '.' && current != 'E' && current != 'e') {
            skipSpace();
            if (current >= '\0' && current < 126 && !stopArray[current] && current != '\u001a') {
                skipUnquoted(stopArray);
                extractTrimmed(start, pos);
                if (!acceptNonQuote) {
                    throw new ParseException(pos, 1, token);
                }
                return token;
            }
            extractTrimmed(start, pos);
            return toNumber(token);
        }
        if (current == '.') {
            read();
            skipDigits();
        }
        if (current != 'E' && current != 'e') {
            skipSpace();
            if (current >= '\0' && current < 126 && !stopArray[current] && current != '\u001a') {
                skipUnquoted(stopArray);
                extractTrimmed(start, pos);
                if (!acceptNonQuote) {
                    throw new ParseException(pos, 1, token);
                }
                return token;
            }
            extractTrimmed(start, pos);
            return extractFloat();
        }
        builder.append('E');
        read();
        // Any character other than a sign or digit after the exponent marker turns the whole value
        // into unquoted text.
        if (current != '+' && current != '-' && (current < '0' || current > '9')) {
            skipUnquoted(stopArray);
            extractTrimmed(start, pos);
            if (!acceptNonQuote) {
                throw new ParseException(pos, 1, token);
            }
            if (!acceptLeadingZero) {
                checkLeadingZero();
            }
            return token;
        }
        builder.append(current);
        read();
        skipDigits();
        skipSpace();
        if (current >= '\0' && current < 126 && !stopArray[current] && current != '\u001a') {
            skipUnquoted(stopArray);
            extractTrimmed(start, pos);
            if (!acceptNonQuote) {
                throw new ParseException(pos, 1, token);
            }
            return token;
        }
        extractTrimmed(start, pos);
        return extractFloat();
    }

    @Override
    protected void parseString() throws ParseException, IOException {
        // Takes the quoted path for any quote character except a single quote when single quotes
        // are disallowed.
        if (acceptSimpleQuote || current != '\'') {
            final int end = indexOfChar(current, pos + 1);
            if (end == -1) {
                // Thrown with code 3 and no token when no matching closing character exists.
                throw new ParseException(startPosition, 3, null);
            }
            copyRange(pos + 1, end);
            // Without backslashes the copied range is the final value, so pos jumps to the closing
            // quote and read() steps past it.
            if (token.indexOf('\\') == -1) {
                checkControlChar();
                pos = end;
                read();
                return;
            }
            builder.clear();
            readEscapedString();
            return;
        } else {
            if (!acceptNonQuote) {
                throw new ParseException(pos, 0, Character.valueOf(current));
            }
            // A disallowed single quote is then read as unquoted text up to any character marked
            // in stopAll.
            readFastString(BaseJsonParser.stopAll);
            return;
        }
    }

    protected abstract void copyRange(final int startIndex, final int endIndex);

    protected abstract int indexOfChar(final char ch, final int fromIndex);

    protected void extractTrimmed(final int start, final int end) {
        copyRange(start, end);
        token = token.trim();
    }

    public JsonNumberReader(final int startPosition) {
        super(startPosition);
    }
}
