/*
 * Copies stubs/inventory into a new temporary directory, then starts a main class as a separate
 * java process with VMWUTIL_INVENTORY_DIR pointing at that copy. Each run stores the combined
 * stdout and stderr in out and the exit code in exit, then returns this so a test can read .exit
 * or .out directly. file writes input files into the same directory, and inventory reads a host's
 * JSON back from it.
 */
package com.cytalia.serviceguard.vmfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs vmwutil (or another main class) in a child JVM, as the start script does, against a fresh
 * copy of the example inventories in stubs/inventory.
 */
final class Cli {
    static final String VCENTER = "localhost";
    static final String VC_USER = "administrator@vsphere.local";
    static final String VC_PASSWORD = "Secret-1";
    static final String ESXI = "esx11.lab.local";
    static final String VM1 = "4210a1b2-0000-4000-8000-000000000001";
    static final String VM2 = "4210a1b2-0000-4000-8000-000000000002";
    static final String VM3 = "4210a1b2-0000-4000-8000-000000000003";
    static final String DB1 = "564d11aa-0000-4000-8000-000000000011";

    /**
     * Runs change these files, so each new Cli starts from the unchanged examples.
     */
    final Path inventory;
    /**
     * Both fields hold only the last run; every call to main overwrites them.
     */
    int exit;
    String out;

    Cli() throws IOException {
        inventory = Files.createTempDirectory("inventory");
        // Files.copy on a subdirectory creates only an empty directory, so only top-level files
        // are copied with their contents.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/inventory"))) {
            for (Path file : files) {
                Files.copy(file, inventory.resolve(file.getFileName()));
            }
        }
    }

    /** vmwutil with the vCenter's user and password. */
    Cli vc(String... args) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        // The login options are appended after the caller's arguments, so every vc call targets
        // the VCENTER host.
        all.addAll(Arrays.asList("-H", VCENTER, "-u", VC_USER, "-p", VC_PASSWORD));
        return run(all.toArray(new String[0]));
    }

    Cli run(String... args) throws Exception {
        return main("com.cytalia.serviceguard.vmfs.main.vmwutil", null, args);
    }

    /** Runs in a terminal (script), typing the given lines, for the prompts that need a console. */
    Cli typing(String input, String... args) throws Exception {
        return main("com.cytalia.serviceguard.vmfs.main.vmwutil", input, args);
    }

    Cli main(String mainClass, String input, String... args) throws Exception {
        // The child uses the same java binary and classpath as the test JVM, so it loads the same
        // compiled classes.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        // For typed input, every word is wrapped in single quotes and each ' inside becomes '\''
        // (for example, it's becomes 'it'\''s'). script -qec then runs the line under a
        // pseudo-terminal and sends its typescript to /dev/null.
        if (input != null) {
            StringBuilder line = new StringBuilder();
            for (String word : command) {
                line.append(" '").append(word.replace("'", "'\\''")).append("'");
            }
            command = Arrays.asList("script", "-qec", line.toString(), "/dev/null");
        }
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("VMWUTIL_INVENTORY_DIR", inventory.toString());
        Process process = builder.start();
        if (input != null) {
            for (String typed : input.split("\n")) {
                // The 700 ms pause before each line lets the next prompt appear before its answer
                // is written.
                Thread.sleep(700);
                process.getOutputStream().write((typed + "\n").getBytes(StandardCharsets.UTF_8));
                process.getOutputStream().flush();
            }
        }
        // Closing stdin gives the child end of input, so a program that reads more lines than were
        // given does not wait forever.
        process.getOutputStream().close();
        // All output is read before waitFor, so a child that fills the pipe cannot block. \r is
        // removed because the terminal under script ends lines with CRLF.
        out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
        exit = process.waitFor();
        return this;
    }

    /** Writes an input file and gives its path. */
    String file(String... lines) throws IOException {
        // The file is created inside the inventory copy.
        Path file = Files.createTempFile(inventory, "input", ".txt");
        Files.write(file, Arrays.asList(lines));
        return file.toString();
    }

    String inventory(String host) throws IOException {
        return new String(Files.readAllBytes(inventory.resolve(host + ".json")), StandardCharsets.UTF_8);
    }
}
