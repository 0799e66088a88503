/* Stand-in for the phone's Mascot Capsule micro3d v3 renderer, which no registry serves: it draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    private int shadingType;
    private boolean transparency;

    public Effect3D() {
    }

    public void setShadingType(int type) {
        shadingType = type;
    }

    public void setTransparency(boolean on) {
        transparency = on;
    }
}
