// Stand-in for the Firebase Realtime Database Android client, served at no version: reads over the REST form.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One node of the JSON tree: a JSONObject for a parent, else its plain value.
 */
public class DataSnapshot {
    private final String _key;
    private final Object _value;

    DataSnapshot(String key, Object value) {
        _key = key;
        _value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return _key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (_value instanceof JSONObject) {
            JSONObject object = (JSONObject) _value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                children.add(new DataSnapshot(key, object.opt(key)));
            }
        }
        return children;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * A number asked for as an Integer converts; any other value is cast.
     */
    public <T> T getValue(Class<T> valueType) {
        if (valueType == Integer.class && _value instanceof Number) {
            return valueType.cast(((Number) _value).intValue());
        }
        return valueType.cast(_value);
    }
}
