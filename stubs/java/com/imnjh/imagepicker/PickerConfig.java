// Stand-in for imagepicker's PickerConfig (com.imnjh.imagepicker): the picker's context, thumbnail loader and bar colour.
package com.imnjh.imagepicker;

import android.content.Context;

public class PickerConfig {
    Context appContext;
    ImageLoader imageLoader;
    int toolbarColor;

    public static class Builder {
        private final PickerConfig config = new PickerConfig();

        public Builder setAppContext(Context context) {
            config.appContext = context;
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setToolbaseColor(int color) {
            config.toolbarColor = color;
            return this;
        }

        public PickerConfig build() {
            return config;
        }
    }
}
