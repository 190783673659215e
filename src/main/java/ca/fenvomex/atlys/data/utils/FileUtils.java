/*
 * Reads a byte stream line by line into one UTF-8 string.
 */
package ca.fenvomex.atlys.data.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Reads the whole stream as UTF-8 text and closes it. Every line, the last one included, ends
     * with "\n".
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        StringBuilder text = new StringBuilder();
        // Try-with-resources closes the reader, and with it the stream, even when reading fails.
        // readLine drops "\r\n" as well as "\n", so "a\r\nb" becomes "a\nb\n"; an empty stream
        // gives "".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append("\n");
            }
        }
        return text.toString();
    }
}
