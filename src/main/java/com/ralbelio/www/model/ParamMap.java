/*
 * A raw HashMap whose put drops null values, so no null value enters the map through put.
 */
package com.ralbelio.www.model;

import java.util.HashMap;

/**
 * 去除了空值的HashMap
 **/
@SuppressWarnings("unchecked")
public class ParamMap extends HashMap {
    @Override
    public Object put(Object key, Object value) {
        // Key and value are both cast to String, so other types throw ClassCastException; a null
        // value leaves any existing entry for that key in place and returns null.
        return putValue((String) key,(String) value);
    }

    public ParamMap() {
        super();
    }

    public ParamMap(ParamMap paramMap) {
        super(paramMap);
    }

    public String putValue(String key, String value) {
        if (value != null) {
            return (String) super.put(key, value);
        }
        return null;
    }
}
