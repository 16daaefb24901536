// Stand-in for RCT's com.gitlab.srcmc.rctmod.ModCommon: holds the RCT API, registers the `rctmod` command and loads the series and trainer ids of the data.
package com.gitlab.srcmc.rctmod;

import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ModCommon {
    public static final RCTApi RCT = new RCTApi();

    static {
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> TrainerMob.registerCommand(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> {
            event.addListener(new IdLoader("series", RCTMod.getInstance().getSeriesManager().getSeriesIds()));
            event.addListener(new IdLoader("trainers", RCTMod.getInstance().getTrainerManager().getTrainerIds()));
        });
    }

    private ModCommon() {
    }

    /** On each data reload, replaces the ids with those of data/rctmod/&lt;directory&gt;/&lt;id&gt;.json. */
    private static final class IdLoader extends SimpleJsonResourceReloadListener {
        private final Set<String> ids;

        IdLoader(String directory, Set<String> ids) {
            super(new Gson(), directory);
            this.ids = ids;
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager resourceManager, ProfilerFiller profiler) {
            ids.clear();
            entries.keySet().stream().filter(id -> id.getNamespace().equals("rctmod")).forEach(id -> ids.add(id.getPath()));
        }
    }
}
