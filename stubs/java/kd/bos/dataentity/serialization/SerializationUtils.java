// 金蝶平台替身（stubs/）：JSON 序列化，交给 Jackson
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.util.List;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class SerializationUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJsonString(Object o) {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.bOS, "toJsonString: " + e.getMessage());
        }
    }

    public static <T> T fromJsonString(String json, Class<T> c) {
        try {
            return MAPPER.readValue(json, c);
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.bOS, "fromJsonString: " + e.getMessage());
        }
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> c) {
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, c));
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.bOS, "fromJsonStringToList: " + e.getMessage());
        }
    }
}
