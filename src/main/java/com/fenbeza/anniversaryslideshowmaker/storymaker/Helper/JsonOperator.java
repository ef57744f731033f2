package com.fenbeza.anniversaryslideshowmaker.storymaker.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps string values in a small JSON object file.
 */
public class JsonOperator {

    /**
     * Puts each key with the value at the same index into the file's object, keeping the keys
     * already there. A missing or unreadable file starts a new object. Failures are only logged.
     */
    public static void setValues(String[] keys, String[] values, File jsonFile) {
        JSONObject object = new JSONObject();
        if (jsonFile.exists()) {
            try (InputStream in = new FileInputStream(jsonFile)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                object = new JSONObject(bytes.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            for (int i = 0; i < keys.length; i++) object.put(keys[i], values[i]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try (OutputStream out = new FileOutputStream(jsonFile)) {
            out.write(object.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
