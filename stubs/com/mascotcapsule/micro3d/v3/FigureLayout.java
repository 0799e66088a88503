/* Stand-in for the phone's Mascot Capsule micro3d v3 renderer, which no registry serves: it draws nothing. */
package com.mascotcapsule.micro3d.v3;

/** Keeps the transform, the perspective and the centre it is given. */
public class FigureLayout {
    private AffineTrans trans;
    private int near, far, angle, centerX, centerY;

    public FigureLayout() {
    }

    /**
     * This stub drops scaleX and scaleY, while micro3d keeps them as the parallel projection's
     * scale.
     */
    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY) {
        this.trans = trans;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setAffineTrans(AffineTrans trans) {
        this.trans = trans;
    }

    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }
}
