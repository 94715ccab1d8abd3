package yo.lib.model.repository;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.core.AppEnvironment;

/**
 * The app's options: one JSON object, kept in a file in the app's storage. invalidate() writes a change
 * to the file, at once or, between enableModifications() and disableModifications(), when they end.
 */
public class Options {
    private static Options instance;

    private final File file;
    private JSONObject json;
    private boolean modificationsEnabled;
    private boolean invalid;

    private Options(File file) {
        this.file = file;
        json = new JSONObject();
        try {
            if (file.exists()) json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Options can't be read: " + file, e);
        }
    }

    /** Reads the options file. */
    public static void load() {
        instance = new Options(new File(AppEnvironment.geti().getContext().getFilesDir(), "options.json"));
    }

    public static Options getRead() {
        if (instance == null) load();
        return instance;
    }

    public static Options getWrite() {
        return getRead();
    }

    public JSONObject getJson() {
        return json;
    }

    public void enableModifications() {
        modificationsEnabled = true;
    }

    /** Marks a change: written at once, or when modifications end. */
    public void invalidate() {
        invalid = true;
        if (!modificationsEnabled) save();
    }

    public void disableModifications() {
        modificationsEnabled = false;
        if (invalid) save();
    }

    private void save() {
        invalid = false;
        try {
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("Options can't be written: " + file, e);
        }
    }
}
