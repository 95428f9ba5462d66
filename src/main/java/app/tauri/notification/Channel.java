/*
 * Holds one notification channel's settings as read from an invoke's JSON payload. It has only
 * getters, so the fields are filled by deserialization, and Importance and Visibility are built
 * from their int values by their own creators.
 */
package app.tauri.notification;

/**
 * A notification channel as an invoke's JSON payload gives it.
 */
public final class Channel {
    private String id;
    private String name;
    private String description;
    private String sound;
    /**
     * Boxed, like vibration, so it stays null when never set, which is distinct from an explicit
     * false.
     */
    private Boolean lights;
    private String lightsColor;
    private Boolean vibration;
    private Importance importance;
    private Visibility visibility;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSound() {
        return sound;
    }

    public Boolean getLights() {
        return lights;
    }

    public String getLightsColor() {
        return lightsColor;
    }

    public Boolean getVibration() {
        return vibration;
    }

    public Importance getImportance() {
        return importance;
    }

    public Visibility getVisibility() {
        return visibility;
    }
}
