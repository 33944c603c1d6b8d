/*
 * Stand-in for ja.burhanrashid52.photoeditor.SaveSettings of the customised PhotoEditor fork (not
 * served): whether PhotoEditor.saveAsFile clears the layers afterwards and keeps transparent areas.
 */
package ja.burhanrashid52.photoeditor;

public class SaveSettings {
    private final boolean clearViewsEnabled;
    private final boolean transparencyEnabled;

    private SaveSettings(Builder builder) {
        clearViewsEnabled = builder.clearViewsEnabled;
        transparencyEnabled = builder.transparencyEnabled;
    }

    boolean isClearViewsEnabled() {
        return clearViewsEnabled;
    }

    boolean isTransparencyEnabled() {
        return transparencyEnabled;
    }

    public static class Builder {
        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
