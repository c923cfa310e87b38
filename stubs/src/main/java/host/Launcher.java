// Part of the stand-in host: the start command; boots the host, ticks it 20 times a second and feeds it standard input.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Launcher {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    public static void main(String[] args) throws InterruptedException {
        Shown.echo = true;
        Host.boot(Path.of(args.length > 0 ? args[0] : "run"));

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // This very object (compared by reference) marks the end of input.
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(end);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (Host.running()) {
            for (String line; Host.running() && (line = lines.poll()) != null; ) {
                String typed = line == end ? "stop" : line;
                runSafely(() -> Host.input(typed));
            }
            if (!Host.running()) break;
            runSafely(Host::tick);
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
            else next = System.nanoTime();
        }
        System.out.flush();
        System.exit(0);
    }

    /** A fault in one tick or command is printed and the game goes on. */
    private static void runSafely(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
