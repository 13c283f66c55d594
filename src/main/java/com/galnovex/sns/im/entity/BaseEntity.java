/*
 * Base for the IM entities: makes them Serializable and adds a name-keyed map of extra values.
 * Subclasses keep their own fields, and the map travels with them when serialized.
 */
package com.galnovex.sns.im.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * IM实体基类：实体随广播与Intent传递，故可序列化；另可带按名存取的附加值（如成员的名称与头像、命中条数）
 */
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not transient, so its entries are serialized with the entity. Each value must itself be
     * Serializable, or serialization fails.
     */
    private HashMap<String, Object> fieldValues = new HashMap<String, Object>();

    /**
     * Returns null when the name was never set or was set to null; these two cases cannot be told
     * apart.
     */
    public Object getFieldValue(String name) {
        return fieldValues.get(name);
    }

    public void setFieldValue(String name, Object value) {
        fieldValues.put(name, value);
    }

    /**
     * Writes to the same map as setFieldValue, so the two are interchangeable. A later call with
     * the same name replaces the earlier value.
     */
    public void setExtendValue(String name, Object value) {
        fieldValues.put(name, value);
    }
}
