/*
 * Loads a JSON object from a resource found by the class loader, reading its text line by line and
 * parsing it with org.json.
 */
package com.bradanor.velocityweather.Utilities;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHelper {

    @NonNull
    public static JSONObject getJSONDataFromFile(String fileName) {
        try {
            // Get file saved in resources
            final InputStream resourceAsStream = FileHelper.class.getClassLoader().getResourceAsStream(fileName);
            final String fileString = readStream(resourceAsStream);
            return new JSONObject(fileString);
        } catch (IOException e) {
            // Read failures and parse failures are both rethrown as an unchecked
            // NullPointerException carrying the file name.
            throw new NullPointerException("File reading error - " + fileName);
        } catch (JSONException e) {
            throw new NullPointerException("JSON parsing error - " + fileName);
        }
    }

    private static String readStream(InputStream inputStream) throws IOException {
        StringBuilder buffer = new StringBuilder();
        // Try-with-resources closes the reader and its wrapped stream even if reading fails;
        // decoding uses the platform default charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a newline is added back after each line;
                // CRLF input ends up as plain newlines.
                buffer.append(line).append("\n");
            }
        }
        return buffer.toString();
    }
}
