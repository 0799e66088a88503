/*
 * Runs FIFAWC with the demo JAD's properties and checks the play counter kept in the DEMO record
 * store. It also checks the purchase page that replaces the start once five plays are counted.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Demo mode, with the app property DEMO=on that demo.jad sets. */
public class DemoTest {
    static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static int plays() throws Exception {
        RecordStore store = RecordStore.openRecordStore("DEMO", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // The count is the first big-endian int of record 1, as DataInputStream reads it.
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(record)).readInt();
    }

    @Test
    public void playsAreCountedAndAfterFiveTheStartShowsThePurchasePage() throws Exception {
        Host.start("--propertiesjad", "demo.jad");
        Host.waitFor(() -> Host.page() == 35);
        Host.press(FIRE);
        Host.waitFor(() -> Host.page() == 1);
        Host.press(LEFT_SOFT);
        Host.waitFor(() -> Host.page() == 0);
        assertEquals(1, plays());
        // four more plays, as four more starts count them; the count stops at five
        for (int i = 0; i < 5; i++) GameCanvas.saveBestLevel();
        assertEquals(5, plays());
        // the start's last loading stage now opens the purchase page, which back does not leave
        Display.getDisplay(GameCanvas.midlet).callSerially(() -> GameEngine.loadStage(8));
        Host.waitFor(() -> Host.page() == 2);
        Host.keys(RIGHT_SOFT, DOWN);
        assertEquals(2, Host.page());
    }
}
