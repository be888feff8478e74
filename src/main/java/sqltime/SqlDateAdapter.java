package sqltime;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.s_2;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter to serialize/deserialize SQL Date instances. It serializes the
 * date using the MMM d, yyyy format.
 */
final class SqlDateAdapter extends TypeAdapter<Date> {

    /**
     * Returns null for any other type, so Gson goes on to its other factories.
     */
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, ja.a_2<T> type) {
            return type.c() == Date.class
                    ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };
    /**
     * SimpleDateFormat is not thread-safe; every use is synchronized on this adapter. It uses the
     * default locale and time zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public Date c(ka.a_2 in) {
        // On a NULL token, f0 is called before returning null, so the reader moves past that
        // value.
        if (in.l0() == ka.b_2.NULL) {
            in.f0();
            return null;
        }

        String string = in.h0();
        try {

            synchronized (this) {
                java.util.Date date = dateFormat.parse(string);
                return new Date(date.getTime());
            }
        } catch (ParseException e) {
            // Parse failures are reported with the offending text and the reader path.
            throw new s_2("Failed parsing '" + string + "' as SQL Date; "
                    + "at path " + in.F(), e);
        }
    }

    @Override
    public void e(ka.c_2 out, Date value) {
        if (value == null) {
            out.Q();
        } else {
            String dateString;

            synchronized (this) {

                dateString = dateFormat.format(value);
            }
            out.p0(dateString);
        }
    }
}
