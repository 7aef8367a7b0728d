/*
 * Holds one shared JSON mapper set up for lenient parsing and indented output, plus a default XML
 * mapper, reached through a static instance and thin read and write helpers.
 */
package com.syrizo.wework.link.common.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;

public class JacksonUtils {

    private static JacksonUtils instance = new JacksonUtils();

    public static JacksonUtils getInstance() {
        return instance;
    }

    private ObjectMapper objectMapper;

    private XmlMapper xmlMapper;

    /**
     * The constructor is public, so a new JacksonUtils gets its own mappers, separate from the
     * shared instance.
     */
    public JacksonUtils() {
        objectMapper = new ObjectMapper();
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Parsing accepts raw control characters in strings, single-quoted strings and unquoted
        // field names, and ignores JSON properties the target class lacks.
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // None of the settings above apply here; the XML mapper keeps Jackson defaults.
        xmlMapper = new XmlMapper();
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public XmlMapper getXmlMapper() {
        return xmlMapper;
    }

    public String writeValueAsString(Object value) throws JsonProcessingException {
        return getObjectMapper().writeValueAsString(value);
    }

    public <T> T readValue(String content, Class<T> valueType) throws IOException {
        return objectMapper.readValue(content, valueType);
    }
}
