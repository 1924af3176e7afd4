package com.tortetec.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed camera reply: {@code <Function><Cmd/><Status/>[<Value/>|<String/>]...</Function>}.
 * Every leaf element is also kept by name, and each Cmd/Status pair in the order it came.
 */
public class ParseResult {
    private String cmd;
    private String status;
    private String value;
    private String string;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, String> cmdStatus = new LinkedHashMap<>();

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public String getString() {
        return string;
    }

    /** Value if the reply has one, else String. */
    public String getAnswer() {
        return value != null ? value : string;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    /** Cmd to Status of every pair, as in the 3014 status reply. */
    public Map<String, String> getCmdStatusMap() {
        return cmdStatus;
    }

    public void putField(String name, String text, String lastCmd) {
        fields.put(name, text);
        switch (name) {
            case "Cmd":
                if (cmd == null) cmd = text;
                break;
            case "Status":
                if (status == null) status = text;
                if (lastCmd != null) cmdStatus.put(lastCmd, text);
                break;
            case "Value":
                if (value == null) value = text;
                break;
            case "String":
                if (string == null) string = text;
                break;
        }
    }

    @Override
    public String toString() {
        return "ParseResult{cmd=" + cmd + ", status=" + status + ", value=" + value + ", string=" + string + "}";
    }
}
