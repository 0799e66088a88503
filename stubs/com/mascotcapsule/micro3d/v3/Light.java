/* Stand-in for the phone's Mascot Capsule micro3d v3 renderer, which no registry serves: it draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class Light {
    private Vector3D direction;
    private int directional, ambient;

    public Light(Vector3D direction, int directional, int ambient) {
        this.direction = direction;
        this.directional = directional;
        this.ambient = ambient;
    }
}
