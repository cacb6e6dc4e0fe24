// Stand-in for the Forge API so the mod can run here: a registered config, kept in config/<modid>-<type>.toml and watched.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileWatcher;
import com.electronwill.nightconfig.core.io.ParsingException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModConfig {

    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private CommentedFileConfig data;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /**
     * Reads the file under gameDir/config (written with the defaults when missing), posts Loading,
     * then watches it: an edit is read again and posts Reloading.
     */
    public void load(Path gameDir, IEventBus modBus) {
        Path file = gameDir.resolve("config").resolve(getFileName());
        try {
            Files.createDirectories(file.getParent());
            data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
            read();
            modBus.post(new ModConfigEvent.Loading(this));
            FileWatcher.defaultInstance().addWatch(file, () -> {
                try {
                    read();
                    modBus.post(new ModConfigEvent.Reloading(this));
                } catch (ParsingException e) {
                    // Caught while the editor is still writing; its next write is read again.
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read() {
        data.load();
        // A corrected file is saved, which the watcher then reads once more, now unchanged.
        if (spec.correct(data)) {
            data.save();
        }
        spec.setConfig(data);
    }
}
