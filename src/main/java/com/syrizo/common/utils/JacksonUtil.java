/*
 * Every call shares one static ObjectMapper. Writing turns Jackson failures into unchecked
 * exceptions, while reading returns null for blank input and lets parse errors out as IOException.
 * Payloads with properties the target class lacks still parse, because unknown properties are
 * skipped.
 */
package com.syrizo.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** JSON conversion with one shared ObjectMapper that ignores unknown properties. */
public final class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonUtil() {
    }

    public static String obj2Str(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // JsonProcessingException is an IOException, so it fits UncheckedIOException and
            // callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T str2Obj(String json, Class<T> clazz) throws IOException {
        // Blank means null, empty or whitespace only, so "  " yields null rather than a parse
        // error.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return MAPPER.readValue(json, clazz);
    }

    public static <T> List<T> str2List(String json, Class<T> clazz) throws IOException {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        // The collection type keeps the element class at runtime, so elements come back as clazz
        // instead of generic maps.
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }
}
