// Stand-in for the Forge API so the mod can run here: common setup, with work deferred to the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {

    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        // The future completes when the loader runs the work.
        return CompletableFuture.runAsync(runnable, work::add);
    }

    /** Runs the enqueued work, as the loader does on the main thread after setup. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
