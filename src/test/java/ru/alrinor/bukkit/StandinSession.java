package ru.alrinor.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.Server;

import standin.Console;

/**
 * The stand-in server with the plugin found on the test classpath, in a temporary working
 * directory, driven by console lines as a server admin would type them.
 */
final class StandinSession implements AutoCloseable {
    final Path directory;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Server server;
    private final Console console;

    StandinSession(Path directory) throws Exception {
        this.directory = directory;
        server = new Server(directory.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.loadPlugin(new File(AlriNorBukkitPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        server.enablePlugins();
        console = new Console(server);
    }

    /** Runs the lines and returns what the server printed meanwhile. */
    String run(String... lines) {
        int start = output.size();
        for (String line : lines) {
            console.run(line);
        }
        byte[] bytes = output.toByteArray();
        return new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8);
    }

    Path data(String path) {
        return directory.resolve("plugins/AlriNor").resolve(path);
    }

    @Override
    public void close() {
        server.disablePlugins();
    }
}
