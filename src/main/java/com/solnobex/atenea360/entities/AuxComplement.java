package com.solnobex.atenea360.entities;

import java.util.List;

/**
 * The enabled values of one complement key, e.g. key "Size" with values [M, L].
 */
public class AuxComplement {

    String key;
    List<String> values;

    public AuxComplement() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
