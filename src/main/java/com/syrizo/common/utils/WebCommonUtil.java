/*
 * Sets UTF-8 encoding and a JSON content type on the response, then writes and flushes the given
 * text as its body.
 */
package com.syrizo.common.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/** Writes bodies straight to a servlet response. */
public final class WebCommonUtil {

    private WebCommonUtil() {
    }

    public static void returnMessage(HttpServletResponse response, String message) {
        // Encoding and content type must be set before getWriter is called, or the writer keeps
        // the container's default charset.
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setContentType("application/json;charset=UTF-8");
        try {
            PrintWriter writer = response.getWriter();
            writer.write(message);
            writer.flush();
        } catch (IOException e) {
            // An IOException from the writer is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
