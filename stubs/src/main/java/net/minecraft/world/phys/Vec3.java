// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.phys;

/** An immutable 3D vector or position. */
public class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double distanceToSqr(Vec3 o) { return subtract(o).lengthSqr(); }

    /** The unit vector in this direction; the zero vector stays zero. */
    public Vec3 normalize() {
        double l = length();
        return l < 1.0e-4 ? new Vec3(0, 0, 0) : scale(1 / l);
    }

    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "(%.1f, %.1f, %.1f)", x, y, z); }
}
