// Stand-in for the Forge host so the mod can run here: loads the mod as Forge does and runs its server and one game client from typed lines.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

public final class StandInHost {

    private static final PrintStream OUT =
            new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static final IEventBus FORGE_BUS = new EventBus();
    private static final IEventBus MOD_BUS = new EventBus();
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static final CommandSourceStack CONSOLE = new CommandSourceStack("console", 4, null);

    private static MinecraftServer server;
    private static String clientName;
    private static ServerPlayer clientPlayer;

    private StandInHost() {}

    public static void print(String line) {
        OUT.println(line);
    }

    /** The player of this process's game client, null while it is not in the world. */
    public static ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    /** A system message reaching a player's chat; the client's player sees it unless ClientChatReceivedEvent is canceled. */
    public static void chat(ServerPlayer player, Component message) {
        // Only messages sent through this method reach ClientChatReceivedEvent, and each is marked
        // as a system message.
        if (player == clientPlayer && FORGE_BUS.post(new ClientChatReceivedEvent(message, true))) {
            return;
        }
        print("chat " + player.name() + ": " + message.getString());
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("").toAbsolutePath();
        new FMLJavaModLoadingContext(MOD_BUS);
        ModLoadingContext context = null;
        List<Class<?>> classes = scanClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                context = new ModLoadingContext(mod.value());
                // Each @Mod class is built in scan order with a new ModLoadingContext, but only
                // the last context's configs are loaded below.
                type.getConstructor().newInstance();
            }
        }
        // Like single-player, the client's subscribers are registered beside the server's.
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : FORGE_BUS).register(type);
            }
        }
        // Every registered config is read from gameDir/config before common setup, whatever its
        // type; Forge reads SERVER configs per world once the server starts.
        for (ModConfig config : context.getConfigs()) {
            config.load(gameDir, MOD_BUS);
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        MOD_BUS.post(setup);
        setup.runEnqueuedWork();

        server = new MinecraftServer();
        FORGE_BUS.post(new RegisterCommandsEvent(DISPATCHER));
        FORGE_BUS.post(new ServerStartedEvent(server));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                run(line);
            } catch (RuntimeException e) {
                print("error: " + line + ": " + e);
            }
        }
        // Players still in the world get no PlayerLoggedOutEvent at stop, while Forge's server
        // disconnects them on shutdown.
        FORGE_BUS.post(new ServerStoppingEvent());
        System.exit(0);
    }

    /** The classes beside this one, as Forge scans a mod's jar for its annotations. */
    private static List<Class<?>> scanClasses() throws Exception {
        Path root = Path.of(StandInHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        StandInHost.class.getClassLoader()));
            }
        }
        return classes;
    }

    private static void run(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join" -> join(words);
            case "leave" -> leave(player(words[1]));
            case "summon" -> summon(words);
            case "forceload" -> level(words[1]).m_8902_().add(
                    new ChunkPos(Integer.parseInt(words[2]), Integer.parseInt(words[3])).m_45588_());
            case "distance" -> {
                server.m_6846_().m_11217_(Integer.parseInt(words[1]));
                server.m_6846_().m_184211_(Integer.parseInt(words[2]));
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1,
                    words.length > 2 ? Long.parseLong(words[2]) : 0L);
            case "frame" -> {
                Minecraft.m_91087_().frameRendered();
                // Only the hotbar's Post event is posted for a frame; Forge posts Pre and Post for
                // each overlay it draws.
                FORGE_BUS.post(new RenderGuiOverlayEvent.Post(VanillaGuiOverlay.HOTBAR.type(), new GuiGraphics()));
            }
            case "as" -> {
                ServerPlayer player = player(words[1]);
                command(new CommandSourceStack(player.name(), player.permissionLevel(), player),
                        line.substring(line.indexOf('/')));
            }
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line");
                command(CONSOLE, line);
            }
        }
    }

    private static void command(CommandSourceStack source, String command) {
        try {
            DISPATCHER.execute(command.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }

    /** join NAME [LEVEL] [DIM X Y Z] */
    private static void join(String[] words) {
        int at = 2;
        int permission = words.length > at && words[at].matches("\\d+") ? Integer.parseInt(words[at++]) : 0;
        ServerLevel level = words.length > at ? level(words[at]) : level("overworld");
        ServerPlayer player = new ServerPlayer(words[1], permission, level);
        if (words.length > at) {
            player.m_6034_(Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]), Double.parseDouble(words[at + 3]));
        } else {
            player.m_6034_(0, 64, 0);
        }
        // A join posts no PlayerLoggedInEvent, unlike Forge, though leave posts
        // PlayerLoggedOutEvent.
        server.m_6846_().m_11314_().add(player);
        // The first name to join stays this process's client for the whole run, so only that
        // player gets LoggingIn, LoggingOut and delivered packets.
        if (clientName == null) {
            clientName = player.name();
        }
        if (clientName.equals(player.name())) {
            clientPlayer = player;
            Minecraft.m_91087_().f_91074_ = player;
            FORGE_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }
    }

    private static void leave(ServerPlayer player) {
        FORGE_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11314_().remove(player);
        if (player == clientPlayer) {
            FORGE_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            clientPlayer = null;
            Minecraft.m_91087_().f_91074_ = null;
        }
    }

    /** summon TYPE DIM X Y Z [COUNT] [item=ID] [age=TICKS] [named] [enchanted] [tame] [persistent] [leashed] [riding] */
    private static void summon(String[] words) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(words[1]));
        if (type == null) throw new IllegalArgumentException("unknown entity type " + words[1]);
        ServerLevel level = level(words[2]);
        int count = 1;
        int age = 0;
        Item item = ForgeRegistries.ITEMS.getValue(id("dirt"));
        List<String> flags = new ArrayList<>();
        for (int i = 6; i < words.length; i++) {
            if (words[i].matches("\\d+")) count = Integer.parseInt(words[i]);
            else if (words[i].startsWith("age=")) age = Integer.parseInt(words[i].substring(4));
            else if (words[i].startsWith("item=")) item = ForgeRegistries.ITEMS.getValue(id(words[i].substring(5)));
            else flags.add(words[i]);
        }
        if (item == null) throw new IllegalArgumentException("unknown item");
        for (int n = 0; n < count; n++) {
            Entity entity = type.m_20615_(level);
            entity.m_6034_(Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
            entity.f_19797_ = age;
            if (entity instanceof ItemEntity itemEntity) {
                ItemStack stack = new ItemStack(item, 1);
                if (flags.contains("named")) stack.setHoverName("Named");
                stack.setEnchanted(flags.contains("enchanted"));
                itemEntity.m_32045_(stack);
            } else if (flags.contains("named")) {
                entity.setCustomName("Named");
            }
            if (entity instanceof TamableAnimal animal) animal.m_7105_(flags.contains("tame"));
            if (entity instanceof Mob mob) {
                if (flags.contains("persistent")) mob.m_21530_();
                mob.setLeashed(flags.contains("leashed"));
            }
            if (flags.contains("riding")) {
                Entity vehicle = ForgeRegistries.ENTITY_TYPES.getValue(id("minecart")).m_20615_(level);
                vehicle.m_6034_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                level.addFreshEntity(vehicle);
                entity.m_20329_(vehicle);
            }
            level.addFreshEntity(entity);
        }
    }

    /** N server ticks, each lasting at least ms between its START and END; the client ticks along. */
    private static void tick(int count, long ms) {
        for (int i = 0; i < count; i++) {
            long end = System.nanoTime() + ms * 1_000_000L;
            FORGE_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            server.m_129785_().forEach(ServerLevel::tick);
            for (long left = end - System.nanoTime(); left > 0; left = end - System.nanoTime()) {
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            FORGE_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            // The client ticks once after each server tick on the same thread; in Forge it runs on
            // its own thread at its own rate.
            FORGE_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            FORGE_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private static ResourceLocation id(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) throw new IllegalArgumentException("malformed id " + id);
        return location;
    }

    private static ServerLevel level(String dimension) {
        ResourceLocation location = id(dimension);
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().m_135782_().equals(location)) return level;
        }
        throw new IllegalArgumentException("unknown dimension " + dimension);
    }

    private static ServerPlayer player(String name) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.name().equals(name)) return player;
        }
        throw new IllegalArgumentException("no player " + name);
    }
}
