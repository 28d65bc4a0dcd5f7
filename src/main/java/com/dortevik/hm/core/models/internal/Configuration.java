/*
 * Mutable bean holding a timestamp, level, key and enabled flag, with no serialization
 * annotations; equals and hashCode use all four fields.
 */
package com.dortevik.hm.core.models.internal;

public class Configuration {
    private long timestamp;

    private int level;

    private String key;

    private boolean enabled;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLevel() {
        return level;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Configuration)) {
            return false;
        }
        Configuration c = (Configuration) o;
        // Compare the significant fields
        return c.timestamp == this.timestamp && (c.key == null ? key == null : c.key.equals(key))
                && c.enabled == this.enabled && c.level == this.level;
    }

    /**
     * Starts at 17 and folds key, timestamp, enabled and level with multiplier 31; a null key adds
     * 0.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (key == null ? 0 : key.hashCode());
        // The cast keeps only the low 32 bits, so timestamp 4294967297 (2^32 + 1) contributes 1,
        // the same as timestamp 1; equal objects still hash equal.
        result = 31 * result + (int)timestamp;
        result = 31 * result + (enabled? 1 : 0);
        result = 31 * result + level;
        return result;
    }
}
