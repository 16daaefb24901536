// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Pokemon: one Pokémon's level, health, status and recovery timers.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import net.minecraft.network.chat.Component;

public class Pokemon {
    private final String species;
    private int level;
    private int currentHealth;
    private PersistentStatusContainer status;
    private int faintedTimer = -1;
    private int healTimer = -1;
    private boolean shiny;
    /** A Pokémon counts as wild until a player owns it. */
    public boolean wild = true;
    public boolean legendary;
    public boolean mythical;
    public boolean ultraBeast;

    public Pokemon(String species, int level) {
        this.species = species;
        this.level = level;
        this.currentHealth = getMaxHealth();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Plain rule: 10 + 2 per level. */
    public int getMaxHealth() {
        return 10 + 2 * level;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public int getFaintedTimer() {
        return faintedTimer;
    }

    public void setFaintedTimer(int ticks) {
        this.faintedTimer = ticks;
    }

    public int getHealTimer() {
        return healTimer;
    }

    public void setHealTimer(int ticks) {
        this.healTimer = ticks;
    }

    public PersistentStatusContainer getStatus() {
        return status;
    }

    public void setStatus(PersistentStatusContainer status) {
        this.status = status;
    }

    /**
     * This stub ignores the argument and returns the raw species string, while Cobblemon gives the
     * nickname or the translated species name.
     */
    public Component getDisplayName(boolean withShiny) {
        return Component.literal(species);
    }

    public boolean canBeHealed() {
        return currentHealth < getMaxHealth() || status != null;
    }

    public void heal() {
        currentHealth = getMaxHealth();
        status = null;
        faintedTimer = -1;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public boolean isWild() {
        return wild;
    }

    public boolean isLegendary() {
        return legendary;
    }

    public boolean isMythical() {
        return mythical;
    }

    public boolean isUltraBeast() {
        return ultraBeast;
    }
}
