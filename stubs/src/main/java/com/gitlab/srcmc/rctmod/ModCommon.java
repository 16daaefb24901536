// Stand-in for RCT's com.gitlab.srcmc.rctmod.ModCommon: holds the RCT API and registers the `rctmod` command.
package com.gitlab.srcmc.rctmod;

import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ModCommon {
    public static final RCTApi RCT = new RCTApi();

    static {
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> TrainerMob.registerCommand(event.getDispatcher()));
    }

    private ModCommon() {
    }
}
