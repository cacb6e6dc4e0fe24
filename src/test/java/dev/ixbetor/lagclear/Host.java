package dev.ixbetor.lagclear;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in host in a JVM of its own, with a game folder of its own, feeds it lines and
 * collects what it prints (the mod's log included).
 */
final class Host {

    private final Path gameDir;
    private final Process process;
    private final Writer input;
    private final StringBuffer output = new StringBuffer();
    private final Thread reader;

    /** Starts the host; config holds "common" or "client" TOML files written beforehand. */
    Host(Path gameDir, String commonToml, String clientToml) throws IOException {
        this.gameDir = gameDir;
        Files.createDirectories(gameDir.resolve("config"));
        if (commonToml != null) Files.writeString(file("common"), commonToml);
        if (clientToml != null) Files.writeString(file("client"), clientToml);
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.StandInHost")
                .directory(gameDir.toFile()).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    output.append(line).append('\n');
                }
            } catch (IOException ignored) {
                // the host has gone
            }
        });
        reader.start();
    }

    /** Runs the lines in a fresh host and returns all it printed. */
    static String run(Path gameDir, String commonToml, String... lines) throws Exception {
        return new Host(gameDir, commonToml, null).send(lines).finish();
    }

    Path file(String side) {
        return gameDir.resolve("config").resolve("yurusslagclear-" + side + ".toml");
    }

    Host send(String... lines) throws IOException {
        for (String line : lines) input.write(line + "\n");
        input.flush();
        return this;
    }

    /**
     * Edits the config file while the host runs, in one write in place (no longer text than
     * before is truncated): night-config's watcher skips a change that arrives as several events.
     */
    Host edit(String side, String from, String to) throws IOException {
        String text = Files.readString(file(side));
        String edited = text.replace(from, to);
        assertNotEquals(text, edited, from);
        try (FileChannel channel = FileChannel.open(file(side), StandardOpenOption.WRITE)) {
            channel.write(ByteBuffer.wrap(edited.getBytes(StandardCharsets.UTF_8)));
        }
        return this;
    }

    /** Sends the lines again and again until the output shows the text (the i-th time). */
    Host until(String text, int occurrence, String... lines) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000L;
        while (count(output.toString(), text) < occurrence) {
            if (System.currentTimeMillis() > deadline) fail("never printed: " + text + "\n" + output);
            send(lines);
            Thread.sleep(50L);
        }
        return this;
    }

    /** Ends the input, waits for the host to stop and returns all it printed. */
    String finish() throws Exception {
        input.close();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("host did not stop\n" + output);
        }
        reader.join();
        return output.toString();
    }

    static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) n++;
        return n;
    }
}
