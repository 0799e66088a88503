/* Stand-in for the phone's Mascot Capsule micro3d v3 renderer, which no registry serves: it draws nothing. */
package com.mascotcapsule.micro3d.v3;

/** Keeps the model bytes it is given (null included) and its texture. */
public class Figure {
    private byte[] data;
    private Texture texture;

    /**
     * Nothing is parsed here, so bad or null data never throws, unlike micro3d, which reads the
     * model at once.
     */
    public Figure(byte[] data) {
        this.data = data;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }
}
