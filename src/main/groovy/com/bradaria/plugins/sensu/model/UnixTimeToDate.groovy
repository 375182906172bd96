/*
 * Gson type adapter for Date values. Reading takes a whole number of seconds since the epoch and
 * builds a Date from it, and JSON null becomes a null Date. Writing emits a dd-MM-yyyy HH:mm
 * string in the JVM default time zone, so the two directions do not round-trip.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.text.SimpleDateFormat

class UnixTimeToDate extends TypeAdapter<Date> {

    @Override
    void write(JsonWriter out, Date value) throws IOException {

        String pattern = "dd-MM-yyyy HH:mm"
        // SimpleDateFormat is not thread-safe, so a new one is built on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern)
        String formattedDate = simpleDateFormat.format(value)

        out.value(formattedDate)

    }

    @Override
    Date read(JsonReader jsonReader) throws IOException {

        // The null token is consumed so the reader advances past it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return null
        }

        // value is in seconds since the epoch
        Integer value = jsonReader.nextInt()
        try {

            // Multiplying by the long 1000L gives milliseconds without int overflow: 1600000000
            // seconds becomes 1600000000000 ms.
            return new Date(value * 1000L)

        } catch (NumberFormatException e) {
            return null
        }
    }

}
