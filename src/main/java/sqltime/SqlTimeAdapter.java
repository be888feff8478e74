package sqltime;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.s_2;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter to serialize/deserialize SQL Time instances in hh:mm:ss a format.
 */
final class SqlTimeAdapter extends TypeAdapter<Time> {

    /**
     * Matches only java.sql.Time exactly; other types get null so Gson tries other factories.
     */
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, ja.a_2<T> typeToken) {
            return typeToken.c() == Time.class
                    ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };

    /**
     * 12-hour clock with AM/PM marker, for example "02:30:00 PM". The parsed value keeps only the
     * time of day in the default time zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public Time c(ka.a_2 in) {
        if (in.l0() == ka.b_2.NULL) {
            in.f0();
            return null;
        }

        String string = in.h0();
        try {
            // SimpleDateFormat is shared and not thread-safe, so parse and format lock on this
            // adapter.
            synchronized (this) {
                java.util.Date date = dateFormat.parse(string);
                return new Time(date.getTime());
            }
        } catch (ParseException e) {
            throw new s_2("Failed parsing '" + string + "' as SQL Time; "
                    + "at path " + in.F(), e);
        }
    }

    @Override
    public void e(ka.c_2 out, Time value) {
        if (value == null) {
            out.Q();
        } else {
            String dataStr;
            synchronized (this) {

                dataStr = dateFormat.format(value);
            }
            out.p0(dataStr);
        }
    }
}
