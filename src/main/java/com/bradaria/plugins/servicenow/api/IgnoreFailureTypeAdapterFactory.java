/*
 * Wraps the adapter Gson would use for each type so that a value failing to parse becomes null,
 * and the rest of the enclosing record still loads. getDelegateAdapter(this, type) skips this
 * factory, so the wrapper does not wrap itself. Writing passes straight through.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a value that does not fit its field's type as null instead of failing the whole record.
 */
public class IgnoreFailureTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                try {
                    return delegate.read(in);
                } catch (JsonSyntaxException | IllegalStateException e) {
                    // The offending value is skipped before null is returned, so the enclosing
                    // object goes on reading from the next field.
                    in.skipValue();
                    return null;
                }
            }
        };
    }
}
