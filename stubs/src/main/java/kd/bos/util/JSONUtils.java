// Stand-in of the platform: JSON text of objects and back (Jackson).
package kd.bos.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import kd.bos.dataentity.entity.DynamicObject;

/** Dates as {@code yyyy-MM-dd HH:mm:ss} in the JVM's time zone; a DynamicObject as an object of its properties. */
public class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
            .setTimeZone(TimeZone.getDefault())
            .registerModule(new SimpleModule()
                    .addSerializer(DynamicObject.class, new JsonSerializer<DynamicObject>() {
                        @Override
                        public void serialize(DynamicObject value, JsonGenerator gen, SerializerProvider provider)
                                throws IOException {
                            provider.defaultSerializeValue(value.getValues(), gen);
                        }
                    })
                    // every kind of date (java.sql ones too) in the one format
                    .addSerializer(Date.class, new JsonSerializer<Date>() {
                        @Override
                        public void serialize(Date value, JsonGenerator gen, SerializerProvider provider)
                                throws IOException {
                            provider.defaultSerializeDateValue(value, gen);
                        }
                    }));

    public static String toString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T cast(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
