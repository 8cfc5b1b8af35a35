// Stand-in for the M3G (JSR 184) Appearance, which no registry serves: GameScene only creates one.
package javax.microedition.m3g;

/**
 * Empty here, unlike M3G's Appearance with its materials and textures.
 */
public class Appearance {
}
