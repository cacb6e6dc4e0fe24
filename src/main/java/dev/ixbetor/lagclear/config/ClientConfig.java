/*
 * Declares the client-side settings as Forge config values, all built in one pass by the
 * constructor, which ForgeConfigSpec.Builder.configure invokes from Cfg; Cfg.bakeClient then
 * copies each value into static fields.
 */
package dev.ixbetor.lagclear.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-only settings (HUD and the mod's own client-side behaviour).
 */
public final class ClientConfig {

    // --- global client performance ---
    public final ForgeConfigSpec.BooleanValue clientOptimization;

    // --- HUD ---
    public final ForgeConfigSpec.BooleanValue hudEnabled;
    public final ForgeConfigSpec.IntValue hudUpdateIntervalMs;
    public final ForgeConfigSpec.IntValue hudX;
    public final ForgeConfigSpec.IntValue hudY;
    public final ForgeConfigSpec.BooleanValue hudShowFps;
    public final ForgeConfigSpec.BooleanValue hudShowMemory;

    // --- HUD warnings ---
    public final ForgeConfigSpec.BooleanValue suppressDuplicateWarnings;

    /**
     * Settings fall under a client section and a hud section, giving keys such as
     * client.client_optimization and hud.enabled; each push is popped before the next section
     * opens, or later keys would nest inside it.
     */
    ClientConfig(ForgeConfigSpec.Builder b) {
        b.comment("Client-side behaviour.",
                "This mod deliberately does NOT touch rendering, culling or chunk meshing -",
                "that is what Embeddium/Sodium, EntityCulling and ModernFix already do, and better.",
                "What is configured here only controls the mod's own client-side cost.")
         .push("client");

        clientOptimization = b.comment(
                        "When true the client half throttles its own work and caches everything it can.",
                        "When false the mod registers no client tick/render handlers at all.")
                .define("client_optimization", true);

        // Lives in the client section, not hud, despite being declared with the HUD fields.
        suppressDuplicateWarnings = b.comment(
                        "Collapse identical cleanup warnings that arrive within the same second.")
                .define("suppress_duplicate_warnings", true);
        b.pop();

        b.comment("Optional lightweight performance HUD. Requires the mod on the server and permission level 2.")
                .push("hud");
        hudEnabled = b.define("enabled", false);
        // The spec limits this to 100 through 10,000 ms; Cfg stores the value as a long.
        hudUpdateIntervalMs = b.comment("How often the HUD text is rebuilt. The HUD never rebuilds strings per frame.")
                .defineInRange("update_interval_ms", 500, 100, 10_000);
        // Each screen coordinate is limited to 0 through 4096.
        hudX = b.defineInRange("x", 4, 0, 4096);
        hudY = b.defineInRange("y", 4, 0, 4096);
        hudShowFps = b.define("show_client_fps", true);
        hudShowMemory = b.define("show_memory", true);
        b.pop();
    }
}
