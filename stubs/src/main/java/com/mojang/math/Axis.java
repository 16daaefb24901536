// Stand-in for Minecraft (Mojang library)'s com.mojang.math.Axis: skeleton, written from the mod's calls.
package com.mojang.math;

public class Axis {
}
