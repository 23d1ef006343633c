package util;

import java.util.HashMap;
import java.util.Map;

import app.json.JsonReader;

/**
 * The result JSON handed to the host: State, Message, Value, Content.
 */
public class ResponseBuilder {
    public static String build(int state, String message, String value, String content) {
        // All four keys are always present, even when a value is null.
        Map<String, Object> map = new HashMap<>();
        map.put("State", state);
        map.put("Message", message);
        map.put("Value", value);
        map.put("Content", content);
        return JsonReader.toJson(map);
    }
}
