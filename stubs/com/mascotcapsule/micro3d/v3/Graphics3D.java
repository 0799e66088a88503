/* Stand-in for the phone's Mascot Capsule micro3d v3 renderer, which no registry serves: it draws nothing. */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

/** Binds and releases the MIDP Graphics; every draw call draws nothing. */
public class Graphics3D {
    private Graphics bound;

    public Graphics3D() {
    }

    public void bind(Graphics g) {
        bound = g;
    }

    public void release(Graphics g) {
        bound = null;
    }

    /**
     * Nothing reaches the bound Graphics, whereas in micro3d flush draws what was rendered.
     */
    public void flush() {
    }

    public void drawFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
    }
}
