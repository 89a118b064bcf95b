/*
 * Holds the px settings that BackgroundDrawable reads from these package-private fields; every
 * setter returns the builder, so calls chain.
 */
package com.telvator.yixingqd.ui.weight.drawable;

/**
 * BackgroundDrawable 的参数：填充色、圆角、描边宽度、内边距（留给阴影的空间），单位 px
 */
public class BackgroundBuilder {

    int color;
    float radius;
    float strokeWidth;
    /**
     * A padding of 0 gives no shadow, and a strokeWidth of 0 gives no stroke.
     */
    int padding;

    public BackgroundBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public BackgroundBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public BackgroundBuilder setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public BackgroundBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
