// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer: a lasting status (poison, burn...).
package com.cobblemon.mod.common.pokemon.status;

public record PersistentStatusContainer(String status) {
}
