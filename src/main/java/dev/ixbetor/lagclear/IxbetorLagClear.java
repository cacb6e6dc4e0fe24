/*
 * Serves as the mod's entry point, constructed once by Forge. The constructor registers the config
 * and hooks config load, config reload and common setup onto the mod event bus. Common setup then
 * queues network registration.
 */
package dev.ixbetor.lagclear;

import dev.ixbetor.lagclear.config.Cfg;
import dev.ixbetor.lagclear.network.NetworkHandler;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(IxbetorLagClear.MODID)
public final class IxbetorLagClear {

    public static final String MODID = "yurusslagclear";
    public static final String NAME = "IxbetorLagClear";
    public static final String VERSION = "1.0.0";
    public static final Logger LOGGER = LoggerFactory.getLogger(NAME);

    public IxbetorLagClear() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        Cfg.register(ModLoadingContext.get());
        modBus.addListener(Cfg::onLoad);
        modBus.addListener(Cfg::onReload);
        modBus.addListener(this::onCommonSetup);

        LOGGER.info("{} {} loading", NAME, VERSION);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Forge may run common setup off the main thread, so network registration goes through
        // enqueueWork instead of running inline.
        event.enqueueWork(NetworkHandler::register);
    }
}
