/* Stand-in for the phone's Mascot Capsule micro3d v3 renderer, which no registry serves: it draws nothing. */
package com.mascotcapsule.micro3d.v3;

/** A 3x4 transform: the 3x3 part with 4096 = 1.0, the translation in plain units. */
public class AffineTrans {
    public int m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23;

    public AffineTrans() {
    }

    public void setIdentity() {
        set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0);
    }

    public void set(int a00, int a01, int a02, int a03, int a10, int a11, int a12, int a13,
            int a20, int a21, int a22, int a23) {
        m00 = a00; m01 = a01; m02 = a02; m03 = a03;
        m10 = a10; m11 = a11; m12 = a12; m13 = a13;
        m20 = a20; m21 = a21; m22 = a22; m23 = a23;
    }

    public void set(AffineTrans a) {
        set(a.m00, a.m01, a.m02, a.m03, a.m10, a.m11, a.m12, a.m13, a.m20, a.m21, a.m22, a.m23);
    }

    /** Angles: 4096 = a full turn. */
    public void rotationX(int r) {
        int c = cos(r), s = sin(r);
        set(4096, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0);
    }

    public void rotationZ(int r) {
        int c = cos(r), s = sin(r);
        set(c, -s, 0, 0, s, c, 0, 0, 0, 0, 4096, 0);
    }

    /** this = a * b (b applies first); a or b may be this. */
    public void mul(AffineTrans a, AffineTrans b) {
        set((int) (((long) a.m00 * b.m00 + (long) a.m01 * b.m10 + (long) a.m02 * b.m20) >> 12),
            (int) (((long) a.m00 * b.m01 + (long) a.m01 * b.m11 + (long) a.m02 * b.m21) >> 12),
            (int) (((long) a.m00 * b.m02 + (long) a.m01 * b.m12 + (long) a.m02 * b.m22) >> 12),
            (int) ((((long) a.m00 * b.m03 + (long) a.m01 * b.m13 + (long) a.m02 * b.m23) >> 12) + a.m03),
            (int) (((long) a.m10 * b.m00 + (long) a.m11 * b.m10 + (long) a.m12 * b.m20) >> 12),
            (int) (((long) a.m10 * b.m01 + (long) a.m11 * b.m11 + (long) a.m12 * b.m21) >> 12),
            (int) (((long) a.m10 * b.m02 + (long) a.m11 * b.m12 + (long) a.m12 * b.m22) >> 12),
            (int) ((((long) a.m10 * b.m03 + (long) a.m11 * b.m13 + (long) a.m12 * b.m23) >> 12) + a.m13),
            (int) (((long) a.m20 * b.m00 + (long) a.m21 * b.m10 + (long) a.m22 * b.m20) >> 12),
            (int) (((long) a.m20 * b.m01 + (long) a.m21 * b.m11 + (long) a.m22 * b.m21) >> 12),
            (int) (((long) a.m20 * b.m02 + (long) a.m21 * b.m12 + (long) a.m22 * b.m22) >> 12),
            (int) ((((long) a.m20 * b.m03 + (long) a.m21 * b.m13 + (long) a.m22 * b.m23) >> 12) + a.m23));
    }

    /** ((R * v) >> 12) + t */
    public Vector3D transform(Vector3D v) {
        return new Vector3D(
            (int) ((((long) m00 * v.x + (long) m01 * v.y + (long) m02 * v.z) >> 12) + m03),
            (int) ((((long) m10 * v.x + (long) m11 * v.y + (long) m12 * v.z) >> 12) + m13),
            (int) ((((long) m20 * v.x + (long) m21 * v.y + (long) m22 * v.z) >> 12) + m23));
    }

    private static int cos(int r) {
        return (int) Math.round(4096 * Math.cos(2 * Math.PI * (r & 0xFFF) / 4096));
    }

    private static int sin(int r) {
        return (int) Math.round(4096 * Math.sin(2 * Math.PI * (r & 0xFFF) / 4096));
    }
}
