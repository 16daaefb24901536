// Stand-in for NeoForge's net.neoforged.neoforge.energy.IEnergyStorage: an FE buffer (plain, written from the mod's calls).
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
