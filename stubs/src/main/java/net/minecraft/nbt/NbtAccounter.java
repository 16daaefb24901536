// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter: caps how many bytes and how deep an NBT read may go (plain, written from the mod's calls).
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private final int maxDepth;
    private long usage;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, 512);
    }

    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) {
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
        }
    }

    public void checkDepth(int depth) {
        if (depth > maxDepth) {
            throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        }
    }
}
