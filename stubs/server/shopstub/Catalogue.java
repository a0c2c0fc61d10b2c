package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The stand-in server's catalogue: every *.json file in the data folder (stubs/data), each an object
 * whose top-level keys are merged into one (a key may stand in one file only). Read-only.
 */
public class Catalogue {
    private final JSONObject all = new JSONObject();

    Catalogue(String folder) throws IOException {
        File[] files = new File(folder).listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data folder: " + new File(folder).getAbsolutePath());
        }
        Arrays.sort(files);
        try {
            for (File f : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (all.has(key)) {
                        throw new IOException(f + ": key " + key + " stands in another data file too");
                    }
                    all.put(key, part.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public JSONObject obj(String key) {
        return all.optJSONObject(key) == null ? new JSONObject() : all.optJSONObject(key);
    }

    public JSONArray arr(String key) {
        return all.optJSONArray(key) == null ? new JSONArray() : all.optJSONArray(key);
    }

    /** The element of array {@code key} whose {@code field} equals {@code value}, or null. */
    public JSONObject find(String key, String field, String value) {
        JSONArray a = arr(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value.equals(o.optString(field))) {
                return o;
            }
        }
        return null;
    }
}
