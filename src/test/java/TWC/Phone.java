package TWC;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host inside the test JVM and
 * works it through the display, as keys and soft-key commands.
 */
public final class Phone {
    private Phone() {
    }

    /** Starts the replacement weather server (stubs/) with feed overrides such as "lrs.mode=alert". */
    public static void startServer(String... overrides) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        for (String o : overrides) {
            cmd.add("-D" + o);
        }
        cmd.add("stubs/WeatherServer.java");
        server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream()));
        for (String line = out.readLine(); !line.contains("ready"); line = out.readLine()) {
            System.out.println(line);
        }
        new Thread(() -> out.lines().forEach(line -> {
            System.out.println(line);
            if (line.startsWith("POST ")) {
                requests.add(line);
            }
        })).start();
    }

    private static Process server;

    /** Stops the server, so that it can be started again with other overrides. */
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** The requests the server has answered, as it logs them: "POST host/path {parameters}". */
    public static final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Waits for a request to a path containing this text, and returns its log line. */
    public static String request(String path) throws Exception {
        waitFor(() -> requests.stream().anyMatch(r -> r.contains(path)));
        return requests.stream().filter(r -> r.contains(path)).reduce((a, b) -> b).get();
    }

    public static void start() throws Exception {
        start("target/twc.jad");
    }

    /** Starts the MIDlet with the properties of this JAD. */
    public static void start(String jad) throws Exception {
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> hostMessages.add(text));
        Headless.main(new String[] {"--device", "device/phone-240x320.xml", "--appclassloader", "system",
                "--rms", "memory", "TWC.Application", "--propertiesjad", jad});
        waitFor(() -> Application.canvas != null && Application.currentPage != null);
    }

    /** What the emulator told its user, such as the URLs the MIDlet asked the phone to open. */
    public static final java.util.List<String> hostMessages = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Waits for the MIDlet to ask the phone to open a URL, and returns it. */
    public static String platformRequest() throws Exception {
        String prefix = "MIDlet requests that the device handle the following URL: ";
        waitFor(() -> hostMessages.stream().anyMatch(m -> m.startsWith(prefix)));
        return hostMessages.stream().filter(m -> m.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    /**
     * Starts the MIDlet from a JAD, with its jar in a class loader of its own, as the phone does;
     * again, when it runs already. The record stores stay, so this is a restart of the phone's app.
     */
    public static void startFromJad(String jad) throws Exception {
        if (MIDletBridge.getMicroEmulator() == null) {
            org.microemu.app.ui.Message.addListener((level, title, text, e) -> hostMessages.add(text));
            Headless.main(new String[] {"--device", "device/phone-240x320.xml", "--rms", "memory", jad});
        } else {
            Object before = MIDletBridge.getCurrentMIDlet();
            org.microemu.app.Common.openMIDletUrlSafe(new java.io.File(jad).toURI().toString());
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != before);
            ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(() -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("TWC.Application") && app("currentPage") != null);
    }

    /** A static field of the app started from a JAD, e.g. app("currentPage") of TWC.Application. */
    public static Object app(String field) throws Exception {
        Class<?> c = MIDletBridge.getCurrentMIDlet().getClass();
        return c.getField(field).get(null);
    }

    /** Waits until the page of the app started from a JAD is of this class and not busy. */
    public static Object appPage(String className) throws Exception {
        waitFor(() -> app("currentPage") != null && app("currentPage").getClass().getName().equals(className)
                && Boolean.FALSE.equals(Fields.get(app("currentPage"), "locked")));
        return app("currentPage");
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                Object page = Application.currentPage;
                try {
                    page = app("currentPage");
                } catch (Exception e) {
                    // not a MIDlet of this app
                }
                throw new AssertionError("timed out; page " + page);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the shown page is of the given class and has finished loading. */
    public static <T extends BaseView> T waitForPage(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(Application.currentPage) && !Application.currentPage.isLocked());
        return type.cast(Application.currentPage);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until no page switch is pending, as a person would before the next key. */
    static void settle() throws Exception {
        java.lang.reflect.Field next = Application.class.getDeclaredField("nextPage");
        next.setAccessible(true);
        waitFor(() -> next.get(null) == null);
    }

    public static void key(int keyCode) throws Exception {
        settle();
        DisplayAccess display = display(); // a key that ends the MIDlet clears display()
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    public static void action(int gameAction) throws Exception {
        Canvas canvas = Application.canvas != null ? Application.canvas : (Canvas) display().getCurrent();
        key(canvas.getKeyCode(gameAction));
    }

    /**
     * Types text with the phone keypad: a digit is its key once (the numeric fields), a letter
     * or space is tapped on its key, and a letter on the key just used is committed first.
     */
    public static void type(String text) throws Exception {
        String[] keys = {" 0", "1@.", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        int last = -1;
        for (char c : text.toLowerCase().toCharArray()) {
            if (Character.isDigit(c)) {
                key(c);
                continue;
            }
            for (int k = 0; k < keys.length; k++) {
                int taps = keys[k].indexOf(c);
                if (taps >= 0) {
                    if (k == last) {
                        action(Canvas.RIGHT);
                    }
                    for (int i = 0; i <= taps; i++) {
                        key(Canvas.KEY_NUM0 + k);
                    }
                    last = k;
                }
            }
        }
    }

    /** Waits for an alert, dismisses it and returns its text. */
    public static String alert() throws Exception {
        waitFor(() -> display().getCurrent() instanceof javax.microedition.lcdui.Alert);
        javax.microedition.lcdui.Alert alert = (javax.microedition.lcdui.Alert) display().getCurrent();
        display().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, alert);
        waitFor(() -> !(display().getCurrent() instanceof javax.microedition.lcdui.Alert));
        return alert.getString();
    }

    /** Chooses the soft-key command with this label on the current screen. */
    public static void command(String label) throws Exception {
        settle();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable current = Application.canvas != null ? Application.canvas : display().getCurrent();
            for (Object o : current == null ? new Vector<>() : (Vector<?>) m.invoke(current)) {
                Command c = (Command) o;
                if (c.getLabel().equals(label)) {
                    display().commandAction(c, current);
                    Thread.sleep(100);
                    return;
                }
            }
        }
        throw new AssertionError("no command " + label + " on " + Application.currentPage + " shown " + display().getCurrent());
    }
}
