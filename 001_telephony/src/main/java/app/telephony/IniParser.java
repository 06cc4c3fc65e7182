/*
 * Parses INI-style text from a stream into global and per-section key/value Properties with a
 * single-pass character state machine. parse decodes UTF-8 in chunks and sends each completed
 * key/value to setGlobalProperty until a [section] header appears, and to setSectionProperty after
 * it. sectionNames and getSectionProperty then read the sections map. The maps are fields while
 * parse's state is local, so a second parse call starts fresh but adds to and overwrites the same
 * stored properties.
 */
package app.telephony;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class IniParser
{
    private final Properties globalProperties = new Properties();
    private final Map<String,Properties> sections = new HashMap<String,Properties>();

    /**
     * ESCAPE takes the next character literally. ESC_CRNL lets an escaped CR be followed by a
     * literal LF. COMMENT skips everything up to the end of the line.
     */
    enum ParseState {
        NORMAL,
        ESCAPE,
        ESC_CRNL,
        COMMENT
    }

    public IniParser()
    {
    }

    public Iterator<String> sectionNames() {
        return sections.keySet().iterator();
    }

    public void parse(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));

        // read and parse
        char buf[] = new char[4096];
        int offset = 0;
        // Each read refills the buffer from index 0, and only the first bytes characters are
        // scanned. The parser variables carry over between reads, so a key or value split across a
        // 4096-character boundary is still assembled.
        int bytes = reader.read(buf, offset, buf.length);
        boolean inSection = false;
        ParseState state = ParseState.NORMAL;
        String sectionName = null;
        String key = null;
        StringBuilder sb = new StringBuilder();

        while (bytes >= 0) {
            for (int index = 0; index < bytes; index++) {
                char ch = buf[index];

                // A comment ends at CR or LF. That newline then falls through to the switch below,
                // so a value pending before the ';' or '#' is still committed: for example 'a=b;c'
                // stores a=b.
                if (state == ParseState.COMMENT) {
                    switch (ch) {
                        case '\r':
                        case '\n':
                            state = ParseState.NORMAL;
                            break;
                        default:
                            continue;
                    }
                }

                // The escaped character is appended without interpretation, so an escaped '=', ';'
                // or '[' becomes part of the key or value text.
                if (state == ParseState.ESCAPE) {
                    sb.append(ch);
                    if (ch == '\r') {
                        state = ParseState.ESC_CRNL;
                    } else {
                        state = ParseState.NORMAL;
                    }

                    continue;
                }

                // Parser
                switch (ch) {
                    case '\r':
                    case '\n':
                        if (state == ParseState.ESC_CRNL && ch == '\n') {
                            sb.append(ch);
                            state = ParseState.NORMAL;
                            break;
                        }

                        // Values are trimmed, so 'k = v ' stores 'v'. Text on a line with no '='
                        // or ':' is dropped because key is still null.
                        if (sb.length() > 0) {
                            String value = sb.toString().trim();
                            sb = new StringBuilder();
                            if (key != null) {
                                if (sectionName == null)
                                    setGlobalProperty(key, value);
                                else
                                    setSectionProperty(sectionName, key, value);
                            }
                        }
                        key = null;
                        break;
                    case '\\':
                        state = ParseState.ESCAPE;
                        break;
                    case '=':
                    case ':':
                        // Only the first separator on a line splits key from value, and later ones
                        // stay in the value: 'url=a:b' stores 'a:b'.
                        if (key == null) {
                            key = sb.toString().trim();
                            sb = new StringBuilder();
                        } else
                            sb.append(ch);
                        break;
                    case '[':
                        inSection = true;
                        sb = new StringBuilder();
                        break;
                    case ']':
                        if (inSection) {
                            sectionName = sb.toString().trim();
                            sb = new StringBuilder();
                            // A repeated header replaces that section's Properties with an empty
                            // one, so keys read under the earlier header are lost.
                            sections.put(sectionName,
                                    new Properties());
                            inSection = false;
                        } else
                            sb.append(ch);
                        break;
                    case '#':
                    case ';':
                        state = ParseState.COMMENT;
                        break;
                    default:
                        sb.append(ch);
                        break;
                }
            }

            bytes = reader.read(buf, offset, buf.length);
        }

        // Commits a final key/value when the input ends without a trailing newline.
        if (sb.length() > 0) {
            String value = sb.toString().trim();
            sb = new StringBuilder();
            if (key != null) {
                if (sectionName == null)
                    setGlobalProperty(key, value);
                else
                    setSectionProperty(sectionName, key, value);
            }
        }
    }

    public void setGlobalProperty(String key, String value)
    {
        globalProperties.setProperty(key, value);
    }

    public void setSectionProperty(String section, String key, String value)
    {
        Properties map = sections.get(section);
        // Sections are created on demand, so a property can be set for a section name never seen
        // in parsed input.
        if (map == null) {
            map = new Properties();
            sections.put(section, map);
        }
        map.setProperty(key, value);
    }

    public String getSectionProperty(String section, String key)
    {
        Properties map = sections.get(section);
        // Returns null for both an unknown section and an unknown key.
        return map == null ? null : map.getProperty(key);
    }
}
