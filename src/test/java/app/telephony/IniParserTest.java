package app.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class IniParserTest {

    @Test
    public void parsesSectionsPropertiesAndSkipsMalformedLines() throws Exception {
        String ini = "[MTK]\nmodel = W1231 ; comment\nurl=a:b\nno separator here\n[coolpad]\nkey=v\\;x";
        IniParser parser = new IniParser();
        parser.parse(new ByteArrayInputStream(ini.getBytes("utf-8")));

        List<String> names = new ArrayList<String>();
        for (Iterator<String> it = parser.sectionNames(); it.hasNext(); ) {
            names.add(it.next());
        }
        assertEquals(2, names.size());
        assertEquals("W1231", parser.getSectionProperty("MTK", "model"));
        assertEquals("a:b", parser.getSectionProperty("MTK", "url"));
        assertNull(parser.getSectionProperty("MTK", "no separator here"));
        assertEquals("v;x", parser.getSectionProperty("coolpad", "key"));
        assertNull(parser.getSectionProperty("absent", "key"));
    }
}
