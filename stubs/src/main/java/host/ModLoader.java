// Part of the stand-in host: finds the mods named by META-INF/mods.toml, constructs them and puts their subscribers on their buses.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOG = LoggerFactory.getLogger(ModLoader.class);
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    /** Each loaded mod's id to its bus, in load order. */
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static boolean loaded;

    /** Loads every mod on the classpath once; later calls do nothing. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = classLoader();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<String> ids = modIds(toml);
                List<Class<?>> classes = new ArrayList<>();
                for (String name : classNames(toml)) {
                    try {
                        // Every class is loaded here to read its annotations, where Forge reads
                        // them from scanned bytecode, so a class that fails to link is only
                        // skipped with a warning.
                        classes.add(Class.forName(name, false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        LOG.warn("Skipping class {}: {}", name, e.toString());
                    }
                }
                for (String id : ids) loadMod(id, ids.size() == 1, classes);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the mods on the classpath", e);
        }
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(new AllModBuses()));
    }

    /** Posts a mod-bus event to every mod in turn; true when it ended up cancelled. */
    public static boolean postModBus(Event event) {
        for (IEventBus bus : MOD_BUSES.values()) bus.post(event);
        return event.isCanceled();
    }

    private static void loadMod(String id, boolean onlyMod, List<Class<?>> classes) {
        Class<?> main = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(id)) main = c;
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().equals(id) || sub.modid().isEmpty() && onlyMod)) subscribers.add(c);
        }
        if (main == null) throw new IllegalStateException("No @Mod(\"" + id + "\") class for mod " + id);
        if (MOD_BUSES.containsKey(id)) throw new IllegalStateException("Mod " + id + " found twice");

        IEventBus bus = new EventBus(id);
        MOD_BUSES.put(id, bus);
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(bus));
        try {
            main.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + id + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + id + " cannot be constructed", e);
        }
        int onBus = 0;
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
            onBus++;
        }
        LOG.info("Loaded mod {} ({}), {} of {} subscriber classes on their buses", id, main.getName(), onBus,
                subscribers.size());
    }

    /** The modId of each [[mods]] table. */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            boolean inMods = false;
            for (String line; (line = r.readLine()) != null; ) {
                String t = line.trim();
                // The file is read line by line with a pattern, not parsed as TOML as Forge does:
                // only a modId written as modId = "…" on one line within a [[mods]] table is
                // found.
                if (t.startsWith("[")) inMods = t.replace(" ", "").equals("[[mods]]");
                Matcher m = MOD_ID.matcher(line);
                if (inMods && m.find()) ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** Every class in the classpath root (directory or jar) that holds this mods.toml. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        Consumer<String> add = path -> {
            if (path.endsWith(".class") && !path.endsWith("module-info.class") && !path.endsWith("package-info.class")) {
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        };
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection conn = (JarURLConnection) toml.openConnection();
            conn.setUseCaches(false);
            try (JarFile jar = conn.getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) add.accept(e.nextElement().getName());
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile)
                        .forEach(f -> add.accept(root.relativize(f).toString().replace(java.io.File.separatorChar, '/')));
            }
        }
        return names;
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ModLoader.class.getClassLoader();
    }

    /** What FMLJavaModLoadingContext.get().getModEventBus() gives once loading is over: a post reaches every mod. */
    private static final class AllModBuses implements IEventBus {
        @Override
        public void register(Object target) {
            throw new UnsupportedOperationException("Register on a mod's own bus, while it loads");
        }

        @Override
        public <T extends Event> void addListener(Consumer<T> listener) {
            throw new UnsupportedOperationException("Add listeners on a mod's own bus, while it loads");
        }

        @Override
        public boolean post(Event event) {
            return postModBus(event);
        }
    }
}
