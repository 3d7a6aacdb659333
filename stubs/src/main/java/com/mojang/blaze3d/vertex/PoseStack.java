// Stand-in for Mojang's PoseStack (Minecraft): a stack of translations for rendering.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** Each pose is an x, y, z translation. */
    private final Deque<double[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new double[3]);
    }

    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        double[] p = poses.peek();
        p[0] += x;
        p[1] += y;
        p[2] += z;
    }

    public double[] last() {
        return poses.peek().clone();
    }
}
