// Stand-in for lottie's shrunk layer class (not served): a layer that keeps the animations its contents add.
package com.airbnb.lottie.model.layer;

import java.util.ArrayList;
import java.util.List;

import unnamed.Animatable;

public abstract class a {

    private final List<Animatable<?, ?>> animations = new ArrayList<>();

    public void h(Animatable<?, ?> animation) {
        if (animation == null) {
            return;
        }
        animations.add(animation);
    }
}
