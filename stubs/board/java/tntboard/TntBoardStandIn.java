// Stand-in for the TNT board (a device that is not available here): one SSH server on
// 127.0.0.1:62628 that serves the SFTP subsystem and exec commands from its own sandbox folder.
// SFTP's "/" is the sandbox, which holds 5rftp/FTP/. Each command runs with /bin/sh inside the
// sandbox: a leading "sudo " is dropped and /etc/ maps to the sandbox's etc/, whose scripts are the
// stand-in scripts in stubs/board/etc. It offers the SHA-1 key exchange and ssh-rsa host key that
// the Ganymed client speaks. It runs in a process of its own, as a device would (start() spawns it).
// It cannot hold the real board's private host key, so a run against it
// sets JSch's StrictHostKeyChecking to "no" in the run's own code.
package tntboard;

import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KeyExchangeFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public final class TntBoardStandIn implements AutoCloseable {

    public static final int PORT = 62628;
    private static final String USER = "5rftp";
    /** The passwords the plug-in sends: FTPManager's for SFTP, TNTPluginConstants' for SSH. */
    private static final List<String> PASSWORDS = Arrays.asList("SFTP_PASSWORD", "YOUR_TNT_PASSWORD");

    private final Process process;
    private final Path sandbox;

    private TntBoardStandIn(Process process, Path sandbox) {
        this.process = process;
        this.sandbox = sandbox;
    }

    /** The board's folder: 5rftp/FTP/ for files, etc/ for its settings and scripts. */
    public Path getSandbox() {
        return sandbox;
    }

    /** Starts the board in its own process and returns once it listens. */
    public static TntBoardStandIn start(Path sandbox) throws IOException {
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dorg.apache.sshd.security.registrars=none", "-cp", System.getProperty("java.class.path"),
                TntBoardStandIn.class.getName(), sandbox.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            process.destroy();
            throw new IOException("TNT board stand-in did not start");
        }
        return new TntBoardStandIn(process, sandbox);
    }

    @Override
    public void close() throws IOException {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The board's process: serves until its standard input closes. */
    public static void main(String[] args) throws Exception {
        Path sandbox = Paths.get(args[0]);
        Path boardEtc = Paths.get("stubs/board/etc").toAbsolutePath();
        copyTree(boardEtc, sandbox.resolve("etc"));
        copyTree(boardEtc, sandbox.resolve("factory"));
        Files.createDirectories(sandbox.resolve("5rftp/FTP"));

        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(PORT);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(sandbox.resolve("hostkey.ser"));
        keys.setAlgorithm("RSA");
        keys.setKeySize(2048);
        server.setKeyPairProvider(keys);
        List<KeyExchangeFactory> kex = new ArrayList<>(server.getKeyExchangeFactories());
        kex.add(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg14));
        kex.add(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1));
        server.setKeyExchangeFactories(kex);
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORDS.contains(password));
        server.setFileSystemFactory(new VirtualFileSystemFactory(sandbox));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setCommandFactory((channel, command) -> new BoardCommand(sandbox, command));
        server.start();
        System.out.println("ready");
        System.out.flush();
        while (System.in.read() != -1) {
            // serve until the test run that started the board goes away
        }
        server.stop(true);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                    target.toFile().setExecutable(path.toString().endsWith(".sh"));
                }
            }
        }
    }

    /** One exec command, run by /bin/sh inside the sandbox. */
    private static final class BoardCommand implements Command {
        private final Path sandbox;
        private final String command;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback callback;
        private Process process;

        BoardCommand(Path sandbox, String command) {
            this.sandbox = sandbox;
            this.command = command.replaceFirst("^sudo ", "")
                    .replaceAll("(^|\\s)/etc/", "$1" + sandbox.resolve("etc") + "/");
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            process = new ProcessBuilder("/bin/sh", "-c", command).directory(sandbox.toFile())
                    .redirectInput(new File("/dev/null")).start();
            Thread thread = new Thread(() -> {
                int status = 1;
                try {
                    Thread errors = new Thread(() -> copy(process.getErrorStream(), err));
                    errors.start();
                    copy(process.getInputStream(), out);
                    errors.join();
                    status = process.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                callback.onExit(status);
            });
            thread.start();
        }

        private static void copy(InputStream from, OutputStream to) {
            try {
                from.transferTo(to);
                to.flush();
            } catch (IOException ignored) {
                // the channel went away; the exit status still goes out
            }
        }

        @Override
        public void destroy(ChannelSession channel) {
            if (process != null) process.destroy();
        }
    }
}
