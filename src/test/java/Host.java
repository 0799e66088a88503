import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

/** FIFAWC run in MicroEmulator's headless host with an empty record store; keys go through the host's event thread. */
class Host {
    static GameCanvas canvas;

    /** Starts FIFAWC; the host's "--propertiesjad demo.jad" sets the app properties of a JAD. */
    static void start(String... options) throws Exception {
        System.setProperty("java.awt.headless", "true");
        java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList("--rms", "memory", "--appclassloader", "system", "FIFAWC"));
        args.addAll(java.util.Arrays.asList(options));
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args.toArray(new String[0])));
        host.setDaemon(true);
        host.start();
        waitFor(() -> GameCanvas.mode == 2 && GameCanvas.midlet != null);
        canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
    }

    /** Starts, takes English on the language page and unlocks the cheats on the main menu. */
    static void startWithCheats() throws Exception {
        start();
        press(-5);
        waitFor(() -> page() == 0);
        keys(-3, -4, -1, -2, -3, -4, -2, -1);
        assertTrue(GameEngine.allowed);
    }

    interface Check { boolean ok() throws Exception; }

    static void waitFor(Check c) throws Exception {
        boolean ok = false;
        for (int i = 0; i < 1200 && !(ok = c.ok()); i++) Thread.sleep(50);
        assertTrue("timed out on page " + get(GameEngine.class, "currentScreen") + " mode " + GameCanvas.mode, ok);
    }

    static Object field(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int get(Class<?> owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    static int page() throws Exception {
        return get(GameEngine.class, "currentScreen");
    }

    /** Presses and releases a key once the page has finished drawing, as a user does. */
    static void press(int code) throws Exception {
        waitFor(() -> GameEngine.animationFrames <= 1 || GameCanvas.mode == 5 || GameCanvas.mode == 9);
        Display display = Display.getDisplay(GameCanvas.midlet);
        display.callSerially(() -> canvas.keyPressed(code));
        Thread.sleep(150);
        display.callSerially(() -> canvas.keyReleased(code));
        Thread.sleep(100);
    }

    static void selectRow(int row) throws Exception {
        for (int i = 0; i < 16 && get(GameEngine.class, "selectedRow") != row; i++) press(-2);
        org.junit.Assert.assertEquals(row, get(GameEngine.class, "selectedRow"));
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) press(code);
    }
}
