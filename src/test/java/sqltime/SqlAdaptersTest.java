/*
 * Serialises and parses java.sql Date and Time fields through Gson, with SqlDateAdapter and
 * SqlTimeAdapter registered as factories. It checks the US-locale text forms and that nulls are
 * written and read as JSON null. It also checks that bad text raises a JsonSyntaxException naming
 * the value, the SQL type and the JSON path.
 */
package sqltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Date;
import java.sql.Time;
import java.util.Locale;

public class SqlAdaptersTest {
    static class Row {
        Date day;
        Time at;
    }

    /**
     * The JVM default locale is saved when the instance is built and restored after each test,
     * since setUp changes it for the whole JVM.
     */
    private final Locale locale = Locale.getDefault();
    private Gson gson;

    @Before
    public void setUp() {
        // Texts such as "Mar 5, 2024" and "02:30:15 PM" depend on the default locale, so the
        // locale is pinned to US.
        Locale.setDefault(Locale.US);
        gson = new GsonBuilder().serializeNulls()
                .registerTypeAdapterFactory(SqlDateAdapter.FACTORY)
                .registerTypeAdapterFactory(SqlTimeAdapter.FACTORY).create();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void formatAndParse() {
        Row row = new Row();
        row.day = Date.valueOf("2024-03-05");
        row.at = Time.valueOf("14:30:15");
        String json = gson.toJson(row);
        assertEquals("{\"day\":\"Mar 5, 2024\",\"at\":\"02:30:15 PM\"}", json);
        Row back = gson.fromJson(json, Row.class);
        // The values are compared through toString, which gives ISO forms whatever the locale.
        assertEquals("2024-03-05", back.day.toString());
        assertEquals("14:30:15", back.at.toString());

        // Under serializeNulls, null fields must be written as JSON null rather than dropped.
        assertEquals("{\"day\":null,\"at\":null}", gson.toJson(new Row()));
        Row empty = gson.fromJson("{\"day\":null,\"at\":null}", Row.class);
        assertNull(empty.day);
        assertNull(empty.at);
    }

    @Test
    public void badTextNamesThePath() {
        JsonSyntaxException day = assertThrows(JsonSyntaxException.class, () -> gson.fromJson("{\"day\":\"5/3/2024\"}", Row.class));
        assertTrue(day.getMessage(), day.getMessage().endsWith("'5/3/2024' as SQL Date; at path $.day"));
        JsonSyntaxException at = assertThrows(JsonSyntaxException.class, () -> gson.fromJson("{\"at\":\"25h\"}", Row.class));
        assertTrue(at.getMessage(), at.getMessage().endsWith("'25h' as SQL Time; at path $.at"));
    }
}
