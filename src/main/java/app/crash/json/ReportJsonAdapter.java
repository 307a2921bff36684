/*
 * Turns crash-report JSON into report objects, with one shared instance per record kind and the
 * constructor's int type choosing how every method behaves. parse builds thread records (name,
 * importance, frames) and binary image records (baseAddress, size, name, base64 uuid), and throws
 * when a required key is absent. Other kinds go to JsonHelpers.parseValue, and thread parsing
 * reuses frameParser through JsonHelpers.parseArray. The same instances also serve as task
 * continuations that yield an empty successful Task, and as providers of object input streams from
 * SerializationUtil.
 */
package app.crash.json;

import android.util.Base64;
import android.util.JsonReader;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import report.Charsets;
import report.StackFrame;
import report.BinaryImage;
import report.ThreadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Objects;

import serialization.SerializationUtil;

public final class ReportJsonAdapter implements JsonHelpers.JsonParser, SuccessContinuation, SerializationUtil.ObjectInputStreamProvider {
    /**
     * These are shared singletons. parse tells apart only types 0, 1 and 2, and then only type 5;
     * every other type takes the default branch.
     */
    public static final ReportJsonAdapter exceptionParser = new ReportJsonAdapter(5);
    public static final ReportJsonAdapter eventParser = new ReportJsonAdapter(6);
    public static final ReportJsonAdapter logParser = new ReportJsonAdapter(7);
    public static final ReportJsonAdapter binaryImageParser = new ReportJsonAdapter(1);
    public static final ReportJsonAdapter frameParser = new ReportJsonAdapter(3);
    public static final ReportJsonAdapter processParser = new ReportJsonAdapter(4);
    public static final ReportJsonAdapter signalParser = new ReportJsonAdapter(2);
    public static final ReportJsonAdapter threadParser = new ReportJsonAdapter(0);
    /**
     * Fixed at construction, so each instance handles exactly one record kind for its whole life.
     */
    public final int type;

    @Override
    public final Object parse(JsonReader reader) throws IOException {
        encoding.ReportEncoder encoder = JsonHelpers.encoder;
        Long baseAddress = null;
        Long size = null;
        String uuid = null;
        String name = null;
        switch (this.type) {
            case 0:
                reader.beginObject();
                String threadName = null;
                Integer importance = null;
                StackFrame frames = null;
                while (reader.hasNext()) {
                    String nextName = reader.nextName();
                    Objects.requireNonNull(nextName);
                    // The key starts at 65535, which no case below matches, so any unrecognised
                    // name falls through to skipValue.
                    char key = 65535;
                    // Each hash case is paired with an equals check on one key. A different string
                    // that shares the hash leaves key unchanged and is skipped.
                    switch (nextName.hashCode()) {
                        case -1266514778:
                            if (nextName.equals("frames")) {
                                key = 0;
                                break;
                            }
                            break;
                        case 3373707:
                            if (nextName.equals("name")) {
                                key = 1;
                                break;
                            }
                            break;
                        case 2125650548:
                            if (nextName.equals("importance")) {
                                key = 2;
                                break;
                            }
                            break;
                    }
                    switch (key) {
                        case 0:
                            // Each array element goes to frameParser, which is type 3 and so lands
                            // in parse's default branch, JsonHelpers.parseValue.
                            frames = JsonHelpers.parseArray(reader, frameParser);
                            break;
                        case 1:
                            threadName = reader.nextString();
                            Objects.requireNonNull(threadName, "Null name");
                            break;
                        case 2:
                            importance = reader.nextInt();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                // Missing keys are gathered into one message. For example, an object holding only
                // "name" throws "Missing required properties: importance frames".
                String missing = "";
                if (threadName == null) {
                    missing = missing + " name";
                }
                if (importance == null) {
                    missing = missing + " importance";
                }
                if (frames == null) {
                    missing = missing + " frames";
                }
                if (missing.isEmpty()) {
                    return new ThreadInfo(threadName, importance, frames);
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            // This branch switches on the string directly; unknown keys are skipped just as in the
            // thread branch.
            case 1:
                reader.beginObject();
                while (reader.hasNext()) {
                    String fieldName = reader.nextName();
                    Objects.requireNonNull(fieldName);
                    switch (fieldName) {
                        case "name":
                            name = reader.nextString();
                            Objects.requireNonNull(name, "Null name");
                            break;
                        case "size":
                            size = reader.nextLong();
                            break;
                        case "uuid":
                            // Flag 2 is Base64.NO_WRAP, and the decoded bytes are read with
                            // Charsets.DEFAULT_CHARSET. uuid is optional, so BinaryImage may
                            // receive null.
                            byte[] decoded = Base64.decode(reader.nextString(), 2);
                            uuid = new String(decoded, Charsets.DEFAULT_CHARSET);
                            break;
                        case "baseAddress":
                            baseAddress = reader.nextLong();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                // baseAddress, size and name are required. For example, an object with only "uuid"
                // throws "Missing required properties: baseAddress size name".
                String missingFields = baseAddress == null ? " baseAddress" : "";
                if (size == null) {
                    missingFields = missingFields + " size";
                }
                if (name == null) {
                    missingFields = missingFields + " name";
                }
                if (missingFields.isEmpty()) {
                    return new BinaryImage(baseAddress, size, name, uuid);
                }
                throw new IllegalStateException("Missing required properties:" + missingFields);
            // signalParser and every type besides 0 and 1 (frame, process, exception, event, log)
            // return whatever JsonHelpers.parseValue builds.
            case 2:
                return JsonHelpers.parseValue(reader);
            default:
                return JsonHelpers.parseValue(reader);
        }
    }

    @Override
    public final Task then(Object obj) {
        switch (this.type) {
            case 5: {
                results.TaskResult result = (results.TaskResult) obj;
                return Tasks.forResult(null);
            }
            default: {
                // The default branch serves every type other than 5.
                com.google.firebase.remoteconfig.internal.ConfigFetchHandler.a_3 response = (com.google.firebase.remoteconfig.internal.ConfigFetchHandler.a_3) obj;
                return Tasks.forResult(null);
            }
        }
    }

    public ReportJsonAdapter(int i) {
        this.type = i;
    }

    @Override
    public final ObjectInputStream provideObjectInputStream(InputStream inputStream) throws IOException {
        return SerializationUtil.createObjectInputStream(inputStream);
    }
}
