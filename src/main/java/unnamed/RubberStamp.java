/*
 * Holds one immutable stamp description, built through its nested Builder. The Builder starts from
 * defaults, its setters chain, and build copies every field into the final RubberStamp.
 */
package unnamed;

import android.graphics.Bitmap;

import com.welbefen.kit.internal.common.util.rubberStamp.RubberStampPosition;

/**
 * One stamp to draw over a base image: either a text (colour, size in px, shadow, margin) or a
 * bitmap, at a position, turned by a rotation in degrees. Built with {@link Builder}.
 */
public class RubberStamp {

    /**
     * These fields are final and copied once from the Builder, so changing the Builder afterwards
     * doesn't alter a stamp already built. The bitmaps are shared, not duplicated.
     */
    final Bitmap base;
    final int rotation;
    final RubberStampPosition position;
    final Bitmap stampBitmap;
    final String text;
    final int textColor;
    final int textSize;
    final int marginX;
    final int marginY;
    final float shadowRadius;
    final float shadowDx;
    final float shadowDy;
    final int shadowColor;

    private RubberStamp(Builder builder) {
        this.base = builder.base;
        this.rotation = builder.rotation;
        this.position = builder.position;
        this.stampBitmap = builder.stampBitmap;
        this.text = builder.text;
        this.textColor = builder.textColor;
        this.textSize = builder.textSize;
        this.marginX = builder.marginX;
        this.marginY = builder.marginY;
        this.shadowRadius = builder.shadowRadius;
        this.shadowDx = builder.shadowDx;
        this.shadowDy = builder.shadowDy;
        this.shadowColor = builder.shadowColor;
    }

    public static class Builder {
        private Bitmap base;
        private int rotation;
        /**
         * The position defaults to CENTER, rotation to 0 degrees and the margins to 0.
         */
        private RubberStampPosition position = RubberStampPosition.CENTER;
        private Bitmap stampBitmap;
        private String text;
        /**
         * ARGB opaque black.
         */
        private int textColor = 0xFF000000;
        /**
         * 40 pixels unless textSize is called.
         */
        private int textSize = 40;
        private int marginX;
        private int marginY;
        private float shadowRadius;
        private float shadowDx;
        private float shadowDy;
        /**
         * The shadow defaults to radius 0 and colour 0, which is fully transparent in ARGB.
         */
        private int shadowColor;

        public Builder base(Bitmap base) {
            this.base = base;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder position(RubberStampPosition position) {
            this.position = position;
            return this;
        }

        public Builder stampBitmap(Bitmap stampBitmap) {
            this.stampBitmap = stampBitmap;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Sets both offsets together. The unit matches textSize, which is pixels.
         */
        public Builder margin(int marginX, int marginY) {
            this.marginX = marginX;
            this.marginY = marginY;
            return this;
        }

        public Builder textShadow(float radius, float dx, float dy, int color) {
            this.shadowRadius = radius;
            this.shadowDx = dx;
            this.shadowDy = dy;
            this.shadowColor = color;
            return this;
        }

        /**
         * build checks nothing, so text, stampBitmap or both may be set or left null, and base may
         * be null too.
         */
        public RubberStamp build() {
            return new RubberStamp(this);
        }
    }
}
