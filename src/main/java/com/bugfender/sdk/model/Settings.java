/*
 * Holds an immutable pair of an enabled flag and an integer level, made only through Builder
 * because the constructor is private. DEFAULT is disabled with level 0. Builder can start empty or
 * from an existing Settings, so a caller can copy one and change a single value.
 */
package com.bugfender.sdk.model;

public class Settings {

    private boolean enabled;

    private int level;

    /**
     * Built in the static initializer through the nested Builder, so DEFAULT exists before any
     * Builder(Settings) call can fall back to it.
     */
    public static final Settings DEFAULT = new Builder().setEnabled(false).setLevel(0).build();

    private Settings(boolean enabled, int level) {
        this.enabled = enabled;
        this.level = level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public static class Builder {

        private boolean enabled;

        private int level;

        public Builder() {

        }

        /**
         * A null argument copies DEFAULT, giving disabled and level 0; otherwise both values come
         * from the given Settings, and the setters can then override either one.
         */
        public Builder(Settings settings) {
            if (settings == null) {
                this.enabled = DEFAULT.isEnabled();
                settings = DEFAULT;
            } else {
                this.enabled = settings.isEnabled();
            }
            this.level = settings.getLevel();
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Settings build() {
            return new Settings(enabled, level);
        }
    }
}
