/*
 * Gson adapter for java.sql.Time, built like the date adapter. FACTORY supplies an instance only
 * for exactly java.sql.Time, and one SimpleDateFormat is shared under the adapter's lock for both
 * reading and writing.
 */
package sqltime;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter to serialize/deserialize SQL Time instances in hh:mm:ss a format.
 */
final class SqlTimeAdapter extends TypeAdapter<Time> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class
                    ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };

    /**
     * 12-hour clock with an AM/PM marker in the default locale. For example, a time of 14:05:09 is
     * written as 02:05:09 PM under an English locale.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public Time read(JsonReader in) throws IOException {
        // A JSON null is consumed with nextNull before returning null, which leaves the reader
        // positioned on the next value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String string = in.nextString();
        try {
            synchronized (this) {
                // Only time fields are parsed, so the resulting Time lies on the epoch day in the
                // default time zone.
                java.util.Date date = dateFormat.parse(string);
                return new Time(date.getTime());
            }
        } catch (ParseException e) {
            throw new JsonSyntaxException("Failed parsing '" + string + "' as SQL Time; "
                    + "at path " + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String dataStr;
            synchronized (this) {

                dataStr = dateFormat.format(value);
            }
            out.value(dataStr);
        }
    }
}
