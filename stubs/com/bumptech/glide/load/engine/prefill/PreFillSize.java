// Stand-in giving code outside Glide the pre-fill size of Glide 4.16 (PreFillType, whose getters
// and Builder.build are package-private): a width, height, config and weight.
package com.bumptech.glide.load.engine.prefill;

import android.graphics.Bitmap;

public final class PreFillSize {
    final PreFillType type;

    PreFillSize(PreFillType type) {
        this.type = type;
    }

    public int getWidth() {
        return type.getWidth();
    }

    public int getHeight() {
        return type.getHeight();
    }

    public Bitmap.Config getConfig() {
        return type.getConfig();
    }

    public int getWeight() {
        return type.getWeight();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreFillSize && type.equals(((PreFillSize) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    /**
     * Glide's PreFillType.Builder also has setWeight. This builder does not, so every size it
     * builds keeps Glide's default weight.
     */
    public static class Builder {
        private final PreFillType.Builder builder;

        public Builder(int width, int height) {
            builder = new PreFillType.Builder(width, height);
        }

        public Bitmap.Config getConfig() {
            return builder.getConfig();
        }

        public Builder setConfig(Bitmap.Config config) {
            builder.setConfig(config);
            return this;
        }

        public PreFillSize build() {
            return new PreFillSize(builder.build());
        }
    }
}
