package welderex.hub;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A light XML reader that works by finding strings in the raw element text. Children are found
 * again on every call, and only the attributes are cached.
 */
public class XmlNode {

    private static final int MAX_DEPTH = 15;
    private static final Pattern ENTITY_PATTERN = Pattern.compile("&(#?)([^;]+);");
    private static final Map<String, String> ENTITIES = createEntityMap();
    private String xml;
    private Map<String, String> attributes = null;

    public XmlNode(String xml) {
        this.xml = xml;
    }

    private static int indexOfTag(String content, String tag, int from) {
        int pos = content.indexOf(tag, from);
        while ((pos > -1) && (pos + tag.length() < content.length())
                && (" />\t\r\n".indexOf(content.charAt(pos + tag.length())) < 0)) {
            pos = content.indexOf(tag, pos + 1);
        }
        return pos;
    }

    private int[] grow(int[] array) {
        // Each grow adds 30 slots, that is 15 more children at two indexes each.
        final int newSize = 15 * 2;
        int[] newArray = new int[array.length + newSize];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    /**
     * path[pos] must match this node, and path[pos+1] is matched against the children. The search
     * is depth first, so the first match in document order wins.
     */
    private XmlNode findChild(String[] path, int pos) {
        if (!matchesName(getName(), path[pos])) {
            return null;
        }

        if (path.length == pos + 1) {
            return this;
        }

        XmlNode[] children = getChildren();
        if (children == null) {
            return null;
        }

        for (int i = 0; i < children.length; i++) {
            XmlNode current = children[i];
            if (matchesName(current.getName(), path[pos + 1])) {
                // A path with one entry is handled above, so path[pos + 1] is always present here.
                if (path.length == pos + 2) {
                    return current;
                }
                XmlNode xml = current.findChild(path, pos + 1);
                if (xml != null) {
                    return xml;
                }
            }
        }
        return null;
    }

    private String getContent() {
        if (xml == null) {
            return null;
        }

        String name = getName();
        if (name == null) {
            return null;
        }

        // The content runs from the first '>' after the tag name to the last '<', so "<a
        // x='1'>hi</a>" gives "hi".
        int namePos = xml.indexOf(name) + name.length();
        int startPos = xml.indexOf('>', namePos);
        int endPos = xml.lastIndexOf('<');
        if (startPos < 0 || endPos < startPos) {
            return null;
        } else if (xml.indexOf(name, endPos) < 0) {
            // The node we have is empty. 
            return xml;
        } else {
            return xml.substring(startPos + 1, endPos);
        }
    }

    private static Map<String, String> createEntityMap() {
        Map<String, String> entities = new HashMap<String, String>(10);

        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("amp", "&");
        entities.put("apos", "\'");
        entities.put("quot", "\"");
        return entities;
    }

    private boolean isCdata(String xml) {
        if (xml == null) {
            return false;
        }

        xml = xml.trim();
        return xml.startsWith("<![CDATA[") && xml.endsWith("]]>");
    }

    private static boolean matchesName(String name, String pattern) {
        if ((name == null) || (pattern == null)) {
            return false;
        } else if (name.equals(pattern)) {
            return true;
        } else if (pattern.equals("*")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first occurrence of find at or after start that has an even number of
     * backslashes before it. The backslash count stops at start.
     */
    public static int indexOfUnescaped(String find, String xml, int start) {
        int found;
        boolean scanning = true;
        int pos = start;
        while (scanning) {
            found = 0;
            // If find does not occur at all, position is -1 and the checks below treat it as
            // unescaped, so the method returns -1.
            int position = xml.indexOf(find, pos);

            // Check if this "find" string is escaped.
            // If it is escaped, "[escape][escape][escape]find" 
            // then we are not finished. Trying again with the
            // next instance of "find" until it is unescaped.
            for (int i = position - 1; i >= start && xml.charAt(i) == '\\'; i--) {
                found++;
            }

            if (found % 2 == 0) {
                // Unescaped!
                pos = position;
                scanning = false;
            } else {
                // Escaped!
                pos = position + 1;
                pos = xml.indexOf(find, pos);
                if (pos < 0) {
                    return -1;
                }
            }
        }
        return pos;
    }

    private String wildcardPath(String path) {
        if (path == null) {
            return null;
        } else if (path.startsWith("/")) {
            return "*" + path;
        } else {
            return "*/" + path;
        }
    }

    /**
     * Reads name="value" pairs. Backslash-escaped quotes inside a value are kept. Parsing stops at
     * the first pair that is malformed or has no space after it.
     */
    private Map<String, String> parseAttributes(String col) {
        Map<String, String> map = new HashMap<String, String>();
        int equalsPos, quotPos, endPos;
        for (int i = 0; i < col.length(); i++) {
            equalsPos = col.indexOf('=', i);
            if (equalsPos < 0) {
                // No more attributes.
                break;
            }

            String name = col.substring(i, equalsPos);

            // At this point equalsPos is the position of the equals
            // character. The value starts after the next double quote.
            equalsPos++;
            quotPos = col.indexOf('"', equalsPos);
            if (quotPos < 0) {
                // No more attributes
                break;
            }

            quotPos++;
            int unescapedMarker = XmlNode.indexOfUnescaped("\"", col, quotPos);
            if (unescapedMarker < 0) {
                // No more attributes
                break;
            }

            // Find the next marker
            endPos = unescapedMarker;
            String value = col.substring(quotPos, endPos);

            // Now unescape any quotes
            value = value.replaceAll("\\\\\"", "\"");
            // Backslash escapes are undone in order: \" first, then \\.
            value = value.replaceAll("\\\\\\\\", "\\\\");
            map.put(name.trim(), unescape(value));

            // Fast forward.
            endPos++;
            endPos = col.indexOf(' ', endPos);
            if (endPos < 0) {
                break;
            } else {
                i = endPos;
            }
        }
        return map;
    }

    /**
     * Replaces the five named entities and numeric references in decimal or hex. Unknown named
     * entities stay as they are. A numeric value that does not parse throws NumberFormatException.
     */
    public static String unescape(String xml) {
        // A matcher to find all matches of the regular expression. 
        Matcher m = ENTITY_PATTERN.matcher(xml);
        StringBuffer buf = new StringBuffer(xml.length());
        while (m.find()) {
            String match = m.group(2);
            String first = m.group(1);
            String sub;
            if ((first == null) || (first.length() <= 0)) {
                sub = ENTITIES.get(match);
                if (sub == null) {
                    sub = "&" + match + ";";
                }
            } else {
                int dec;
                if (match.substring(0, 1).toLowerCase().equals("x")) {
                    dec = Integer.parseInt(match.substring(1), 16);
                } else {
                    dec = Integer.parseInt(match);
                }
                // The cast to char keeps only the low 16 bits, so a code point above U+FFFF is not
                // kept whole.
                sub = Character.toString((char) dec);
            }
            m.appendReplacement(buf, Matcher.quoteReplacement(sub));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * A leading "//" returns null, and one leading '/' is dropped. An empty path throws when
     * charAt(0) is read.
     */
    public XmlNode select(String path) {
        if (path == null) {
            return null;
        } else if (path.charAt(0) == '/') {
            if (path.charAt(1) == '/') {
                return null;
            }
            path = path.substring(1);
        }
        StringTokenizer tok = new StringTokenizer(path, "/");
        String[] toks = new String[tok.countTokens()];

        for (int i = 0; i < toks.length; i++) {
            toks[i] = tok.nextToken();
        }

        return selectPath(toks);
    }

    public String getAttribute(String name) {
        Map<String, String> map = getAttributes();
        if ((map == null) || (map.size() < 1)) {
            return null;
        }
        return map.get(name);
    }

    public Map<String, String> getAttributes() {
        Map<String, String> map;
        if (xml == null) {
            return null;
        } else if ((map = attributes) != null) {
            return map;
        }

        // A leading XML declaration ending in "?>" is skipped, as in getName.
        int qstart = xml.indexOf("?>");
        int tagStart = Math.max(0, xml.indexOf('<', qstart > -1 ? qstart + 2 : 0));
        int gtPos = xml.indexOf('>', tagStart);
        if (gtPos < 0) {
            return null;
        }

        int spPos = xml.indexOf(' ', tagStart);
        if ((spPos < 0) || (spPos > gtPos)) {
            return null;
        }

        // The attribute section runs from the first space in the start tag to its '>'. The parsed map is
        // cached for later calls.
        return attributes = parseAttributes(xml.substring(spPos + 1, gtPos));
    }

    public XmlNode[] getChildren() {
        if (xml == null) {
            return null;
        }

        String content = getContent();
        if ((content == null) || isCdata(content)) {
            return null;
        }

        // Each child takes two slots, its start and its end, and the array grows when it is full.
        int[] indexes = new int[MAX_DEPTH * 2];
        int length = content.length();

        int pos = 0;
        int bump = 0;
        XmlNode[] ret;

        String name;
        while (pos < length) {
            int turn = bump * 2;
            if (turn >= indexes.length) {
                indexes = grow(indexes);
            }

            // up to the next <
            int open = content.indexOf('<', pos);
            if (open < 0) {
                // Reached the end, no more children!
                break;
            }

            open = open + 1;

            // A closing tag reached before any child makes the whole result null, not just the end
            // of the list.
            if (content.charAt(open) == '/') {
                // Reached the end, no more children!
                return null;
            }

            int close = content.indexOf('>', open);
            if (close < 0) {
                // Invalid xml, we need a node end marker
                return null;
            }


            if (content.charAt(close - 1) == '/') {
                // Node is empty. 
                indexes[turn++] = open - 1;
                indexes[turn] = close + 1;
                pos = close + 1;
            } else {
                // Look for a space.
                int space = content.indexOf(' ', open);

                // Look for the maybe attributes part.
                int gt = content.indexOf('>', open);

                if ((space < 0) && (gt < 0)) {
                    return null;
                }

                if ((space < 0) || (space > gt)) {
                    space = gt;
                }

                // Get the name of this node
                name = content.substring(open, space);

                // Now look for the End of this node
                int end = content.indexOf("</" + name, close + 1);
                if (end < 0) {
                    return null;
                }

                // A nested element with the same name moves the end past its closing tag, so
                // "<a><a></a></a>" is found as one child.
                int look = indexOfTag(content, "<" + name, close + 1);

                while ((look > -1) && (look < end)) {
                    // Found a start of this node before the end of this node.
                    // It is probably a child node of the same name.

                    // Move pass it
                    end = end + 3;
                    end = content.indexOf("</" + name, end);
                    if (end < 0) {
                        // This xml is invalid! We need a node end marker
                        // Example, "<child><center></centre></child>
                        return null;
                    }

                    // Look for another child with this same name
                    look = indexOfTag(content, "<" + name, look + 3);
                }

                // Find the end marker of this node.
                end = content.indexOf(">", end + 2);
                if (end < 0) {
                    return null;
                }

                indexes[turn++] = open - 1;
                indexes[turn] = end + 1;

                pos = end + 1;
            }
            bump++;
        }

        // No children gives null, never an empty array.
        if (bump < 1) {
            return null;
        }

        ret = new XmlNode[bump];

        // Now create the children
        for (int j = 0; j < ret.length; j++) {
            int turn = j * 2;
            int start = indexes[turn];
            int end = indexes[turn + 1];
            ret[j] = new XmlNode(content.substring(start, end));
        }
        return ret;
    }

    public XmlNode[] getChildrenNamed(String name) {
        // Test for name
        if (name == null) {
            return null;
        }

        // Get the children
        XmlNode[] children = getChildren();

        // Test for children
        if (children == null) {
            return null;
        }

        // Create a boolean array indicating the children
        // that match our search
        boolean[] bool = new boolean[children.length];
        int count = 0;
        for (int i = 0; i < children.length; i++) {
            // A child with no name here throws a NullPointerException.
            boolean matched = children[i].getName().equals(name);
            if (matched) {
                count++;
                bool[i] = true;
            }
        }

        // Test for children
        if (count == 0) {
            return null;
        }

        // Test for a batch match (probably not going to get here)
        if (count == children.length) {
            return children;
        }

        // So we have a selection of children.
        // Now we recreate array using our match array
        XmlNode[] nodes = new XmlNode[count];
        int pos = 0;

        // 'bool' is the same length as the array returned
        // by getChildren()
        for (int i = 0; i < bool.length; i++) {
            // Add the child if we have this position marked in bool
            if (bool[i] == true) {
                nodes[pos++] = children[i];
            }
        }

        return nodes;
    }

    public XmlNode getFirstChild() {
        XmlNode[] children = getChildren();
        if (children == null) {
            return null;
        }

        return children[0];
    }

    public String getName() {
        if (xml == null) {
            return null;
        }

        // A leading XML declaration ending in "?>" is skipped when the name is looked for.
        int qstart = xml.indexOf("?>");
        int start = qstart > -1 ? qstart + 2 : 0;
        start = xml.indexOf('<', start);
        if (start < 0) {
            return null;
        }

        int end = xml.indexOf(' ', start);
        int gtEnd = xml.indexOf('>', start);

        if ((end <= -1) || (end >= gtEnd)) {
            end = gtEnd;
        }

        if ((end > 0) && (xml.charAt(end - 1) == '/')) {
            end--;
        }

        if (end < ++start) {
            return null;
        }

        return xml.substring(start, end);
    }

    public String getText() {
        String content = getContent();
        if (content == null) {
            return null;
        } else if (isCdata(content)) {
            content = content.trim();
            // Strips the 9-char "<![CDATA[" and the 3-char "]]>". The text inside is not
            // unescaped.
            return content.substring(9, content.length() - 3);
        } else {
            return unescape(content);
        }
    }

    public String selectText(String path) {
        if (path == null) {
            return null;
        }
        path = wildcardPath(path);
        return selectTextByPath(path);
    }

    public String selectTextByPath(String path) {
        XmlNode ret = select(path);
        return ret == null ? null : ret.getText();
    }

    /**
     * Unlike selectText, a null path is passed on and select returns null.
     */
    public XmlNode selectNode(String path) {
        path = wildcardPath(path);
        return select(path);
    }

    public XmlNode selectPath(String[] path) {
        return findChild(path, 0);
    }

    @Override
    public String toString() {
        return xml;
    }
}
