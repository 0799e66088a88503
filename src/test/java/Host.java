/*
 * Starts FIFAWC in MicroEmulator's headless host on a daemon thread, and gives the tests key
 * presses, page checks and reflective access to the game's static fields and methods. Key presses
 * and state changes go through the host's event thread by callSerially, so they are serialised
 * with painting and key handling. waitFor polls until a condition holds or about a minute passes.
 * canvas is set once by start and used by every press.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

/** FIFAWC run in MicroEmulator's headless host with an empty record store; keys go through the host's event thread. */
class Host {
    static GameCanvas canvas;

    /** Starts FIFAWC; the host's "--propertiesjad demo.jad" sets the app properties of a JAD. */
    static void start(String... options) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // A memory record store starts empty on each start, and the system class loader gives the
        // game the same classes the tests reach by reflection, so the static fields read are those
        // the running game uses.
        java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList("--rms", "memory", "--appclassloader", "system", "FIFAWC"));
        args.addAll(java.util.Arrays.asList(options));
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args.toArray(new String[0])));
        // A daemon thread does not keep the JVM alive after the tests finish.
        host.setDaemon(true);
        host.start();
        // Mode 2 with the MIDlet set means the canvas is current, so it can be taken from the
        // Display.
        waitFor(() -> GameCanvas.mode == 2 && GameCanvas.midlet != null);
        canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
    }

    /** Starts, takes English on the language page and unlocks the cheats on the main menu. */
    static void startWithCheats() throws Exception {
        start();
        // -5 is FIRE; the key codes after it are left, right, up, down, left, right, down, up.
        press(-5);
        waitFor(() -> page() == 0);
        keys(-3, -4, -1, -2, -3, -4, -2, -1);
        assertTrue(GameEngine.cheatsUnlocked);
    }

    interface Check { boolean ok() throws Exception; }

    static void waitFor(Check c) throws Exception {
        boolean ok = false;
        // Up to 1200 checks 50 ms apart, about 60 s; the last result is kept, so on a timeout the
        // assertion reports the page and mode it stopped on.
        for (int i = 0; i < 1200 && !(ok = c.ok()); i++) Thread.sleep(50);
        assertTrue("timed out on page " + get(GameEngine.class, "currentScreen") + " mode " + GameCanvas.mode, ok);
    }

    static Object field(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int get(Class<?> owner, String name) throws Exception {
        // Every numeric field, byte or short included, is widened to int through Number.
        return ((Number) field(owner, name)).intValue();
    }

    static int page() throws Exception {
        return get(GameEngine.class, "currentScreen");
    }

    /** Presses and releases a key once the page has finished drawing (mode 1 loads and takes no key), as a user does. */
    static void press(int code) throws Exception {
        // && binds tighter than ||, so modes 5 and 9 take keys at once whatever the animation;
        // elsewhere the wait lasts until the page has drawn and is not loading.
        waitFor(() -> GameEngine.animationFrames <= 1 && GameCanvas.mode != 1 || GameCanvas.mode == 5 || GameCanvas.mode == 9);
        Display display = Display.getDisplay(GameCanvas.midlet);
        // Press and release are separate events 150 ms apart, so the game can see the key down
        // between them.
        display.callSerially(() -> canvas.keyPressed(code));
        Thread.sleep(150);
        display.callSerially(() -> canvas.keyReleased(code));
        Thread.sleep(100);
    }

    static void selectRow(int row) throws Exception {
        // Only DOWN is pressed, so rows above the current one are reached by the list wrapping; 16
        // presses bound the search, and the assertion fails if the row never comes.
        for (int i = 0; i < 16 && get(GameEngine.class, "selectedRow") != row; i++) press(-2);
        org.junit.Assert.assertEquals(row, get(GameEngine.class, "selectedRow"));
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) press(code);
    }

    /** From the main menu: Play, then the row of the Play page. */
    static void choosePlayRow(int row) throws Exception {
        selectRow(1);
        selectRow(0);
        press(-5);
        waitFor(() -> page() == 5);
        selectRow(row);
        press(-5);
    }

    /** From the squad page: its OK, formation, tactics, the stadium page's kick-off, and the match loads. */
    static void kickOffFromTheSquad() throws Exception {
        waitFor(() -> page() == 20);
        press(-7);
        waitFor(() -> page() == 22);
        press(-6);
        waitFor(() -> page() == 23);
        press(-6);
        kickOff();
    }

    /** The stadium page's kick-off; the match loads. */
    static void kickOff() throws Exception {
        waitFor(() -> page() == 36);
        press(-6);
        waitFor(() -> GameCanvas.mode == 5);
    }

    interface Task { void run() throws Exception; }

    /** Runs the task on the host's event thread, where the canvas paints and takes keys, and waits for it. */
    static void onDisplay(Task task) throws Exception {
        // The future carries any exception back to the caller; get waits at most 10 s and throws a
        // timeout otherwise.
        java.util.concurrent.CompletableFuture<Void> done = new java.util.concurrent.CompletableFuture<>();
        Display.getDisplay(GameCanvas.midlet).callSerially(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    static Object call(Class<?> owner, String name, Class<?>[] types, Object... args) throws Exception {
        java.lang.reflect.Method m = owner.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** The current menu page as the canvas draws it, as 176 x 220 RGB pixels. */
    static int[] render() throws Exception {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        onDisplay(() -> {
            // Setting animationFrames to 1 draws the page as finished, which also changes the
            // game's own state.
            GameEngine.animationFrames = 1;
            call(GameEngine.class, "drawPage", new Class<?>[] { javax.microedition.lcdui.Graphics.class }, image.getGraphics());
        });
        int[] rgb = new int[176 * 220];
        // getRGB writes rows of 176 ints, so pixel x, y is at y * 176 + x.
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    /** How many pixels of the rectangle have the colour. */
    static int count(int[] rgb, int x, int y, int w, int h, int color) {
        int n = 0;
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                if ((rgb[j * 176 + i] & 0xffffff) == color) n++;
        return n;
    }
}
