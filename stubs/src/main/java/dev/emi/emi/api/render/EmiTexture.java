// Stand-in for EMI's dev.emi.emi.api.render.EmiTexture: skeleton, written from the mod's calls.
package dev.emi.emi.api.render;

public class EmiTexture {
}
