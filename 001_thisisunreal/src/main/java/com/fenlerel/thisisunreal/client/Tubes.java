package com.fenlerel.thisisunreal.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Tubes swept along a centre line and emitted as quads.
 *
 * Each ring is placed around the curve's tangent, with a normal that is carried
 * from one ring to the next (a parallel transport) so the cross-section does not
 * twist as the line bends.
 */
final class Tubes {
    private Tubes() {}

    /** Direction of the fixed light used for shading. */
    private static final Vector3f LIGHT = new Vector3f(0.3F, 1.0F, 0.25F).normalize();

    /** One colour for all the rings. */
    static void draw(PoseStack pose, VertexConsumer out, List<Vector3f> centre, float[] rad, int sides,
            float[] col, int lightU, Vector3f eye, float rings) {
        // Arrays.fill stores the same col array in every slot, so all rings share one colour
        // array.
        float[][] one = new float[centre.size()][];
        Arrays.fill(one, col);
        draw(pose, out, centre, rad, sides, one, lightU, eye, rings);
    }

    static void draw(PoseStack pose, VertexConsumer out, List<Vector3f> centre, float[] rad, int sides,
            float[][] col, int lightU, Vector3f eye, float rings) {
        int n = centre.size();
        // A tube needs at least two centre points; rad and col must have at least as many entries
        // as centre.
        if (n < 2) return;
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        Vector3f[] t = new Vector3f[n];
        Vector3f[] s = new Vector3f[n];
        Vector3f[] b = new Vector3f[n];
        float[] dist = new float[n];

        for (int i = 0; i < n; i++) {
            Vector3f lo = centre.get(Math.max(0, i - 1));
            Vector3f hi = centre.get(Math.min(n - 1, i + 1));
            // The tangent is the central difference of the neighbours and one-sided at the ends.
            // The two points used must differ, or the tangent has no direction.
            t[i] = new Vector3f(hi).sub(lo).normalize();
            if (i == 0) {
                // Any normal perpendicular to the first tangent will do; it is
                // inherited from here on.
                Vector3f ref = Math.abs(t[0].y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
                s[0] = new Vector3f(ref).sub(new Vector3f(t[0]).mul(ref.dot(t[0]))).normalize();
            } else {
                // Turn the inherited normal by however much the tangent turned.
                Vector3f r = new Vector3f(s[i - 1]);
                // This takes the previous normal and removes its part along the new tangent.
                r.sub(new Vector3f(t[i]).mul(r.dot(t[i])));
                // If the tangent turned about 90 degrees, the old normal lies along it and the
                // projection vanishes, so the previous normal is reused as it is.
                s[i] = r.lengthSquared() < 1.0E-6F ? new Vector3f(s[i - 1]) : r.normalize();
                // This is the arc length so far; dist[0] stays 0.
                dist[i] = dist[i - 1] + centre.get(i).distance(centre.get(i - 1));
            }
            // s and b span the ring plane, and t, s, b form the frame.
            b[i] = new Vector3f(t[i]).cross(s[i]).normalize();
        }

        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < sides; j++) {
                // One quad between ring i and ring i+1, across segment j..j+1.
                for (int k = 0; k < 4; k++) {
                    // k runs (i,j), (i,j+1), (i+1,j+1), (i+1,j). That order fixes the quad's
                    // winding.
                    int ring = i + ((k == 2 || k == 3) ? 1 : 0);
                    int seg = j + ((k == 1 || k == 2) ? 1 : 0);
                    // seg reaches sides, so the last edge lands back on angle 2π and closes the
                    // ring. Its u is 1 rather than 0, so the seam does not wrap the texture
                    // backwards.
                    float ang = 6.2831855F * seg / sides;
                    Vector3f dir = new Vector3f(s[ring]).mul(Mth.m_14089_(ang))
                            .add(new Vector3f(b[ring]).mul(Mth.m_14031_(ang)));
                    // dir is unit length and also serves as the vertex normal.
                    Vector3f pos = new Vector3f(centre.get(ring)).add(new Vector3f(dir).mul(rad[ring]));
                    // v repeats the texture once per four radii of length, times rings. With rad
                    // 0.5 and rings 1, v goes up by 1 every 2 units. The 0.2 floor stops thin
                    // tubes from tiling wildly.
                    vertex(out, mat, nrm, pos, dir, eye, col[ring], lightU,
                            (float) seg / sides, dist[ring] * rings / Math.max(0.2F, rad[ring] * 4.0F));
                }
            }
        }
    }

    /*
     * Tubes with a flat colour and per-ring alpha, without the built-in lighting
     * of draw().  With inward set, the winding and normals are reversed so the
     * inside of the tube is the side that faces out.
     */

    static void drawShaded(PoseStack pose, VertexConsumer out, List<Vector3f> centre, float[] rad, int sides,
            float r, float g, float b, float a, boolean inward) {
        float[] one = new float[centre.size()];
        Arrays.fill(one, a);
        drawShaded(pose, out, centre, rad, sides, r, g, b, one, inward, 0f);
    }

    static void drawShaded(PoseStack pose, VertexConsumer out, List<Vector3f> centre, float[] rad, int sides,
            float r, float g, float b, float[] a, boolean inward, float startDist) {
        float[] ra = new float[centre.size()];
        Arrays.fill(ra, r);
        drawShaded(pose, out, centre, rad, sides, ra, g, b, a, inward, startDist);
    }

    static void drawShaded(PoseStack pose, VertexConsumer out, List<Vector3f> centre, float[] rad, int sides,
            float[] r, float g, float b, float[] a, boolean inward, float startDist) {
        int n = centre.size();
        if (n < 2) return;
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        float[][] px = new float[n][];
        float[][] pn = new float[n][];
        float[] u = new float[n];
        // startDist shifts the along-tube coordinate of the first ring; later rings add distance
        // to it.
        u[0] = startDist;

        // Unit vectors around the ring, looked up once instead of per vertex.
        float[] cos = new float[sides + 1];
        // There are sides+1 entries, so entry sides repeats angle 2π and each ring gets a
        // duplicate closing vertex.
        float[] sin = new float[sides + 1];
        for (int j = 0; j <= sides; j++) {
            cos[j] = Mth.m_14089_(6.2831855F * j / sides);
            sin[j] = Mth.m_14031_(6.2831855F * j / sides);
        }

        // The normal is walked along so the cross-section does not snap as the
        // tube bends; a straight up at every ring would twist it hopelessly.
        Vector3f n0 = null;
        float girth = 0f;
        for (int i = 0; i < n; i++) {
            Vector3f lo = centre.get(Math.max(0, i - 1));
            Vector3f hi = centre.get(Math.min(n - 1, i + 1));
            Vector3f tan = new Vector3f(hi).sub(lo).normalize();
            if (n0 == null) {
                Vector3f ref = Math.abs(tan.y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
                n0 = new Vector3f(ref).sub(new Vector3f(tan).mul(ref.dot(tan))).normalize();
            } else {
                Vector3f rot = new Vector3f(n0).sub(new Vector3f(tan).mul(n0.dot(tan)));
                // When the projection collapses, n0 is left as it was.
                if (rot.lengthSquared() > 1.0E-6F) n0 = rot.normalize();
                float dd = centre.get(i).distance(centre.get(i - 1));
                if (inward)
                    dd = Mth.m_14116_(dd * dd + (rad[i] - rad[i - 1]) * (rad[i] - rad[i - 1]));
                u[i] = u[i - 1] + dd;
            }
            Vector3f bn = new Vector3f(tan).cross(n0).normalize();
            Vector3f o = centre.get(i);
            // Each ring is stored as interleaved x,y,z; vertex j starts at j*3.
            float[] p = new float[(sides + 1) * 3];
            float[] nn = new float[(sides + 1) * 3];
            for (int j = 0; j <= sides; j++) {
                float dx = n0.x * cos[j] + bn.x * sin[j];
                float dy = n0.y * cos[j] + bn.y * sin[j];
                float dz = n0.z * cos[j] + bn.z * sin[j];
                p[j * 3] = o.x + dx * rad[i];
                p[j * 3 + 1] = o.y + dy * rad[i];
                p[j * 3 + 2] = o.z + dz * rad[i];
                nn[j * 3] = dx;
                nn[j * 3 + 1] = dy;
                nn[j * 3 + 2] = dz;
            }
            px[i] = p;
            pn[i] = nn;
            girth = Math.max(girth, rad[i]);
        }
        // How far round the tube a ring is, taken the short way and against the girth of the
        // biggest ring, so that the texture runs at the same pitch all the way down and across.
        float round = 6.2831855F * girth;
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < sides; j++) {
                // Inward tubes wind the other way round so their inside is the front face.
                int j0 = inward ? j + 1 : j;
                int j1 = inward ? j : j + 1;
                // Outward tubes measure distance from the seam the short way, so it rises to half
                // the circumference and falls back. With sides 8 and girth 1, j=0 gives 0, j=4
                // gives π and j=8 gives 0 again, so the seam has no jump. Inward tubes use a plain
                // 0..1 fraction.
                float tu0 = inward ? (float) j0 / sides : round * Math.min(j0, sides - j0) / sides;
                float tu1 = inward ? (float) j1 / sides : round * Math.min(j1, sides - j1) / sides;
                shaded(out, mat, nrm, px[i], pn[i], j0, u[i], tu0, r[i], g, b, a[i], inward);
                shaded(out, mat, nrm, px[i], pn[i], j1, u[i], tu1, r[i], g, b, a[i], inward);
                shaded(out, mat, nrm, px[i + 1], pn[i + 1], j1, u[i + 1], tu1, r[i + 1], g, b, a[i + 1], inward);
                shaded(out, mat, nrm, px[i + 1], pn[i + 1], j0, u[i + 1], tu0, r[i + 1], g, b, a[i + 1], inward);
            }
        }
    }

    /** u runs along the tube, texu around it; normals are flipped for inward tubes. */
    private static void shaded(VertexConsumer out, Matrix4f mat, Matrix3f nrm, float[] p, float[] nn, int j,
                               float u, float texu, float r, float g, float b, float alpha, boolean inward) {
        float sign = inward ? -1f : 1f;
        out.m_252986_(mat, p[j * 3], p[j * 3 + 1], p[j * 3 + 2])
                .m_7421_(u, texu)
                .m_85950_(r, g, b, alpha)
                .m_252939_(nrm, nn[j * 3] * sign, nn[j * 3 + 1] * sign, nn[j * 3 + 2] * sign)
                .m_5752_();
    }

    private static void vertex(VertexConsumer out, Matrix4f mat, Matrix3f nrm, Vector3f pos, Vector3f nor,
            Vector3f eye, float[] col, int lightU, float u, float v) {
        // Fixed sun from above plus a wash that fills the unlit side, so no face
        // is ever black whichever way it turns.
        float sun = Math.max(0f, nor.dot(LIGHT));
        // lit runs from 0.45 on the unlit side to 1.0 facing the light.
        float lit = 0.45f + 0.55f * sun;

        Vector3f toEye = new Vector3f(eye).sub(pos).normalize();

        // A hot glint where the surface faces the light and the viewer both...
        float spec = (float) Math.pow(Math.max(0f, toEye.dot(
                new Vector3f(nor).mul(2f * nor.dot(LIGHT)).sub(LIGHT))), 18.0) * 0.8f;
        // ...and a touch of rim so the edges of the quads never vanish into shadow.
        float rim = (float) Math.pow(1f - Math.max(0f, nor.dot(toEye)), 3.0) * 0.25f;

        // The sums can exceed 1 and are clamped into 0..255. Red takes the full glint and rim,
        // while green and blue take less, so highlights lean red.
        int r = (int) Mth.m_14036_((col[0] * lit + spec + rim) * 255f, 0, 255);
        int g = (int) Mth.m_14036_((col[1] * lit + spec * 0.85f + rim * 0.5f) * 255f, 0, 255);
        int b = (int) Mth.m_14036_((col[2] * lit + spec * 0.85f + rim * 0.5f) * 255f, 0, 255);

        // Alpha is always 255 here.
        out.m_252986_(mat, pos.x, pos.y, pos.z)
                .m_6122_(r, g, b, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(lightU)
                .m_252939_(nrm, nor.x, nor.y, nor.z)
                .m_5752_();
    }
}
