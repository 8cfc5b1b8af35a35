// Stand-in for the game's 3D scene (the renderer), which is not part of this source: its objects
// hold what GameScene sets and reads back, the animations count frames, and render draws nothing.

import javax.microedition.lcdui.Graphics;

public final class GameWorld {

    public static final class Vector3 {
        public float x;
        public float y;
        public float z;

        public void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    // One object of the scene: a rider, a shadow, a flame, a marker, a gate or a board end.
    public static final class Part {
        public Vector3 position = new Vector3();
        public Vector3 rotation = new Vector3();
        public boolean visible = true;
        public boolean active = true;
        public boolean enabled = true;
        public int frame;
        public long frameTime;
        public boolean frameReset;
        public boolean actionPending;
        public byte animVariant;
        public float speed;
        public int fade;
        public int materialCount = 2;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setFade(int fade) {
            this.fade = fade;
        }

        public void setMaterialColor(int color, int material) {
        }

        public void setPartColor(int color, int count, int type) {
        }

        public void setTexture(int mesh, int side, int layer, Object texture) {
        }

        public void animate(int first, int last, int time, boolean loop, boolean reverse) {
            frameTime += time;
        }
    }

    public static final class Environment {
        public Vector3 eyePosition = new Vector3();
        public Vector3 eyeRotation = new Vector3();
        public Object background;
        public float brightness;

        public void scroll(int x, int y) {
        }

        public void setBackground(Object background) {
            this.background = background;
        }

        public void setBrightness(float brightness) {
            this.brightness = brightness;
        }
    }

    public Part[] cars = newParts(4);
    public Part player = new Part();
    public Part[] shadows = newParts(4);
    public Part[] flames = newParts(4);
    public Part[] markers = newParts(1);
    public Part[] gates = newParts(2);
    public Part[] boardEnds = newParts(2);
    public Environment environment = new Environment();
    public Object[] flameTextures = new Object[6];
    public Object[] backgrounds = new Object[3];
    public int activeCar = -1;

    private static Part[] newParts(int count) {
        Part[] parts = new Part[count];
        for (int i = 0; i < count; i++) {
            parts[i] = new Part();
        }
        return parts;
    }

    public void setActiveCar(int index) {
        activeCar = index;
    }

    // Advances a computer rider's clip by one frame; the clip's frames are the renderer's.
    public void animateCar(int clip, int index, long time) {
        cars[index].frameTime += time;
        cars[index].frame++;
    }

    public void animatePlayer(int clip, int index, long time) {
        player.frameTime += time;
        player.frame++;
    }

    public void render(Graphics g) {
    }
}
