// Stand-in for the Flutter engine's JSON message codec: a message goes as JSON (org.json) in a
// UTF-8 ByteBuffer and comes back as JSONObject, JSONArray or a plain value.
package messaging;

import flutterchannels.MessageCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Codec implements MessageCodec {
    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) return null;
        // Wrapped in an array so that a plain value is valid JSON too.
        byte[] bytes = new JSONArray().put(toJson(message)).toString().getBytes(StandardCharsets.UTF_8);
        // Flutter's JSONMessageCodec sends the bare value with no enclosing array, while
        // decodeMessage here reads only this array form.
        return ByteBuffer.wrap(bytes);
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) return null;
        try {
            Object value = new JSONArray(StandardCharsets.UTF_8.decode(message).toString()).get(0);
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    private Object toJson(Object value) {
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) array.put(toJson(item));
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            try {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return object;
        }
        if (value == null) return JSONObject.NULL;
        return writeValue(value);
    }

    /** Writes a value that is not a list or a map. */
    protected Object writeValue(Object value) {
        return JSONObject.wrap(value);
    }
}
