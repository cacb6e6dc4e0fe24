/*
 * Tests each job of the mod end to end. Every test starts a separate host JVM through Host, with a
 * temporary game folder and optional config text, types command and simulation lines into it, and
 * checks what it prints. assertInOrder requires the expected fragments to appear in sequence, not
 * just somewhere, and Host.count pins exact numbers of occurrences. Tests that edit config files
 * keep a Host open and use until() to repeat a line until a reload or a draw shows up, because an
 * edit takes effect only after a delay.
 */
package dev.ixbetor.lagclear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, run in the stand-in host from typed lines. */
class JobsTest {

    /**
     * Printed once each edit is picked up. Tests wait for it before sending lines that depend on
     * the new value, and pass an occurrence number to tell successive reloads apart.
     */
    private static final String RELOADED = "Configuration reloaded from disk";

    /**
     * JUnit gives each test a fresh empty folder, so config files written by one test never reach
     * another. Tests that need a second host use a subfolder of it.
     */
    @TempDir
    Path dir;

    /**
     * Each part is searched for from the end of the previous match, so parts must appear in the
     * given order and may not overlap. For example, parts "ab" then "b" fail on "ab", because the
     * search for "b" starts at index 2.
     */
    private static void assertInOrder(String out, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = out.indexOf(part, from);
            assertTrue(at >= 0, "missing, in order: " + part + "\n" + out);
            from = at + part.length();
        }
    }

    @Test
    void loadingWritesBothConfigsAndStartsTheRuntime() throws Exception {
        // The number after join is the permission level. The hud command subscribes the player,
        // twenty ticks let the once-a-second snapshot go out, and frame makes the client draw it.
        String out = Host.run(dir, null, "join Steve 2", "as Steve /lagclear hud true", "tick 20", "frame");
        String common = Files.readString(dir.resolve("config/yurusslagclear-common.toml"));
        String client = Files.readString(dir.resolve("config/yurusslagclear-client.toml"));
        // No common TOML was passed, so the file is generated with its defaults and comments,
        // including the range comment above interval_minutes.
        assertInOrder(common, "[general]", "enabled = true", "#Minutes between automatic cleanups",
                "#Range: 0.25 ~ 1440.0", "interval_minutes = 15.0", "[entity_limits]");
        assertInOrder(client, "[client]", "client_optimization = true", "[hud]", "#Range: 0 ~ 4096", "x = 4");
        // The three dimensions are the overworld, the nether and the end, as the chunks test lists
        // them.
        assertInOrder(out, "IxbetorLagClear 1.0.0 loading", "Runtime started for 3 dimension(s)");
        // The snapshot only reaches the HUD through the channel registered in common setup.
        assertTrue(out.contains("draw 4,4 #55FF55 TPS 20.00"), out);
    }

    @Test
    void configValuesApplyAtStartAreCorrectedAndReloadWhileRunning() throws Exception {
        // batch_size 0 and x 9000 lie outside their ranges. The test later finds batch_size
        // rewritten as 1 and the HUD drawn at x 4096, the top of the range in the client file.
        Host host = new Host(dir, "[item_cleanup]\ninterval_minutes = 0.5\nbatch_size = 0\n",
                "[hud]\nx = 9000\n");
        host.send("join Steve 2", "as Steve /lagclear hud true", "tick 20", "/lagclear next", "frame");
        // 0.5 minutes is 30 seconds, and 20 ticks are one second, so the countdown reads 0:29.
        host.until("feedback console:   Next cleanup: 0:29", 1);
        // Raising the interval to 2.0 minutes restarts the timer, so the next report reads 1:5x, a
        // little under two minutes after the ticks spent waiting for the reload.
        host.edit("common", "interval_minutes = 0.5", "interval_minutes = 2.0").until(RELOADED, 1, "tick");
        host.send("/lagclear next");
        // The edit looks for x = 4096, so it only succeeds if the corrected value was written back
        // to the client file.
        host.edit("client", "x = 4096", "x = 1000").until("draw 1000,4 ", 1, "tick", "frame");
        String out = host.finish();
        assertTrue(Files.readString(host.file("common")).contains("batch_size = 1"));
        assertTrue(out.contains("draw 4096,4 "), out);
        assertTrue(out.contains("feedback console:   Next cleanup: 1:5"), out);
    }

    @Test
    void scheduledCleanupWarnsThenRemovesOldGroundItems() throws Exception {
        // Six minutes is 7200 ticks. 7190 ticks reach the ten-second warning and the countdown,
        // and 15 more pass the deadline. The three aged items are removed, while the named item
        // and the one summoned 15 ticks before the run stay, which leaves 2.
        String out = Host.run(dir, "[item_cleanup]\ninterval_minutes = 6.0\n",
                "join Steve", "join Alex 0 the_nether 0 64 0",
                "summon item overworld 100 64 100 3 age=200",
                "summon item overworld 100 64 100 named",
                "summon experience_orb overworld 100 64 100 2",
                "tick 7190",
                "summon item overworld 100 64 100",
                "tick 15",
                "/lagclear entities");
        // The five-minute warning uses the third plural form and the one-minute warning the first,
        // as produced by TimeUtil.describeSeconds.
        assertInOrder(out, "chat Steve: §6[§eLagClear§6]§r §fВыброшенные предметы будут удалены через §e5 минут§f!",
                "удалены через §e1 минуту§f!", "Очистка выброшенных предметов через §e10 секунд§f!",
                "Очистка через §c5§f...", "Очистка через §c1§f...",
                "chat Steve: §6[§eLagClear§6]§r §fУдалено выброшенных предметов: §a3",
                "Items: 2", "XP orbs: 2");
        // The player standing in the nether gets the same result line, so the announcement is not
        // limited to the overworld.
        assertTrue(out.contains("chat Alex: §6[§eLagClear§6]§r §fУдалено выброшенных предметов: §a3"), out);
    }

    @Test
    void cleanupFiltersRespectTheirSettingsAndRemoveInBatches() throws Exception {
        // With batch_size 2 the removals span several ticks, so next still reports the run in
        // progress four ticks after clear.
        String out = Host.run(dir, """
                [item_cleanup]
                batch_size = 2
                protect_enchanted_items = true
                protect_items_near_players = true
                ignored_items = ["minecraft:diamond"]
                ignored_dimensions = ["minecraft:the_end"]
                clear_xp_orbs = true
                """,
                "join Steve",
                "summon item overworld 2 64 2 age=200",
                "summon item overworld 100 64 100 3 age=200",
                "summon item overworld 100 64 100 age=200 item=diamond",
                "summon item overworld 100 64 100 age=200 item=diamond_sword enchanted",
                "summon experience_orb overworld 100 64 100 age=200",
                "summon item the_end 0 64 0 2 age=200",
                "/lagclear clear", "tick 4", "/lagclear next", "tick 1", "/lagclear entities");
        // The 4 removed are the three plain items and the orb. The 5 items left are the one near
        // the player, the ignored diamond, the enchanted sword and the two in the ignored end.
        assertInOrder(out, "Next cleanup: in progress", "Удалено выброшенных предметов: §a4", "Items: 5", "XP orbs: 0");

        // With only_items set to cobblestone, the summoned item is left alone. Because
        // announce_result_only_if_removed is false, the empty result is announced instead of
        // staying silent.
        String only = Host.run(dir.resolve("only"), """
                [item_cleanup]
                only_items = ["minecraft:cobblestone"]
                announce_result_only_if_removed = false
                """,
                "join Steve", "summon item overworld 0 64 0 age=200", "/lagclear clear", "tick 4", "/lagclear entities");
        assertInOrder(only, "chat Steve: §6[§eLagClear§6]§r §fУдалять нечего.", "Items: 1");
    }

    @Test
    void manualClearReportsToWhoAskedAndRefusesASecondRun() throws Exception {
        // The second clear arrives before any tick, while the first is still running, so it is
        // refused. The console's clear after the first run ends starts a new run, and with no
        // player asking, its report goes to the log.
        String out = Host.run(dir, null, "join Steve 2", "summon item overworld 0 64 0 3 age=200",
                "as Steve /lagclear clear", "as Steve /lagclear clear", "tick 4", "/lagclear clear", "tick 4");
        assertInOrder(out, "feedback Steve:   Cleanup: scanning all dimensions...",
                "error Steve: A cleanup is already in progress.",
                "chat Steve: §6[§eLagClear§6]§r §fНайдено ItemEntity: §e3",
                "chat Steve: §6[§eLagClear§6]§r §fУдаление запущено...",
                "chat Steve: §6[§eLagClear§6]§r §fУдалено выброшенных предметов: §a3",
                "feedback console:   Cleanup: scanning all dimensions...",
                "INFO IxbetorLagClear - §fНайдено ItemEntity: §e0");
    }

    @Test
    void statusReportsTheWholeState() throws Exception {
        // Five ticks are a quarter second, so the countdown shows 14:59 and the uptime starts with
        // 0:0. 441 chunks is a 21 by 21 square around the player at view distance 10.
        String out = Host.run(dir, null, "join Steve", "summon zombie overworld 0 64 0", "tick 5", "/lagclear status");
        assertInOrder(out, "[IxbetorLagClear] IxbetorLagClear 1.0.0", "  TPS: 20.00   MSPT: ",
                "  Chunks: 441 loaded, 441 ticking, 0 forced", "  Entities: 1 total, 0 items, 1 living",
                "  Players: 1", "  Next cleanup: 14:59", "  Last cleanup: never",
                "  Simulation distance: 10 (base 10)", "  View distance: 10 (base 10)", "  State: HEALTHY",
                "  Optimization: ENABLED (adaptive)", "  Uptime: 0:0");
    }

    @Test
    void tpsReportsWindowsAndResetsThePeakAfterEachCall() throws Exception {
        // Paced at 200 ms, so that a tick slowed by the machine keeps the leading digit.
        String out = Host.run(dir, null, "/tps", "tick 3 200", "/tps", "tick 1", "/lagclear tps");
        // The first call has no samples yet. The second averages three 200 ms ticks, so its MSPT
        // starts with 2. The last averages those with one fast tick, near 600 / 4 = 150, so it
        // starts with 1.
        assertInOrder(out, "feedback console:   TPS: collecting samples...", "  5s / 1m / 5m: ",
                "  MSPT 5s / 1m / 5m: 2", "  Last tick: 2", "  Peak tick: 2", "  Memory: ", " MB (max ",
                "  MSPT 5s / 1m / 5m: 1", "  Peak tick: ");
        // The second call reports the peak of the one unpaced tick since the first.
        String peak = out.substring(out.lastIndexOf("Peak tick: ") + 11, out.lastIndexOf(" ms"));
        // 11 is the length of "Peak tick: ", so the substring holds only the number before the
        // last " ms".
        assertTrue(Double.parseDouble(peak) < 200.0, out);
    }

    @Test
    void chunksCountsLoadedTickingForcedAndPlayersPerDimension() throws Exception {
        String out = Host.run(dir, null, "join Steve", "join Alex 0 the_nether 0 64 0", "forceload overworld 100 100",
                "distance 3 2", "tick 1", "/lagclear chunks");
        // View distance 3 loads a 7 by 7 square, 49 chunks per player, plus the one forced chunk
        // in the overworld. Simulation distance 2 ticks a 5 by 5 square, 25, plus the forced
        // chunk. The end has no player and loads nothing.
        assertInOrder(out, "view distance set to 3", "simulation distance set to 2",
                "  Total: 99 loaded, 51 ticking, 1 forced",
                "  minecraft:overworld: 50 loaded, 26 ticking, 1 forced, 1 players",
                "  minecraft:the_nether: 49 loaded, 25 ticking, 0 forced, 1 players",
                "  minecraft:the_end: 0 loaded, 0 ticking, 0 forced, 0 players");
    }

    @Test
    void entitiesRunsAFreshCensusWithTheBusiestChunks() throws Exception {
        // The 12 are 3 items, 1 orb, 2 zombies, an arrow, a minecart and 4 cows. Zombies and cows
        // make the 6 living.
        String out = Host.run(dir, "[census]\nhot_chunk_report_size = 1\n",
                "summon item overworld 0 64 0 3", "summon experience_orb overworld 0 64 0",
                "summon zombie overworld 0 64 0 2", "summon arrow overworld 0 64 0", "summon minecart overworld 0 64 0",
                "summon cow the_nether 40 64 40 4", "/lagclear entities");
        assertInOrder(out, "  Total: 12 (scan took ", "  Items: 3", "  XP orbs: 1", "  Living: 6", "  Projectiles: 1",
                "  Other: 1", "  minecraft:overworld: 8 entities, 3 items", "  minecraft:the_nether: 4 entities, 0 items",
                "[IxbetorLagClear] Busiest chunks", "  8 entities at chunk 0, 0 (0, 0) in minecraft:overworld");
        // The nether cows stand in chunk 2, 2, since 40 divided by 16 is 2. With
        // hot_chunk_report_size 1, only the busiest chunk is listed.
        assertFalse(out.contains("at chunk 2, 2"), out);
    }

    @Test
    void nextShowsTheCountdownARunInProgressOrDisabled() throws Exception {
        // /ylc runs the same tree as /lagclear. The clear started just before makes it report the
        // run in progress.
        String out = Host.run(dir, null, "tick 20", "/lagclear next", "/lagclear clear", "/ylc next");
        assertInOrder(out, "  Next cleanup: 14:59", "  Next cleanup: in progress");
        String disabled = Host.run(dir.resolve("off"), "[item_cleanup]\nenabled = false\n", "/lagclear next");
        assertTrue(disabled.contains("  Next cleanup: disabled"), disabled);
    }

    @Test
    void reloadRestoresDistancesRestartsTheTimerAndResetsTheState() throws Exception {
        String out = Host.run(dir, "[performance]\ntps_threshold = 20.0\nsustained_seconds = 1\n",
                "tick 121", "/lagclear status", "/lagclear reload", "/lagclear status");
        // 121 ticks are just over six seconds, hence 14:53. With the threshold at 20 TPS the
        // host's rate counts as too low, so after one second the simulation distance drops by one.
        // Reload puts it back and restarts the timer at 15:00.
        assertInOrder(out, "simulation distance set to 9", "  Next cleanup: 14:53", "  State: OVERLOADED",
                "simulation distance set to 10", "  Config: re-applied; cleanup timer restarted",
                "  Next cleanup: 15:00", "  Simulation distance: 10 (base 10)", "  State: HEALTHY");
    }

    @Test
    void hudSubscribersGetSnapshotsAndTheClientDrawsThem() throws Exception {
        // The console cannot toggle the HUD, and the level-0 player runs no command at all. The
        // second player subscribes and then leaves before the second round of twenty ticks.
        String out = Host.run(dir, null, "join Steve 2", "join Alex 2", "join Bob 0",
                "summon item overworld 0 64 0 2", "/lagclear hud true", "as Alex /lagclear hud true",
                "tick 20", "frame", "leave Alex", "tick 20", "leave Steve", "frame");
        // Steve's client never subscribed, so only Alex's packet goes out, printed as it is not the client's.
        assertInOrder(out, "error console: The HUD can only be toggled by a player.", "feedback Alex:   HUD: enabled",
                "packet Alex on yurusslagclear:main: PerfSnapshotPacket[tps=20.0");
        assertFalse(out.contains("draw "), out);
        // Exactly one packet, since the subscriber left before the next snapshot was due.
        assertEquals(1, Host.count(out, "packet Alex"), out);

        // Here the HUD is switched on in the client config instead of by command. interval_seconds
        // 1 lets the census count the two items before the frame.
        String hud = new Host(dir.resolve("hud"), "[census]\ninterval_seconds = 1\n",
                "[hud]\nenabled = true\nshow_memory = false\n")
                .send("join Steve 2", "summon item overworld 0 64 0 2", "tick 60", "frame", "leave Steve", "frame")
                .finish();
        // Lines are drawn 10 pixels apart from y 4. 60 ticks are three seconds, so the clock shows
        // 14:57.
        assertInOrder(hud, "draw 4,4 #55FF55 TPS 20.00  MSPT ", "draw 4,14 #FFFFFF Chunks 441 (441 ticking)",
                "draw 4,24 #FFFFFF Entities 2 (2 items)", "draw 4,34 #FFFFFF Cleanup in 14:57",
                "draw 4,44 #FFFFFF 1 FPS");
        // Five draws mean the frame after the player left drew nothing.
        assertEquals(5, Host.count(hud, "draw "), hud);
    }

    @Test
    void debugSwitchesVerboseLoggingAtRunTime() throws Exception {
        String out = Host.run(dir, null, "/lagclear entities", "/lagclear debug true", "/lagclear entities",
                "/lagclear debug false", "/lagclear entities");
        assertInOrder(out, "feedback console:   Debug logging: on (runtime only, config file unchanged)",
                "INFO IxbetorLagClear - Census: 0 entities (0 items)", "Debug logging: off");
        // Only the middle census, run with debug on, logs its summary line.
        assertEquals(1, Host.count(out, "Census: 0 entities"), out);
    }

    @Test
    void helpAliasesAndPermissionLevelTwo() throws Exception {
        String out = Host.run(dir, null, "join Bob 1", "/lagclear", "/ylc help", "/ylc next",
                "as Bob /lagclear", "as Bob /tps", "as Bob /ylc next");
        // Both a bare /lagclear and /ylc help print the help, hence two copies.
        assertEquals(2, Host.count(out, "feedback console:   /lagclear reload - re-apply the configuration"), out);
        // The dispatcher skips nodes the source may not use, so a level-1 player is told the
        // command is unknown rather than refused.
        assertInOrder(out, "feedback console:   Next cleanup: 15:00", "error Bob: Unknown command: lagclear",
                "error Bob: Unknown command: tps", "error Bob: Unknown command: ylc");
        assertFalse(out.contains("feedback Bob"), out);
    }

    @Test
    void monitorLogsSpikesAndDetectsSustainedOverloadWithHysteresis() throws Exception {
        // Two 60 ms ticks pass lag_spike_mspt 50. 125 ticks at 12 ms stay above mspt_threshold 10
        // for over a second, so overload is declared and the emergency cleanup runs. The later
        // unpaced ticks fall under mspt_recovery 5, and the state moves to recovering.
        String out = Host.run(dir, """
                [performance]
                mspt_threshold = 10.0
                mspt_recovery = 5.0
                sustained_seconds = 1
                emergency_cleanup = true
                lag_spike_mspt = 50.0
                """,
                "join Steve", "summon item overworld 100 64 100 2 age=200",
                "tick 100", "tick 1 60", "tick 1 60", "tick 125 12", "/lagclear status",
                "tick 6", "summon item overworld 100 64 100 2 age=200", "tick 30", "/lagclear status",
                "tick 50", "/lagclear status", "/lagclear entities");
        assertEquals(1, Host.count(out, "WARN IxbetorLagClear - Lag spike: last tick took 6"), out);
        assertInOrder(out, "Sustained overload detected", "Triggered an unscheduled item cleanup",
                "Удалено выброшенных предметов: §a2", "  State: OVERLOADED", "  State: OVERLOADED",
                "Server recovered", "  State: RECOVERING", "  Items: 2");
        // The two items summoned while still overloaded survive: one cleanup message appears and
        // two items remain.
        assertEquals(1, Host.count(out, "Удалено выброшенных предметов"), out);
    }

    @Test
    void adaptiveDistancesStepDownToTheirFloorsAndAdoptOutsideChanges() throws Exception {
        // The force-load comes before the reload, and the forced-chunk report printed after the
        // reload counts it.
        String out = Host.run(dir, """
                [chunk_optimization]
                min_simulation_distance = 8
                adaptive_view_distance = true
                min_view_distance = 9
                log_forced_chunks_on_start = true
                [performance]
                tps_threshold = 20.0
                sustained_seconds = 1
                """,
                "forceload overworld 3 3", "/lagclear reload", "tick 900", "/lagclear status", "distance 12 6",
                "tick 300", "/lagclear status");
        // The outside change to 12 and 6 becomes the new base. The simulation distance 6 is
        // already under its floor of 8 and stays put, while the view distance steps down from 12
        // until the state leaves overload.
        assertInOrder(out, "Dimension minecraft:overworld has 1 vanilla force-loaded chunks",
                "simulation distance set to 9", "simulation distance set to 8", "view distance set to 9",
                "  Simulation distance: 8 (base 10)", "  View distance: 9 (base 10)", "  State: OVERLOADED",
                "view distance set to 12", "simulation distance set to 6", "view distance set to 11",
                "view distance set to 10", "  Simulation distance: 6 (base 6)", "  View distance: 10 (base 12)",
                "view distance set to 12");
        // At the stop only the view distance was below its base.
        assertEquals(3, Host.count(out, "simulation distance set to"), out);
    }

    @Test
    void distancesComeBackStepByStepAndWhenTheFeatureIsSwitchedOff() throws Exception {
        Host host = new Host(dir, """
                [chunk_optimization]
                adaptive_view_distance = true
                min_simulation_distance = 9
                restore_delay_seconds = 5
                [performance]
                tps_threshold = 20.0
                sustained_seconds = 1
                """, null);
        // 330 ticks let the overload be detected and both distances drop. until() with no lines to
        // resend only waits for the output.
        host.send("tick 330");
        host.until("view distance set to 9", 1);
        // Lowering the threshold to 18 ends the overload, so the distances come back one step at a
        // time, view first, per restore_delay_seconds.
        host.edit("common", "tps_threshold = 20.0", "tps_threshold = 18.0").until(RELOADED, 1, "tick");
        host.send("tick 700");
        host.until("simulation distance set to 10", 1);
        // Back at 20, a second overload lowers the simulation distance to its floor of 9 again.
        host.edit("common", "tps_threshold = 18.0", "tps_threshold = 20.0").until(RELOADED, 2, "tick");
        host.send("tick 150", "/lagclear status");
        host.until("  State: OVERLOADED", 1);
        // The replaced text includes the following comment so that it picks out one of several
        // enabled keys. Switching that feature off brings the simulation distance back to its
        // base.
        host.edit("common", "enabled = true\n\t#How often", "enabled = false\n\t#How often")
                .until("simulation distance set to 10", 2, "tick");
        String out = host.send("/lagclear status").finish();
        assertInOrder(out, "simulation distance set to 9", "view distance set to 9", RELOADED,
                "view distance set to 10", "simulation distance set to 10", RELOADED,
                "simulation distance set to 9", "  Simulation distance: 9 (base 10)", RELOADED,
                "simulation distance set to 10", "  Simulation distance: 10 (base 10)");
    }

    @Test
    void rollingCensusFeedsStatusAtItsInterval() throws Exception {
        String out = Host.run(dir, "[census]\ninterval_seconds = 1\n",
                "summon item overworld 0 64 0 3", "tick 5", "/lagclear status",
                "summon zombie overworld 0 64 0 2", "tick 5", "/lagclear status", "tick 20", "/lagclear status");
        // The zombies show only after the next census, a second later, so the status right after
        // summoning still has the old count.
        assertInOrder(out, "  Entities: 3 total, 3 items, 0 living", "  Entities: 3 total, 3 items, 0 living",
                "  Entities: 5 total, 3 items, 2 living");
        // interval_seconds 0 switches the rolling census off, so status keeps showing zero.
        String off = Host.run(dir.resolve("off"), "[census]\ninterval_seconds = 0\n",
                "summon item overworld 0 64 0 3", "tick 30", "/lagclear status");
        assertTrue(off.contains("  Entities: 0 total, 0 items, 0 living"), off);
    }

    @Test
    void densityLimiterThinsCrowdedMobsAndSparesTheExempt() throws Exception {
        String out = Host.run(dir, "[entity_limits]\nenabled = true\nmax_same_type_per_chunk = 4\n",
                "summon zombie overworld 0 64 0 8", "summon zombie overworld 0 64 0 2 named",
                "summon zombie overworld 0 64 0 2 persistent", "summon zombie overworld 0 64 0 2 leashed",
                "summon zombie overworld 0 64 0 2 riding", "summon villager overworld 0 64 0 6",
                "summon wolf overworld 0 64 0 6 tame", "summon cow overworld 0 64 0 6",
                "summon skeleton overworld 100 64 100 3", "tick 2", "/lagclear entities");
        // 37 mobs are summoned and 6 queued, which leaves 31 living. The 6 match the 8 plain
        // zombies and the 6 cows, each over the limit of 4.
        assertInOrder(out, "Entity density limiter queued 6 excess mobs for removal", "  Living: 31", "  Other: 2");
    }

    @Test
    void clientHidesARepeatedPrefixedMessageWithinASecond() throws Exception {
        String out = Host.run(dir, null, "join Steve 2", "as Steve /lagclear clear", "tick 3",
                "as Steve /lagclear clear", "tick 3");
        // Both runs send the same zero-found line, but the second comes within six ticks, 0.3
        // seconds, so the client hides it. The unprefixed feedback appears both times.
        assertEquals(1, Host.count(out, "Найдено ItemEntity: §e0"), out);
        assertEquals(2, Host.count(out, "feedback Steve:   Cleanup: scanning"), out);
    }

    @Test
    void serverStopRestoresDistancesAndClearsTheRuntime() throws Exception {
        String out = Host.run(dir, "[performance]\ntps_threshold = 20.0\nsustained_seconds = 1\n",
                "tick 121", "stop", "tick 1");
        // stop restores the distance lowered by the overload. The tick after stop changes nothing,
        // hence exactly two distance messages.
        assertInOrder(out, "simulation distance set to 9", "simulation distance set to 10", "Runtime stopped");
        assertEquals(2, Host.count(out, "simulation distance set to"), out);
    }
}
