/*
 * Reads a Gson date field that may hold either epoch milliseconds or date-time text.
 */
package com.dorlevel.idujing.wifi.socket;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期可以是毫秒数，也可以是"yyyy-MM-dd HH:mm:ss"
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        try {
            // Numeric text is taken as milliseconds since the epoch, e.g. "1000" is one second
            // after it.
            return new Date(Long.parseLong(value));
        } catch (NumberFormatException e) {
            try {
                // Any other text is parsed with the pattern; a new formatter per call avoids
                // sharing a SimpleDateFormat, which is not thread-safe.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(value);
            } catch (ParseException pe) {
                // Text matching neither form fails the Gson parse.
                throw new JsonParseException(pe);
            }
        }
    }
}
