// Stand-in for the M3G (JSR 184) renderer, which no registry serves: it takes the camera and draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance = new Graphics3D();

    public static Graphics3D getInstance() {
        return instance;
    }

    /**
     * Ignored here; M3G's Graphics3D keeps the camera for rendering.
     */
    public void setCamera(Camera camera, Transform transform) {
    }
}
