package com.gallarix.hxkh.Bean;

/**
 * One dictionary entry (hazard level, type or title): the key sent to the server and the text shown.
 */
public class dictBean {
    String dictKey;
    String dictValue;

    public String getDictKey() {
        return dictKey;
    }

    public void setDictKey(String dictKey) {
        this.dictKey = dictKey;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
}
