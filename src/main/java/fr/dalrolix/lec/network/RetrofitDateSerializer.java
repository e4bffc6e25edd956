/*
 * Gson calls serialize for each Date it writes. A null date yields null; any other date is
 * formatted in UTC to the millisecond and wrapped as a JSON string.
 */
package fr.dalrolix.lec.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates as ISO-8601 in UTC, for example 2021-03-04T05:06:07.089Z.
 */
public class RetrofitDateSerializer implements JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own. Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The Z in the pattern is a literal, so without UTC here local time would be labelled as
        // UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(format.format(src));
    }
}
