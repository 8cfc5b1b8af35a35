// Stand-in for the M3G (JSR 184) Camera, which no registry serves: part of the renderer, it keeps nothing.
package javax.microedition.m3g;

public class Camera {
    /**
     * Ignored here; an M3G Camera keeps this projection.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
