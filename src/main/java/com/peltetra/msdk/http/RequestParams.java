/*
 * Collects form parameters in insertion order; every typed put overload stores into one map, with
 * int and long values boxed. getParams returns a read-only view over that map, so later puts show
 * through it. toString renders the same entries as a query-like string.
 */
package com.peltetra.msdk.http;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数，按放入顺序保存。值为 InputStream 时由 AppClientmayi 以 multipart 文件上传，
 * 其余值以 String.valueOf 发送（null 发送为空串）。同名再次 put 会覆盖原值。
 */
public class RequestParams {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, value);
    }

    public void put(String key, long value) {
        params.put(key, value);
    }

    /**
     * Java picks the most specific overload at compile time, so a stream held in a variable
     * declared as Object lands here, yet it is stored the same way.
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }

    /** 文件流参数，发送时作为 multipart 文件 */
    public void put(String key, InputStream stream) {
        params.put(key, stream);
    }

    /** 全部参数（只读，按放入顺序） */
    public Map<String, Object> getParams() {
        return Collections.unmodifiableMap(params);
    }

    /** 形如 "a=1&b=2"，文件流显示为 [stream] */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=');
            if (value instanceof InputStream) {
                sb.append("[stream]");
            } else if (value != null) {
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
