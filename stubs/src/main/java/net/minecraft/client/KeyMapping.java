// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding that is held down or not (plain, written from the mod's calls).
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
