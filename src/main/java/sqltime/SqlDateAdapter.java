/*
 * Gson adapter for java.sql.Date. FACTORY hands out a new adapter only when the requested raw type
 * is exactly java.sql.Date; for any other type it returns null so Gson tries other factories. Each
 * adapter owns one SimpleDateFormat that read and write share under the adapter's lock.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter to serialize/deserialize SQL Date instances. It serializes the
 * date using the MMM d, yyyy format.
 */
final class SqlDateAdapter extends TypeAdapter<Date> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Exact class comparison, so subclasses of java.sql.Date are not matched.
            return type.getRawType() == Date.class
                    ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };
    /**
     * Uses the default locale and time zone, so month names and the parsed instant depend on the
     * device. SimpleDateFormat is not thread-safe, hence the synchronized blocks.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // On a NULL token, nextNull is called before returning null, so the reader moves past that
        // value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String string = in.nextString();
        try {

            synchronized (this) {
                java.util.Date date = dateFormat.parse(string);
                return new Date(date.getTime());
            }
        } catch (ParseException e) {
            // A parse failure becomes a JsonSyntaxException naming the text and the JSON path of
            // the value just consumed.
            throw new JsonSyntaxException("Failed parsing '" + string + "' as SQL Date; "
                    + "at path " + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String dateString;

            synchronized (this) {

                dateString = dateFormat.format(value);
            }
            out.value(dateString);
        }
    }
}
