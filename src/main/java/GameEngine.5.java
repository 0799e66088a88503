import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine {

  private static GameCanvas game;
  public static int fontVariant;
  public static byte[] fontData;
  public static Image backgroundImage3;
  public static Image backgroundImage2;
  public static Image[] iconImages;
  public static Image panelImage;
  public static byte[] archiveData;
  private static int[] lineLengths;
  private static byte[] digitBuffer;
  private static byte[] digitBuffer2;
  public static Font[] fonts;
  private static int[] lineHeights;
  private static int currentScreen;
  private static int scrollOffset2;
  public static int animationFrames;
  private static int[] columnOffsets;
  private static String sampleText = "xxxx";
  public static byte[] levelBytes;
  public static int langIndex;
  private static byte[] flags2;
  private static byte bitShift;
  private static boolean altState;
  private static byte[] board;
  /**
   * Indexed by hoverIndex on screen 32, so hoverIndex must be 0 to 9.
   */
  private static int[] codeOffsets = {47, 46, 45, 44, 43, 42, 41, 40, 39, 38};
  private static int fillState;
  private static int cursorZ;
  public static int mode2;
  private static int tempValue;
  public static int difficulty;
  public static int emptyMarker;
  public static int maxX;
  public static int mode;
  private static int lineIndex;
  private static byte[] keyOrder;
  public static int[] scores;
  private static byte[] lockedSlots;
  public static byte[] cellFlags;
  private static Image[] buttonImages;
  private static byte[] labelBytes;
  private static Image[] bgImages;
  private static byte[] bgBytes;
  private static String[][] labelNames;
  private static String[][] descriptions;
  private static int[] palette = {6719539, 10048768, 10048768, 10048768, 7807522, 7807522, 7807522, 2254455, 2254455,
      2254455, 5583735};
  private static int[] colorTable = {11235500, 7905457, 7905457, 7905457, 12300685, 12300685, 12300685, 10983045, 10983045,
      10983045, 8763030};
  private static Image[] images;
  private static int hoverIndex;

  /**
   * Draws one screen element chosen by kind. It returns 1 for most handled kinds, table rows,
   * score rows and kind 65; kinds 5, 33, 54, 55, 76 and unknown kinds return 0.
   */
  private static int paintScreen(Graphics graphics, int extra, int kind, int offset, int x, int y, boolean selected) {
    int result = 0;
    // While animationFrames is above 5, only kind 1 is drawn; every other kind reports 1 without
    // painting.
    if (animationFrames > 5 && kind != 1) {
      return 1;
    }
    switch (kind) {
      case 1:
        fontVariant = 1;
        if (currentScreen == 32) {
          offset = lookupValue(codeOffsets[hoverIndex], 0);
        }
        if (currentScreen == 24) {
          // 176 by 220 is the full drawing area; resetting to it lets the header draw outside the
          // caller's clip.
          graphics.setClip(0, 0, 176, 220);
          // RIGHT | TOP anchoring puts the icon's top-right corner at (174, 2).
          graphics.drawImage(iconImages[0], 174, 2, 8 | 0x10);
          graphics.setColor(0);
          // Starting at x -10 pushes the left rounded corners off screen.
          graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
          fontVariant = 1;
          drawEntryAt(graphics, offset, 5, 8, 20);
        } else if (currentScreen != 9 && currentScreen != 10 && currentScreen != 36) {
          drawEntryAt(graphics, offset, 176, 34, 24);
        }
        result = 1;
        break;
      case 2: {
        // Entries start with a 16-bit little-endian length; bytes 0x0A, 0x01 mean 10 + 256 = 266
        // text bytes from offset + 2.
        int len = archiveData[offset] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
        // digit + 48 is the ASCII digit, so with savedLevel 2 the first '9' becomes '3'. The
        // change is made in archiveData itself, so later calls find the substituted digit rather
        // than the '9'.
        byte digit = (byte) (5 - GameCanvas.savedLevel);
        if (digit != 1) {
          for (int k = 0; k < len; k++) {
            if (archiveData[offset + 2 + k] == 57) {
              archiveData[offset + 2 + k] = (byte) (digit + 48);
              break;
            }
          }
        } else {
          // When the digit would be 1, entry 139 is shown instead and nothing is rewritten.
          offset = lookupValue(139, 0);
        }
        int textLen = archiveData[offset] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
        drawWrappedText(graphics, new String(archiveData, offset + 2, textLen), 22, 110, 132, 150, true, 17, 0);
        return 1;
      }
      case 5: {
        if (!GameCanvas.smsSent) {
          int len;
          String message;
          // The property must read "yes" in any letter case; when it is absent or different, entry
          // 105's text is used.
          if (GameCanvas.midlet.getAppProperty("DEMO_SMS_PREMIUM") != null && GameCanvas.midlet.getAppProperty("DEMO_SMS_PREMIUM").toLowerCase().compareTo("yes") == 0) {
            len = archiveData[offset] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            message = new String(archiveData, offset + 2, len);
          } else {
            len = archiveData[lookupValue(105, 0)] & 0xff | (archiveData[lookupValue(105, 0) + 1] & 0xff) << 8;
            message = new String(archiveData, lookupValue(105, 0) + 2, len);
          }
          // Fill the message placeholders from the application properties
          if (message.indexOf('!') > 0) {
            String withCode = replaceChar(message, '!', GameCanvas.midlet.getAppProperty("DEMO_SMS_CODE"));
            String withNumber = replaceChar(withCode, '#', GameCanvas.midlet.getAppProperty("DEMO_SMS_NO"));
            // The '%', '^' and '&' placeholders are filled only when a '%' appears after the first
            // position; '#' is filled whenever '!' is.
            if (withNumber.indexOf('%') > 0) {
              String withCost = replaceChar(withNumber, '%', GameCanvas.midlet.getAppProperty("DEMO_SMS_COST"));
              String withCount = replaceChar(withCost, '^', GameCanvas.midlet.getAppProperty("DEMO_SMS_COUNT"));
              withNumber = replaceChar(withCount, '&', GameCanvas.midlet.getAppProperty("DEMO_SMS_EACH"));
            }
            int length = withNumber.length();
            // The expanded text is written over this entry in archiveData, whichever entry it was
            // read from, and the length prefix is updated low byte first. The entry must have room
            // for the longer text or arraycopy throws.
            System.arraycopy(withNumber.getBytes(), 0, archiveData, offset + 2, length);
            archiveData[offset + 1] = (byte) (length >> 8);
            archiveData[offset] = (byte) (length & 0xff);
          }
          // Set whether or not anything was substituted, so this block runs only while smsSent is
          // false.
          GameCanvas.smsSent = true;
          computeLayout();
        }
        graphics.setColor(4386);
        fontVariant = 0;
        graphics.setColor(0);
        // A black fill over the clip, then the panel colour inset by 2 px, leaves a 2 px black
        // border.
        graphics.fillRoundRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), 4, 4);
        graphics.setColor(4386);
        graphics.fillRoundRect(graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight() - 4, 4, 4);
        result = 0;
        break;
      }
      case 8:
        fontVariant = 0;
        drawEntryAt(graphics, lookupNested(13, 0), x, y, 17);
        result = 1;
        break;
      case 18:
        // Item height is two lines less 3 px; lineHeights[0] 16 gives 29.
        drawListItem(graphics, x, y, (lineHeights[0] << 1) - 3, buttonImages[0], labelBytes, 12, selected);
        graphics.setClip(0, 0, 176, 220);
        if (selected) {
          fontVariant = 1;
        } else {
          fontVariant = 0;
        }
        drawEntryAt(graphics, lookupNested(12, mode2 == 5 ? 0 : 1), x, y, 20);
        result = 1;
        break;
      case 19: {
        fontVariant = 1;
        int len = 2;
        int entry = 0;
        switch (mode2) {
          case 0:
          case 1:
          case 2:
          case 4:
          case 5:
            entry = lookupNested(11, mode2);
            break;
          case 3:
            entry = lookupNested(1, 5);
            break;
          default:
            break;
        }
        if (currentScreen != 25) {
          drawEntryAt(graphics, entry, 174, 34, 24);
        }
        result = 1;
        break;
      }
      case 20: {
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        graphics.setColor(0);
        graphics.fillRoundRect(clipX, graphics.getClipY(), clipWidth, graphics.getClipHeight(), 5, 5);
        graphics.setColor(4386);
        graphics.fillRoundRect(clipX + 2, graphics.getClipY() + 2, clipWidth - 4, graphics.getClipHeight() - 4, 5, 5);
        fontVariant = 2;
        byte icon;
        if (mode2 == 5) {
          // bitShift values other than 3 index table 1 directly; 3 maps to 7 or 6 by altState, and
          // modes other than 5 use 5.
          if (bitShift != 3) {
            icon = bitShift;
          } else if (altState) {
            icon = 7;
          } else {
            icon = 6;
          }
        } else {
          icon = 5;
        }
        drawEntryAt(graphics, lookupNested(1, icon), 88, y + 5, 17);
        for (int row = 0; row < 3; row++) {
          int n = 0;
          fontVariant = 1;
          if (row == 0) {
            byte[] text = toBytes(labelNames[langIndex][maxX]);
            // The count stops one past the first zero byte, or at 16. A label shorter than 16
            // bytes must contain a zero, since this loop has no length check.
            while (n < 16 && text[n++] != 0) { }
            drawText(graphics, text, 0, n, 88, y + 5 + (row + 2) * lineHeights[0], 17);
          } else if (row == 2) {
            byte[] text = toBytes(labelNames[langIndex][mode]);
            while (n < 16 && text[n++] != 0) { }
            drawText(graphics, text, 0, n, 88, y + 5 + (row + 2) * lineHeights[0], 17);
          } else {
            fontVariant = 0;
            drawEntry(graphics, 68, 88, y + 5 + (row + 2) * lineHeights[0], 17);
          }
        }
        result = 1;
        break;
      }
      case 21:
      case 22: {
        int n = 0;
        byte[] text = null;
        fontVariant = 0;
        drawListItem(graphics, x, y, (lineHeights[0] << 1) - 3, (Image) null, (byte[]) null, 0, selected);
        if (kind == 21) {
          text = toBytes(labelNames[0][permutationTables[difficulty][lineLengths[0]]]);
        } else {
          text = toBytes(labelNames[0][permutationTables[difficulty][lineLengths[1]]]);
        }
        while (n < 16 && n < text.length && text[n++] != 0) { }
        int pad = 4;
        if (selected) {
          fontVariant = 1;
        } else {
          fontVariant = 0;
        }
        drawText(graphics, text, 0, n, x + 2, y + 1, 20);
        int textWidth = measureWidth(text, 0, n);
        int baseX = x;
        if (selected) {
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(16777215);
          // Places the stripes three quarters of fontData[377] down; 16 gives 12.
          drawStripes(graphics, baseX - 3, y + (fontData[377] * 3 >> 2), 7, -1);
          drawStripes(graphics, baseX + textWidth, y + (fontData[377] * 3 >> 2), 7, 1);
        }
        // images[0] is a strip of 15 px frames. Clipping to 15 px at y + 2 and shifting up by
        // rowShift * 15 shows one frame; rowShift 3 draws the strip 45 px higher.
        if (images[0] != null) {
          // Modes 5 and 3 show the lineLengths[0] frame on both rows, and modes 4 and 2 give each
          // row its own index. Other modes draw no frame.
          if (mode2 != 5 && mode2 != 3) {
            if (mode2 == 4 || mode2 == 2) {
              if (kind == 21) {
                byte rowShift = permutationTables[difficulty][lineLengths[0]];
                graphics.setClip(0, y + 2, 176, 15);
                graphics.drawImage(images[0], x - 18 - 15 - 1, y + 2 - rowShift * 15, 20);
              }
              if (kind == 22) {
                byte rowShift = permutationTables[difficulty][lineLengths[1]];
                graphics.setClip(0, y + 2, 176, 15);
                graphics.drawImage(images[0], x - 18 - 15 - 1, y + 2 - rowShift * 15, 20);
              }
            }
          } else {
            byte rowShift = permutationTables[difficulty][lineLengths[0]];
            graphics.setClip(0, y + 2, 176, 15);
            graphics.drawImage(images[0], x - 18 - 15 - 1, y + 2 - rowShift * 15, 20);
          }
        }
        result = 1;
        break;
      }
      case 23:
      case 24: {
        byte[] text;
        if (kind == 23) {
          text = toBytes(labelNames[langIndex][maxX]);
        } else {
          text = toBytes(labelNames[langIndex][mode]);
        }
        int pos = 0;
        fontVariant = 0;
        graphics.setClip(0, 0, 176, 220);
        int imageIndex;
        // Outside the mode 4 case, lineLengths[0] 0 gives kind 23 image 1 and kind 24 image 0, and
        // 1 gives the reverse.
        if (mode2 == 4 && lineLengths[0] == 2) {
          if (kind == 23) {
            imageIndex = 1;
          } else {
            imageIndex = 1;
          }
        } else if (kind == 23) {
          imageIndex = 1 - lineLengths[0];
        } else {
          imageIndex = lineLengths[0];
        }
        // Drawn selected when lineLengths[0] is 2, or is 0 for kind 23, or is 1 for kind 24.
        if (lineLengths[0] != 2 && (kind != 23 || lineLengths[0] != 0) && (kind != 24 || lineLengths[0] != 1)) {
          drawListItem(graphics, x, y, (lineHeights[0] << 1) - 3, bgImages[imageIndex], bgBytes, imageIndex, false);
          fontVariant = 0;
        } else {
          drawListItem(graphics, x, y, (lineHeights[0] << 1) - 3, bgImages[imageIndex], bgBytes, imageIndex, true);
          fontVariant = 1;
        }
        int n = 0;
        while (n < text.length && n < 16 && text[n++] != 0) { }
        drawText(graphics, text, 0, n, x, y + 2 - (fontData[377] * 3 >> 3), 20);
        graphics.setClip(0, 0, 176, 220);
        result = 1;
        break;
      }
      case 26:
        graphics.setClip(0, 0, 176, 220);
        if (flags2[32] == emptyMarker) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 176, 220);
          graphics.drawImage(backgroundImage2, 88, 110, 2 | 1);
        } else {
          graphics.setClip(0, 0, 176, 220);
          graphics.drawImage(iconImages[5], 88, 33, 0x10 | 1);
          graphics.drawImage(iconImages[0], 174, 2, 8 | 0x10);
          graphics.setColor(0);
          graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
          fontVariant = 1;
          drawEntry(graphics, 121, 5, 9, 20);
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(0);
          graphics.fillRoundRect(22, 94, 132, 20, 5, 5);
          if (flags2[33] == emptyMarker) {
            drawEntryAt(graphics, lookupNested(17, 1), 88, 94 + lineHeights[0] / 2 - 0, 17);
          } else {
            drawEntryAt(graphics, lookupNested(17, 2), 88, 94 + lineHeights[0] / 2 - 0, 17);
          }
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(0);
          graphics.fillRoundRect(29, 119, 117, 20, 5, 5);
          byte[] text = toBytes(labelNames[langIndex][emptyMarker]);
          fontVariant = 2;
          int last;
          // Trims trailing zero bytes; the label needs at least one non-zero byte or the index
          // runs below 0.
          for (last = text.length - 1; text[last] == 0; last--) {
          }
          drawText(graphics, text, 0, last + 1, 88, 119 + lineHeights[0] / 2 - 0, 17);
          fontVariant = 0;
          graphics.setClip(0, 0, 176, 220);
          graphics.setColor(0);
          graphics.fillRoundRect(29, 220 - lineHeights[0] - 20, 117, 20, 5, 5);
          drawEntry(graphics, 122, 88, 220 - lineHeights[0] - 20 + lineHeights[0] / 2 - 0, 17);
        }
        result = 1;
        break;
      case 27: {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(7220);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(iconImages[0], 174, 2, 8 | 0x10);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
        fontVariant = 1;
        drawEntry(graphics, 60, 5, 9, 20);
        graphics.setClip(0, 0, 176, 220);
        // Everything after the header moves down 22 px. The translate at the end must stay paired
        // with this one, because the Graphics belongs to the caller.
        graphics.translate(0, 22);
        graphics.drawImage(iconImages[5], 88, 33, 0x10 | 1);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 94, 117, 20, 5, 5);
        drawEntryAt(graphics, lookupNested(17, 0), 88, 94 + lineHeights[0] / 2 - 0, 17);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 119, 117, 20, 5, 5);
        byte[] text = toBytes(labelNames[langIndex][emptyMarker]);
        fontVariant = 2;
        int last;
        for (last = text.length - 1; text[last] == 0; last--) {
        }
        drawText(graphics, text, 0, last + 1, 88, 119 + lineHeights[0] / 2 - 0, 17);
        graphics.translate(0, -22);
        result = 1;
        break;
      }
      case 29: {
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(iconImages[5], 88, 33, 0x10 | 1);
        graphics.drawImage(iconImages[0], 174, 2, 8 | 0x10);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, 8, 149, 20, 5, 5);
        fontVariant = 1;
        drawEntry(graphics, 121, 5, 9, 20);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 94, 117, 20, 5, 5);
        drawEntry(graphics, 61, 88, 94 + lineHeights[0] / 2 - 0, 17);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 119, 117, 20, 5, 5);
        byte[] text = toBytes(labelNames[langIndex][emptyMarker]);
        fontVariant = 2;
        int last;
        for (last = text.length - 1; text[last] == 0; last--) {
        }
        drawText(graphics, text, 0, last + 1, 88, 119 + lineHeights[0] / 2 - 0, 17);
        fontVariant = 0;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(29, 220 - lineHeights[0] - 20, 117, 20, 5, 5);
        drawEntry(graphics, 122, 88, 220 - lineHeights[0] - 20 + lineHeights[0] / 2 - 0, 17);
        result = 1;
        break;
      }
      case 32:
        fontVariant = 2;
        switch (mode2) {
          case 3:
            drawLeagueTable(graphics, x, y);
            break;
          case 5:
            drawKnockoutBracket(graphics, x, y);
            break;
          default:
            break;
        }
        result = 1;
        break;
      case 33:
        drawFixtures(graphics);
        break;
      case 34: {
        int clipHeight = graphics.getClipHeight();
        fontVariant = 0;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, clipHeight);
        graphics.setColor(4386);
        graphics.fillRect(0, 0, 176, clipHeight - 1);
        // Headers scroll left by scrollOffset2, and drawing stops once a column would start past
        // 176 px. The first column is then repainted unscrolled on top, so it stays pinned.
        int px = -scrollOffset2;
        for (int idx = 0; idx < 9; idx++) {
          int h;
          if (idx > 1) {
            h = 24;
          } else {
            h = 20;
          }
          drawEntryAt(graphics, lookupNested(8, idx), px + 1, y, h);
          px = -scrollOffset2 + columnOffsets[idx];
          if (px > 176) {
            break;
          }
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, columnOffsets[0] - 1, clipHeight);
        graphics.setColor(4386);
        graphics.fillRect(0, 0, columnOffsets[0] - 3, clipHeight - 1);
        drawEntryAt(graphics, lookupNested(8, 0), 1, y, 20);
        result = 1;
        break;
      }
      case 50:
      case 52: {
        fontVariant = 0;
        int statIndex, imageIdx = 0;
        if (kind == 50) {
          statIndex = 2;
          imageIdx = 10;
        } else {
          statIndex = 3;
          imageIdx = 11;
        }
        x += lineHeights[0];
        graphics.setClip(0, 0, 176, 220);
        drawListItem(graphics, x, y, (lineHeights[0] << 1) - 3, buttonImages[1], labelBytes, imageIdx, true);
        fontVariant = 1;
        drawEntryAt(graphics, lookupNested(statIndex, lineLengths[0]), x, y, 20);
        int numWidth = measureEntry(fonts[2], lookupNested(statIndex, lineLengths[0])) + fonts[0].stringWidth("x");
        int centerX = 176 >> 1;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(16777215);
        drawStripes(graphics, x - 5, y + (fontData[377] * 3 >> 2), 7, -1);
        drawStripes(graphics, x + numWidth + 1, y + (fontData[377] * 3 >> 2), 7, 1);
        result = 1;
        break;
      }
      case 51:
      case 53: {
        GameCanvas.placeCursor(fillState);
        GameCanvas.fillForm(fillState, digitBuffer2);
        // Kind 53 takes the formation from lineLengths[0], kind 51 from cursorZ.
        int variant = kind == 53 ? lineLengths[0] : cursorZ;
        int baseX = 132;
        baseX -= 29;
        int width = iconImages[1].getWidth();
        graphics.drawImage(iconImages[1], baseX, y, 17);
        x = baseX - width / 2;
        // Plot the eleven player markers of the chosen formation
        for (int k = 0; k < 11; k++) {
          // unitStats holds 16.16 fixed-point coordinates, so >> 16 keeps the integer part
          // (0x00300000 gives 48). y is flipped against 160.
          int yPos = 160 - (GameCanvas.unitStats[2][9 + k * 2 + 1] >> 16);
          int xVal = GameCanvas.unitStats[2][9 + k * 2 + 0] >> 16;
          // Marker 0 is never shifted; variants 0 to 2 move the others by -12, 0 or +12 px.
          if (k != 0) {
            if (variant < 3) {
              yPos += (variant - 1) * 12;
            } else if (variant == 3) {
              // Variant 3 moves down only markers whose colour index is 9 or more.
              if (digitBuffer2[k] >= 9) {
                yPos += 12;
              }
            } else if (variant == 4) {
              // Spreads x about 48 by 19/16, so xVal 80 becomes ((32 * 19) >> 4) + 48 = 86.
              // Variant 5 narrows by 3/4 instead, giving 72.
              xVal = ((xVal - 48) * 19 >> 4) + 48;
            } else if (variant == 5) {
              xVal = ((xVal - 48) * 3 >> 2) + 48;
            }
          }
          // Scales by 280/256 vertically and 170/256 horizontally; yPos 100 gives 109 and xVal 86
          // gives 57.
          int rowY = yPos * 280 >> 8;
          int colX = xVal * 170 >> 8;
          graphics.setColor(0);
          // The black square one pixel down and right is a shadow; the coloured square drawn next
          // covers all but its edge.
          graphics.fillRect(x + colX + 1 + 3, y + rowY + 1, 6, 6);
          // palette has 11 entries, so each digitBuffer2 value must be 0 to 10.
          graphics.setColor(palette[digitBuffer2[k]]);
          graphics.fillRect(x + colX + 3, y + rowY, 6, 6);
        }
        result = 1;
        break;
      }
      case 54: {
        fontVariant = 2;
        int halfW = fonts[2].stringWidth(sampleText) >> 1;
        int altIndex;
        // When emptyMarker equals maxX the right-hand text comes from mode, otherwise from maxX;
        // emptyMarker's own text goes left of centre.
        if (emptyMarker == maxX) {
          altIndex = mode;
        } else {
          altIndex = maxX;
        }
        byte[] text = toBytes(descriptions[langIndex][emptyMarker]);
        // For fontData[377] = 16 this is (48 >> 1) * 3 = 72, less half a line height.
        int baseY = (fontData[377] * 3 >> 1) * 3 - (lineHeights[0] >> 1);
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, baseY, 88, lineHeights[0], 5, 5);
        graphics.fillRoundRect(98, baseY, 88, lineHeights[0], 5, 5);
        y = baseY - (lineHeights[0] >> 2);
        fontVariant = 0;
        drawText(graphics, text, 0, text.length, x - halfW, y, 24);
        text = null;
        byte[] text2 = toBytes(descriptions[langIndex][altIndex]);
        drawText(graphics, text2, 0, text2.length, x + halfW, y, 20);
        break;
      }
      case 55:
        fontVariant = 1;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(4386);
        graphics.fillRect(0, y, 176, lineHeights[0] + 1);
        break;
      case 76: {
        graphics.setColor(4386);
        fontVariant = 0;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 220);
        // The clip is reset first so the border can extend 4 px past the caller's clip area.
        graphics.fillRoundRect(clipX, clipY, clipWidth + 4, clipHeight + 4, 5, 5);
        graphics.setColor(4386);
        graphics.fillRoundRect(clipX + 2, clipY + 2, clipWidth, clipHeight, 5, 5);
        break;
      }
      case 83: {
        int clipWidth = graphics.getClipWidth();
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(iconImages[0], 174, 2, 8 | 0x10);
        graphics.setColor(0);
        graphics.fillRoundRect(-10, 8, 98, 20, 5, 5);
        fontVariant = 1;
        drawEntry(graphics, 106, 44, 8 + lineHeights[0] / 3, 17);
        int top = y;
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(9346217);
        graphics.fillRoundRect(35, top + lineHeights[0] - 2, 106, 81, 5, 5);
        graphics.setClip(37, top + lineHeights[0], 102, 77);
        Image panel = panelImage;
        int imgY = top + lineHeights[0];
        // panelImage stacks 77 px tall panels; the 102 by 77 clip shows the one chosen by
        // scrollPos.
        graphics.drawImage(panel, 88, imgY - GameCanvas.scrollPos * 77, 0x10 | 1);
        int textY = top + (77 + lineHeights[0] * 2);
        fontVariant = 2;
        // The text is taken as buf[0] bytes from index 1, so it must be under 100 bytes.
        byte[] buf = new byte[100];
        readEntry(19, GameCanvas.scrollPos, buf);
        drawWrappedText(graphics, new String(buf, 1, buf[0]), x - clipWidth / 2, textY - lineHeights[0] / 2, clipWidth, lineHeights[0] * 5 / 2, false, 17, 0);
        textY += lineHeights[0] * 2;
        int value1 = lookupNested(22, GameCanvas.scrollPos);
        fontVariant = 1;
        drawEntryAt(graphics, value1, 88, textY, 17);
        textY += lineHeights[0] * 2;
        int value2 = lookupNested(20, GameCanvas.difficulty);
        fontVariant = 0;
        textY -= 5;
        drawEntryAt(graphics, value2, 88, textY - lineHeights[0] / 2, 17);
        result = 1;
        break;
      }
      default:
        break;
    }
    // Table rows
    if (kind >= 35 && kind <= 49) {
      int highlight = 1;
      int row = kind - 35;
      graphics.setClip(0, 0, 176, 220);
      // Rows whose bottom would reach the last line band are skipped; with lineHeights[0] 16, that
      // is any y above 188.
      if (y + lineHeights[0] > 220 - lineHeights[0]) {
        return 1;
      }
      graphics.setColor(0);
      // The 880 px width reaches past the right edge; the clip set above bounds it.
      graphics.fillRect(x + columnOffsets[0] - 2, y - 1, 880, lineHeights[0] + 1);
      if (selected) {
        graphics.setColor(5583616);
      } else {
        graphics.setColor(1122867);
      }
      graphics.fillRect(x + columnOffsets[0] - 2, y, 880, lineHeights[0] - 2);
      y++;
      if (row == lineIndex) {
        fontVariant = 1;
        highlight = 0;
      } else {
        fontVariant = 2;
      }
      // Each row record sits in levelBytes at 42, plus 360 per emptyMarker block, plus 22 per
      // board entry, plus 30. For emptyMarker 1 and board[row] 2 that is 42 + 360 + 44 + 30 = 476.
      // The name takes 16 bytes there, and byte 17 and bytes 18 to 20 follow it.
      int rowBase = 42 + emptyMarker * 360 + board[row] * 22 + 30;
      measureBytes(fonts[0], levelBytes, rowBase, 16);
      drawBytes(graphics, levelBytes, rowBase, 16, x + columnOffsets[0], y - (lineHeights[0] >> 1), 20);
      if (x + columnOffsets[1] + 1 >= 176) {
      }
      drawEntryAt(graphics, lookupNested(7, levelBytes[rowBase + 17] & 0xf), x + columnOffsets[1] + 1, y - (lineHeights[0] >> 1), 24);
      // Columns stop once one starts past 176 px; columnOffsets needs at least seven entries for
      // all three pairs.
      for (int col = 0; col < 3 && x + columnOffsets[col * 2 + 1] <= 176; col++) {
        // Each of the three bytes holds two 0 to 15 values, high nibble first, so 0x32 shows 3
        // then 2.
        int hiDigits = formatNumber(levelBytes[rowBase + 18 + col] >> 4 & 0xf, 0, 2, false, false);
        drawBytes(graphics, digitBuffer, 0, hiDigits, x + columnOffsets[col * 2 + 2], y - (lineHeights[0] >> 1), 24);
        int loDigits = formatNumber(levelBytes[rowBase + 18 + col] & 0xf, 0, 2, false, false);
        drawBytes(graphics, digitBuffer, 0, loDigits, x + columnOffsets[col * 2 + 3], y - (lineHeights[0] >> 1), 24);
      }
      // Flag 1 fills yellow, 2 and 4 fill red and clear the highlight, and 3 draws icon 6; other
      // non-zero values draw nothing.
      byte cell = cellFlags[board[row]];
      if (cell != 0) {
        if (cell == 1) {
          graphics.setColor(16776960);
        } else if (cell == 4 || cell == 2) {
          graphics.setColor(16711680);
          highlight = 0;
        } else if (cell == 3) {
          graphics.setColor(16777215);
        }
        // Marker width is three quarters of the row height less 2; lineHeights[0] 16 gives 10.
        int w = (lineHeights[0] - 2) * 3 >> 2;
        int h = lineHeights[0] - 1;
        if (cell == 2 || cell == 4 || cell == 1) {
          graphics.setClip(x + columnOffsets[1] - w - columnOffsets[0], y - 1, w, h);
          graphics.fillRect(x + columnOffsets[1] - w - columnOffsets[0], y - 1, w, h);
        } else if (cell == 3) {
          graphics.setClip(0, 0, 176, 220);
          graphics.drawImage(iconImages[6], x + columnOffsets[1] - w + (w * 3 >> 3) - columnOffsets[0] - 4, y - 1, 20);
        }
      }
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, y - 2, columnOffsets[0] - 1, lineHeights[0] + 1);
      // palette has 11 entries, so lockedSlots values must be 0 to 10.
      graphics.setColor(palette[lockedSlots[row]]);
      if (selected) {
        graphics.setColor(5583616);
      }
      graphics.fillRect(0, y - 1, columnOffsets[0] - 3, lineHeights[0] - 2);
      drawEntryAt(graphics, lookupNested(7, lockedSlots[row]), 1, y - (lineHeights[0] >> 1) + 1, 20);
      if (selected) {
        if (currentScreen == 21) {
          if (keyOrder[0] == row || keyOrder[1] == row || keyOrder[2] == row) {
            highlight = 0;
          }
          // This reduces to lineIndex and row both being at least 11.
          if ((lineIndex <= 0 || lineIndex >= 11 || row >= 11) && lineIndex >= 11 && row >= 11) {
            highlight = 0;
          }
        }
        // Byte 10 of this screen's slot is written, and animationFrames bumped, only when the
        // value changes, so repainting the same row does not keep counting. Once animationFrames
        // passes 5, every kind but 1 returns early.
        int slotBase = lookupValue(currentScreen, 2);
        if (archiveData[slotBase + 10 + 0] != (byte) (highlight != 0 ? 76 : 30)) {
          archiveData[slotBase + 10 + 0] = (byte) (highlight != 0 ? 76 : 30);
          animationFrames++;
        }
      }
      return 1;
    }
    if (kind >= 56 && kind <= 61) {
      graphics.setColor(0);
      graphics.fillRect(0, y - 1, 176, lineHeights[1] / 2 + 2);
      fontVariant = 1;
      graphics.setColor(2241348);
      graphics.fillRect(0, y, 87, lineHeights[1] / 2);
      graphics.setColor(1122867);
      graphics.fillRect(89, y, 87, lineHeights[1] / 2);
      graphics.setGrayScale(255);
      int halfW = fonts[2].stringWidth(sampleText) >> 1;
      // Shift binds weaker than minus, so this is (kind - 56) * 2. Kinds 56 to 61 read score pairs
      // 0/1 up to 10/11, so scores needs 12 entries.
      int pairIdx = kind - 56 << 1;
      int firstLen = formatNumber(scores[pairIdx + 0], 0, 3, false, false);
      if (kind == 61) {
        // Kind 61 appends byte 37 after the digits, so digitBuffer must hold one byte past the
        // longest formatted number.
        digitBuffer[firstLen] = 37;
        firstLen++;
      }
      fontVariant = 2;
      int textY = y - (lineHeights[0] >> 2);
      drawBytes(graphics, digitBuffer, 0, firstLen, x - halfW, textY, 24);
      int secondLen = formatNumber(scores[pairIdx + 1], 0, 3, false, false);
      if (kind == 61) {
        digitBuffer[secondLen] = 37;
        secondLen++;
      }
      drawBytes(graphics, digitBuffer, 0, secondLen, x + halfW, textY, 20);
      return 1;
    }
    if (kind == 65) {
      int clipX = graphics.getClipX();
      int clipWidth = graphics.getClipWidth();
      graphics.setColor(0);
      graphics.fillRoundRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), 5, 5);
      graphics.setColor(4386);
      graphics.fillRoundRect(graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight() - 4, 5, 5);
      for (int side = 0; side < 2; side++) {
        int menuIdx;
        // When emptyMarker equals mode, mode's label goes on the first line and maxX's on the
        // second; otherwise maxX comes first.
        if (emptyMarker == mode) {
          if (side == 1) {
            menuIdx = maxX;
          } else {
            menuIdx = mode;
          }
        } else if (side == 0) {
          menuIdx = maxX;
        } else {
          menuIdx = mode;
        }
        byte[] text = toBytes(labelNames[langIndex][menuIdx]);
        int k = 0;
        // The byte is read before the bounds are tested, so text must not be empty; k ends one
        // past the zero byte.
        while (text[k++] != 0 && k < 16 && k < text.length) { }
        String label = decodeString(text, 0, k);
        String value = new String(new StringBuffer().append(" ").append(scores[side]).toString());
        if (menuIdx == emptyMarker) {
          fontVariant = 1;
        } else {
          fontVariant = 0;
        }
        drawText(graphics, toBytes(label), 0, label.length(), clipX + 10, y + 1 + side * lineHeights[0], 20);
        fontVariant = 2;
        drawText(graphics, toBytes(value), 0, value.length(), clipX + clipWidth - 10, y + 1 + side * lineHeights[0], 24);
        text = null;
      }
      result = 1;
    }
    return result;
  }
}
