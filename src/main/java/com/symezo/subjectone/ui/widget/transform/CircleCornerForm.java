package com.symezo.subjectone.ui.widget.transform;

/** Crops the picture to a centred square with rounded corners. */
public class CircleCornerForm extends CircleTransform {
    @Override
    protected float cornerRadius(int size) {
        return size / 8f;
    }

    @Override
    public String key() {
        return "circle_corner";
    }
}
