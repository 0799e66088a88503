/* Stand-in for the phone's Mascot Capsule micro3d v3 renderer, which no registry serves: it draws nothing. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

/** Keeps the data or the name it is given; a missing file or null data gives an empty texture. */
public class Texture {
    private byte[] data;
    private String name;

    /**
     * The file is never read, so this never throws, unlike micro3d, which loads the named texture.
     */
    public Texture(String name, boolean forModel) throws IOException {
        this.name = name;
    }

    public Texture(byte[] data, boolean forModel) {
        this.data = data;
    }
}
