package app.remoteconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.configstore.ConfigSnapshot;
import core.AppContextHolder;

/**
 * Stand-in for the Firebase Remote Config server: the values it serves are the keys of a JSON
 * object in the local file {@code <files dir>/remote_config_server.json}; object and array values
 * are served as their JSON text. No file means the server holds no values.
 */
public class RemoteConfigServer {
    public static final String FILE_NAME = "remote_config_server.json";

    public static File getFile() {
        return new File(AppContextHolder.getInstance().context.getFilesDir(), FILE_NAME);
    }

    /**
     * One fetch: the values the server holds now. A file that cannot be read or parsed fails the
     * fetch.
     */
    public ConfigSnapshot fetch() throws IOException {
        Map<String, String> values = new HashMap<>();
        File file = getFile();
        if (file.exists()) {
            JSONObject json;
            try (InputStream in = new FileInputStream(file)) {
                json = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
            }
            if (json != null) {
                for (String key : json.keySet()) {
                    values.put(key, json.getString(key));
                }
            }
        }
        return new ConfigSnapshot(values, System.currentTimeMillis());
    }
}
