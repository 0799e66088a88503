import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class GameCanvas extends Canvas implements Runnable
{
  public static MIDlet midlet;
  private static boolean ready;
  private static Thread thread;
  private static byte[] keyMap;
  public static int keys;
  public static Game gameState;
  public static SoundPlayer sound;
  public static boolean busy = false;
  public static int progress;
  private static int frameTimer2;
  private static int flags2;
  private static int delayTimer;
  public static int mode;
  public static int nextMode;
  public static int lastState;
  private static int frameIndex2;
  public static byte randomIndex;
  public static int[] textIds = { 
    109, 110, 111, 113, 112, 114, 115, 117, 116, 118, 
    119 };
  private static Image[] splashImages;
  public static Image cursorImage;
  public static byte blinkCounter;
  public static Image goalImage;
  private static boolean cursorMode;
  private static int moveCount;
  private static int[] counts;
  private static byte[] dirTable = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
  private static int[] lastIndex = {10, 10};
  private static int[] cameraState;
  private static int lastX;
  private static int lastY;
  private static int facing;
  public static int[][] unitStats;
  public static int[][][] units;
  private static int side;
  private static int[] scratch;
  private static int elapsed;
  private static int replayEnd;
  private static int replayStart;
  private static byte hitCount2;
  private static int currentFrame;
  private static int clock;
  private static int elapsedMs;
  public static int tickMillis;
  private static int focus;
  private static int flip;
  public static int health;
  public static int cooldown2;
  private static boolean loaded;
  private static Image barImage;
  private static Image buttonImage;
  private static Image hudImage;
  private static Image fillImage;
  private static byte[] hudData;
  public static boolean forceRefresh;
  public static boolean barFull = false;
  private static int[] sinTable;
  public static boolean loadFailed = false;
  public static boolean looping = true;
  public static boolean languageFound = true;
  public static boolean cacheLoaded = false;
  private static boolean replayActive = false;
  private static int[][] effects = new int[32][3];
  private static int cameraOffset;
  private static boolean hidePointers = false;
  private static int offsetX2 = 0;

  private static int offsetY = 0;

  public static boolean painting;

  private static void drawMenuPanel(Graphics graphics, int x, int y)
  {
    byte width = 90;
    int height = 30;
    graphics.setClip(0, 0, 176, 220);
    graphics.setColor(16579836);
    graphics.fillRoundRect(x, y, width, height, 5, 5);
    graphics.setColor(1852420);
    graphics.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);
    
    drawPanelContent(graphics, x, y + 5 - (Game.spriteData[377] >> 1));

    int left = 0 + 2;
    int baseY = 220 - (hudData[1] + 2);
    int offset = 0;
    graphics.setClip(0, 0, 176, 220);
    drawFrame(graphics, hudImage, hudData, 0, left + offset, baseY, true);
    offset += hudData[0];
    graphics.setClip(0, 0, 176, 220);
    graphics.drawImage(buttonImage, left + offset, baseY, 20);
    offset += 24 * hudData[4];
    drawFrame(graphics, hudImage, hudData, 2, left + offset, baseY, true);

    offset += hudData[8];

    // Centre the label over the whole strip drawn above
    Game.drawText(graphics, units[(1 - (moveCount & 0x1))][lastIndex[(1 - (moveCount & 0x1))]][33], left + ((left + offset) >> 1), baseY, 17);

  }

  public static void drawIconRow(Graphics graphics)
  {
    int x = 0;
    int y = 0;
    for (int i = 0; i < 11; i++)
    {
      drawFrame(graphics, hudImage, hudData, 9, x, y, true);
      x += hudData[36];
    }
  }

  public static void drawStatusBar(Graphics graphics, int x, int y)
  {
    int base = 0;
    int start = 0;
    int fillWidth = 0;
    graphics.setClip(141, 210, 32, 8);
    int offset = start - hudData[40];
    drawFrame(graphics, hudImage, hudData, 10, x + offset, y - (hudData[41] >> 1), true);
    // Steps back over the 11 icons that drawIconRow lays out hudData[36] apart.
    offset -= hudData[36] * 11;
    graphics.setClip(0, 0, 176, 220);
    graphics.drawImage(barImage, x + offset, y - (hudData[37] >> 1), 20);
    offset -= hudData[32];
    drawFrame(graphics, hudImage, hudData, 8, x + offset, y - (hudData[33] >> 1), true);
    // Fill width in 16.16 fixed point, scaled against a maximum of 70
    if (health > 7) {
      fillWidth = (fillImage.getWidth() - 5) * ((health << 16) / 70) >> 16;
    }
    else if (cooldown2 > 7) {
      fillWidth = (fillImage.getWidth() - 5) * ((cooldown2 << 16) / 70) >> 16;
    }
    offset += 3;
    graphics.setClip(x + offset, 0, fillWidth, 220);
    graphics.drawImage(fillImage, x + offset, y, 2 | 4);

    // 32768 is one half in 16.16, so this advances half the usable fill width.
    offset += (fillImage.getWidth() - 5) * 32768 >> 16;

    offset += x;
    drawFrame(graphics, hudImage, hudData, 11, offset, y - (hudData[33] >> 1), true);
  }

  public static void drawButton(Graphics graphics, int x, int y, int anchor)
  {
    int prompt = 0;
    if (flip == 0) {
      prompt = 0;
    }
    else if ((Game.gameType == 5) && (unitStats[0][8] == unitStats[1][8])) {
      prompt = focus == 0 ? 2 : 3;
    }
    else {
      prompt = 1;
    }

      Game.drawChars(graphics, Game.promptTexts[prompt], 1, Game.promptTexts[prompt][0] & 0xFF, 88, 110, 17);

  }

  /**
   * Keeps the last 8000 ints as 4-int records in a ring; a record whose first int is -32768 marks
   * the start of a frame. If the buffer holds no marker, the first backward walk never ends.
   */
  private static void startReplay()
  {
    replayActive = true;
    int[] buffer = scratch;

    // Step back through the ring buffer to the latest frame marker
    int index = elapsed - 4;
    if (index < 0) {
      index += 8000;
    }


    // replayStart ends on the newest marker. If elapsed itself points at a marker, that is the one
    // found, since the walk starts 4 back and lands on elapsed only after a full wrap.
    while (buffer[(index + 0)] != -32768)
    {
      index -= 4;
      if (index < 0) {
        index += 8000;
      }
    }



    replayStart = index;

    // Then go back up to 120 more frame markers to find where playback begins
    index -= 4;
    if (index < 0) index += 8000;
    int frames = 0; int scanned = 0;

    // Stops after 120 markers or after wrapping all the way round to replayStart. replayEnd holds
    // the oldest marker reached, so playback runs forward from there.
    while ((frames < 120) && (index != replayStart))
    {

      if (buffer[(index + 0)] == -32768) {
        replayEnd = index;
        frames++;
      }


      scanned += 4;
      index -= 4;
      if (index < 0) {
        index += 8000;
      }
    }

    elapsed = replayEnd;

    // hitCount2 of 2 makes paint play frames without searching again; 1 asks for this search, 0
    // means normal play.
    hitCount2 = 2;
    keys = 0;
  }

  private static void playReplayFrame(Graphics graphics)
  {
    hidePointers = true;
    int index = elapsed;
    int[] buffer = scratch;
    if (buffer[(index + 0)] != -32768) {
      System.out.println("Action replay error");
    }
    int frameX = buffer[(index + 1)];
    int frameY = buffer[(index + 2)];
    index = (index + 4) % 8000;

    // Apply each record up to the next frame marker: ids below 22 are the players of both teams, 22 is the camera
    for (index = (elapsed + 4) % 8000; buffer[(index + 0)] != -32768; index = (index + 4) % 8000)
    {

      int id = buffer[(index + 0)];
      int posX = buffer[(index + 1)];
      int posY = buffer[(index + 2)];
      if (id < 22)
      {
        // Ids 0..10 are team 0 and 11..21 are team 1, e.g. id 14 is team 1, player 3.
        units[(id / 11)][(id % 11)][0] = posX;
        units[(id / 11)][(id % 11)][1] = posY;
        // The packed int holds bits 16 and up, then bits 8..15, then bits 0..7; 0x00030207 gives
        // 3, 2 and 7.
        int packed = buffer[(index + 3)];
        units[(id / 11)][(id % 11)][25] = (packed >> 16);
        units[(id / 11)][(id % 11)][17] = (packed >> 8 & 0xFF);
        units[(id / 11)][(id % 11)][8] = (packed & 0xFF);
      }
      else if (id == 22) {
        cameraState[0] = posX;
        cameraState[1] = posY;
        cameraState[2] = buffer[(index + 3)];
      }

    }



    int scale = 8;

    int unusedOffset = 0;
    int deltaX = lastX - cameraState[0] >> 15;
    int deltaY = lastY - cameraState[1] >> 15;
    // Adding 16 and masking with 0xE0 rounds the angle to a multiple of 32, giving one of 8
    // sectors, e.g. 40 becomes 56, then 32, then 1.
    facing = (atanLookup(deltaX, deltaY) + 16 & 0xE0) >> 5;

    // A single subtract keeps facing in 0..7 only while cameraOffset is between 0 and 8.
    facing += 8 - cameraOffset;
    if (facing > 7) facing -= 8;


    // The low 4 bits of cameraState[16] are a running counter; adding 16 sets a flag for steps
    // taken along y.
    if (facing > 3) {
      if (deltaX != 0)
        cameraState[16] = (cameraState[16] + (deltaX << 1) & 0xF);
      else {
        cameraState[16] = ((cameraState[16] + (deltaY << 1) & 0xF) + 16);
      }

    }
    else if (deltaX != 0)
      cameraState[16] = (cameraState[16] - (deltaX << 1) & 0xF);
    else {
      cameraState[16] = ((cameraState[16] - (deltaY << 1) & 0xF) + 16);
    }

    // Bits 2..3 of the counter pick one of 4 steps per facing.
    int step = cameraState[16] >> 2 & 0x3;

    // Treats step + facing*4 as a cell in a sheet 16 cells wide and 8 pixels a cell. Facing 5,
    // step 1 gives 21*8 = 168, so offsetX2 = 8 and offsetY = 40.
    int frameOffsetX = (step + facing * 4) * scale >> 7;
    frameOffsetX *= scale;
    step = (step + facing * 4) * scale & 0x7F;
    offsetX2 = frameOffsetX;
    offsetY = step;

    lastX = cameraState[0];
    lastY = cameraState[1];

    renderScene(graphics);

    graphics.setClip(0, 0, 176, 220);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 16);
    graphics.fillRect(0, 220 - 16, 176, 16);

    graphics.setClip(0, 0, 176, 220);
    drawBlinkCursor(graphics);
    elapsed = index;
    // Reaching the newest marker or pressing a key in 0x30 ends the replay and resumes play.
    if ((elapsed == replayStart) || ((keys & 0x30) != 0))
    {
      hitCount2 = 0;
      elapsed = replayStart;
      keys = 0;
    }
  }

  public static void drawBlinkCursor(Graphics graphics)
  {
    if ((blinkCounter++ & 0xF) > 7) {
      graphics.drawImage(cursorImage, 2, 220 - 200, 20);
    }
  }

  public static void drawResultEntry(Graphics graphics, int type, int textIndex)
  {
    // Flag values map to message kinds, and any other value is used directly as the kind.
    int kind = type;
    switch (type) {
    case 131072:
      kind = 3;
      break;
    case 262144:
      kind = 4;
      break;
    case 64:
      kind = 5;
      break;
    case 128:
      kind = 6;
      break;
    case 256:
      kind = 7;
      break;
    case 512:
      kind = 8;
      break;
    case 16384:
      kind = 0;
      break;
    case 32768:
      kind = 1;
      break;
    case 65536:
      kind = 2;
    }


    int lineHeight = Game.spriteData[377] + 2;
    int textY = 110 - lineHeight;

    // Kinds 7 and 8 get a box 51 high and 38 wide, yellow for 7 and red for 8.
    if (kind > 6) {
      int boxHeight = 51;
      int boxWidth = boxHeight * 3 >> 2;
      int color = 16711680;
      if (kind == 7) color = 16776960;
      graphics.setColor(color);
      graphics.setClip(0, 0, 176, 220);
      graphics.fillRoundRect(176 - boxWidth >> 1, textY - boxHeight - 2, boxWidth, boxHeight, 4, 4);
    }

    if (kind >= 5) {
      // Find the length of the zero-terminated name
      int length = 0;
      while (Game.nameTexts[textIndex][(length++)] != 0) {
      }
      // length counts the terminator, hence length - 1.
      Game.drawChars(graphics, Game.nameTexts[textIndex], 0, length - 1, 88, textY + lineHeight, 17);
    }
    else
    {
      textY += lineHeight;
    }
    // Kind 5 shows goalImage in place of a message text.
    if (kind == 5) {
      graphics.setClip(0, 0, 176, 220);

      graphics.drawImage(goalImage, 88, 0 + 90, 3);
    }
    else {
      Game.drawChars(graphics, Game.messageTexts[kind], 1, Game.messageTexts[kind][0] & 0xFF, 88, textY, 17);
    }
  }

  private static void initUnits(int[][] team, int[] formation)
  {
    int teamSide = formation[0];
    for (int i = 0; i < 11; i++) {
      if (i != 0)
      {
        // These are whole numbers shifted left by 16: 24 and 80 for outfield players, 16 or 48 and
        // 158 for player 0.
        counts[0] = 1572864;
        counts[1] = (5 * 1048576);
        performAction(team[i], formation, counts[0], counts[1], 4);
      }
      else
      {
        // Player 0's x depends on whether this team's side from formation[0] matches side.
        if (teamSide == side) {
          counts[0] = 1048576;
        }
        else {
          counts[0] = 3145728;
        }
        counts[1] = 10354688;
        setPosition(team[i], counts[0], counts[1]);
        performAction(team[i], formation, counts[0], counts[1], 3);
        team[i][24] = -1;
        team[i][18] = 0;
      }
    }
  }

  public void hideNotify() {
    forceRefresh = true;
    painting = false;
    // busy makes the run loop leave match play on the next pass.
    busy = true;
    SoundPlayer.stopAll();
  }

  public void showNotify() {
    forceRefresh = true;
    painting = false;
    if (mode == 5) {
      // Rebases elapsedMs so time counted from clock carries on after a pause; clock 100 at 40 ms
      // per tick puts it 4000 ms before now.
      elapsedMs = ((int)System.currentTimeMillis() - clock * tickMillis);
    }
    startThread();
    keys = 0;
    busy = true;
    if (gameState != null) {
      Game.redrawFrames = 10;
    }
    if ((mode == 2) && (lastState != 3))
      SoundPlayer.play(0, true);
  }

  public void keyRepeated(int keyCode)
  {
  }

  public void keyReleased(int keyCode) {
    // Any release clears every key, since only one key is held at a time.
    keys = 0;
  }

  public void keyPressed(int keyCode) {
    // Keys 1, 3, 7, 9, # and * only count during match play
    if (((keyCode != 49) && (keyCode != 51) && (keyCode != 55) && (keyCode != 57) && (keyCode != 35) && (keyCode != 42)) || (mode == 5) || (mode == 9))
      keys = (keyMap[(keyCode & 0xFF)] & 0xFF);
  }

  public void run()
  {
    try {
      while (thread != null)
        try {
          try {
            Thread.yield();
          }
          catch (Exception exception)
          {
            System.out.println("caught exception in run " + exception);
          }

          // In match play, a pause request or losing the display moves to the result screen, which
          // then goes to mode 3.
          if (((mode == 5) || (mode == 9)) && ((busy) || (!isShown())))
          {
            busy = false;
            nextMode = 3;
            lastState = 5;
            setMode(1);
          }
          int frameStart = (int)System.currentTimeMillis();

          repaint();
          serviceRepaints();

          int sleepTime = 50 - ((int)System.currentTimeMillis() - frameStart);
          if (sleepTime < 0) sleepTime = 0;
          // Mode 10 ends the thread and the application.
          if (mode == 10) {
            stopThread();
            midlet.notifyDestroyed();
          }
        }
        catch (Exception exception)
        {
          System.out.println("run exception " + exception);
        }
    }
    catch (Throwable throwable) {
      System.out.println("caught exception at line 11148   ");
    }
  }




  public void paint(Graphics graphics)
  {
    boolean skip = false;

    // Guards against paint running again while a frame is still being drawn.
    if (painting) {
      return;
    }
    painting = true;
    if ((!ready) || (skip)) {
      painting = false;
      return;
    }
    switch (mode) {
    case 0:
      drawSplash(graphics);
      break;
    case 1:
      updateResultScreen(graphics);
      break;
    case 2:
    case 3:
    case 6:
      Game.updateMenu(graphics, keys);
      keys = 0;
      break;
    case 4:
      updateTransition(graphics);
      break;
    case 5:
    case 9:
      hidePointers = false;

      // Key bit 0x40 requests a pause, and the run loop handles it.
      if ((keys & 0x40) != 0) {
        busy = true;
      }
      else
      {
        if (hitCount2 != 0)
        {
          if (hitCount2 == 1)
          {
            startReplay();

          }
          playReplayFrame(graphics);
        }
        else
        {
          tick();

          paintGame(graphics);

        }
      }
    }

    painting = false;
  }

  private static void drawMessageBar(Graphics graphics) {
    // With a popup shown, the pending delay does not stop the rest of the bar from drawing.
    if (Game.activePopup != null) {
      Game.redrawFrames = 30;
      Game.drawPopup(graphics, 0);
    }
    else if (delayTimer > 0) {
      return;
    }
    try {
      if ((Game.spriteData != null) && (Game.loadedImages != null) && (Game.loadedImages[1] != null)) {
        Game.layoutMode = 1;
        graphics.setClip(11, 110, 154, 110);
        if (!looping)
        {
          // Text is stored as a 16-bit little-endian length followed by the encoded characters
          int offset = Game.textOffset(textIds[randomIndex], 0);
          int length = Game.textData[(offset + 0)] & 0xFF;
          length = (length | (Game.textData[(offset + 1)] & 0xFF) << 8);
          Font font = Game.fonts[0];
          Game.decodeText(font, Game.textData, offset + 2, length);
          String text = new String(Game.textBuffer, 0, length);
          Game.drawWrappedText(graphics, text, graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight(), true, 17, 146);
        }
        else
        {
          Game.drawTextBlock(graphics, 92, 88, 110, 17);
        }

        int softkeyOffset = Game.textOffset(92, 0);
        Game.drawSoftkey(graphics, softkeyOffset, 174, 34, 24);
      }
    }
    catch (Exception exception) {
      System.out.println("caught exception at line 11618   " + exception);
    }

    graphics.setClip(0 + 0, 0 + 0, 176, 220);
    int barY = 195 + 0;
    // progress runs 0..8 in 16.16, e.g. progress 4 gives 50 of 100 pixels; barFull forces the full
    // width.
    int fillWidth = 100 * (progress << 16) / 8 >> 16;

    int barX = 38;

    graphics.setColor(0);
    graphics.fillRoundRect(barX - 1, barY, 100 + 2, 22, 5, 5);
    graphics.setColor(1122867);
    graphics.fillRoundRect(barX - 1 + 2, barY + 2, 100 - 2, 18, 5, 5);
    graphics.setColor(12812040);
    if (barFull) fillWidth = 100;
    graphics.fillRoundRect(barX + 1, barY + 2, fillWidth - 2, 18, 5, 5);
  }

  private static void updateTransition(Graphics graphics) {
    if (progress == 0) barFull = false;
    delayTimer -= 1;
    if (delayTimer < 0) {
      if ((lastState == 3) || (lastState == 6)) {
        // Loading starts by freeing resources once, at progress 0. loadMatchStep returns true when
        // the last step is done.
        if (progress == 0) Game.freeResources();

        if (loadMatchStep(false, progress)) {
          // Entry from states 3 or 6 starts the match, in mode 9 when cursorMode is set, otherwise
          // in mode 5.
          if (cursorMode) nextMode = 9;
          else nextMode = 5;
          setMode(nextMode);
        }
      }
      else {
        if (progress == 0) Game.freeResources();

        if (loadMatchStep(true, progress))
          setMode(nextMode);
      }
    }
    drawMessageBar(graphics); }

  private static void updateResultScreen(Graphics graphics) {
    drawMessageBar(graphics);
    delayTimer -= 1;
    // delayTimer counts frames before loading begins.
    if (delayTimer < 0) {
      prepareLoad((nextMode != 3) && (nextMode != 8));

      if (Game.loadStep(progress)) {
        if (lastState == 7) {
          Game.finishLoading();
        }
        System.gc();
        setMode(nextMode);
      }
    }
  }

  private static void drawSplash(Graphics graphics) {
    int y = 110;

    int elapsedTime = (int)System.currentTimeMillis() - frameTimer2;
    try {
      graphics.setGrayScale(255);
      graphics.fillRect(0, 0, 176, 220);

      if (flags2 == 2) {
        y -= 0;
      }
      if (flags2 == 2) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);

        graphics.drawImage(splashImages[flags2], 0 + 88, 110, 2 | 0x1);
      }
      else
      {
        graphics.drawImage(splashImages[flags2], 0 + 88, y, 2 | 0x1);
      }
    }
    catch (Exception exception) {
      System.out.println("caught exception at line 12013   " + exception);
      // A failure once past the last splash resets loading and falls back to the stage-2 state.
      if (flags2 >= 3) {
        Game.freeResources();
        progress = 0;
        flags2 = 2;
      }
    }

    // Each splash screen stays for two seconds
    if (elapsedTime > 2000) {
      frameTimer2 = ((int)System.currentTimeMillis());
      flags2 += 1;

      if (flags2 == 2) {
        if (!cacheLoaded) {
          System.gc();
          initRenderer(-1);
          cacheLoaded = true;
          System.gc();
        }
        // Restarts the timer so the time spent building the cache does not shorten this screen.
        frameTimer2 = ((int)System.currentTimeMillis());
      }
      if (flags2 == 3) {
        for (int i = 0; i < 5; i++) {
          splashImages[i] = null;
        }
        splashImages = null;
        System.gc();
        busy = false;

        Game.language = Game.findLanguage(midlet.getAppProperty("UNITYFORCELANGUAGE"));

        // An unrecognised language falls back to 0 and is flagged.
        if (Game.language < 0) {
          loadFailed = true;
          Game.language = 0;
          languageFound = false;

        }

          nextMode = 2;
          setMode(1);

      }
    }
  }
}
