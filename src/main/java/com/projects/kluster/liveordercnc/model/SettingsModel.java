package com.projects.kluster.liveordercnc.model;

/**
 * One option of a settings-style list: icon, title, the id its click handler switches on, and a subtitle.
 */
public class SettingsModel {
    private final int drawable;
    private final String title;
    private final int id;
    private final String subtitle;

    public SettingsModel(int drawable, String title, int id, String subtitle) {
        this.drawable = drawable;
        this.title = title;
        this.id = id;
        this.subtitle = subtitle;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
