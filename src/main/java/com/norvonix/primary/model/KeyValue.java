package com.norvonix.primary.model;

import java.io.Serializable;

/** A name/value pair of a student comment's sub items. */
public class KeyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    public String key;
    public String value;
}
