// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.CobblemonEvents: the events the mod subscribes to.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

public final class CobblemonEvents {
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    /** Posted when a Pokémon is sent out of its ball (nothing sends Pokémon out in the stand-in). */
    public static final EventObservable<Object> POKEMON_SENT_POST = new EventObservable<>();
    public static final EventObservable<SpawnEvent<PokemonEntity>> POKEMON_ENTITY_SPAWN = new EventObservable<>();

    private CobblemonEvents() {
    }
}
