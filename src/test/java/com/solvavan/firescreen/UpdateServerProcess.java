/*
 * Starts the update server as a separate Java process running the source file directly with the
 * current JVM's java binary. It learns the server's address from the first output line, then
 * leaves the rest of the output to a daemon thread. Callers get the process back and must destroy
 * it; a shutdown hook covers the case where they do not.
 */
package com.solvavan.firescreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Starts stubs/UpdateServer.java on a free loopback port and points the app's update_url setting at it. */
final class UpdateServerProcess {
    private UpdateServerProcess() {
    }

    static Process start(String releases) throws IOException {
        String java = System.getProperty("java.home") + "/bin/java";
        // Port 0 lets the server pick a free port, and stderr is merged into stdout so one reader
        // sees both.
        Process server = new ProcessBuilder(java, "stubs/UpdateServer.java", "0", releases)
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        // The first line must announce the address. A missing line or any other text fails the
        // start.
        if (first == null || !first.startsWith("UpdateServer listening on ")) {
            throw new IOException("update server did not start: " + first);
        }
        // Draining the rest of the output keeps the server from blocking on a full pipe.
        Thread drain = new Thread(() -> out.lines().forEach(line -> { }));
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // The address after the fixed prefix becomes the update URL the app reads.
        System.setProperty("firescreen.update_url", first.substring("UpdateServer listening on ".length()));
        return server;
    }
}
