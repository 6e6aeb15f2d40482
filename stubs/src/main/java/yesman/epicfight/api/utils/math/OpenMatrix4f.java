// Stand-in for Epic Fight's OpenMatrix4f: a 4×4 matrix, field m<column><row>, translation in m30..m32.
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;

public class OpenMatrix4f {
    public float m00 = 1, m01, m02, m03, m10, m11 = 1, m12, m13, m20, m21, m22 = 1, m23, m30, m31, m32, m33 = 1;

    public static OpenMatrix4f of(Matrix4f m) {
        OpenMatrix4f o = new OpenMatrix4f();
        o.m00 = m.m00(); o.m01 = m.m01(); o.m02 = m.m02(); o.m03 = m.m03();
        o.m10 = m.m10(); o.m11 = m.m11(); o.m12 = m.m12(); o.m13 = m.m13();
        o.m20 = m.m20(); o.m21 = m.m21(); o.m22 = m.m22(); o.m23 = m.m23();
        o.m30 = m.m30(); o.m31 = m.m31(); o.m32 = m.m32(); o.m33 = m.m33();
        return o;
    }
}
