package com.projects.kluster.liveordercnc.model;

/**
 * One customer suggested while typing: name, code and rate type.
 */
public class AutoModel {
    private String name;
    private String code;
    private String rtype;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRtype() {
        return rtype;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }

    /** What a drop-down shows and puts in its box. */
    @Override
    public String toString() {
        return name;
    }
}
