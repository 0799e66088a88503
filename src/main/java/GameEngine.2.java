import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

    class GameEngine {
        private static GameCanvas game;
        public static int fontVariant;
        public static Image[] fontImages;
        public static byte[] fontData;
        public static Image backgroundImage3;
        public static Image[] iconImages;
        public static byte[] frameData;
        public static byte[] archiveData;
        private static int[] lineLengths;
        public static char[] charBuffer;
        private static byte[] byteBuffer;
        public static Font[] fonts;
        private static int[] lineHeights;
        private static int currentScreen;
        private static int scrollOffset2;
        private static int frameTicks;
        private static int scrollOffset;
        private static int pageIndex;
        private static int activeSlot;
        private static int selectedRow;
        private static int itemOffset;
        private static int hasPages;
        private static int arrowFlags;
        private static boolean canScrollUp;
        private static boolean canScrollDown;
        private static boolean busy;
        private static int rowCount;
        private static int lineHeight;
        private static int actionRow;
        private static int footerOffset;
        private static int maxLineWidth;
        private static short[] lineOffsets;
        private static int itemCount;
        private static int itemsOffset;
        private static int lineStart;
        private static int lastResult;
        public static int animationFrames;
        private static String keyString = "xxx8txxxxxxxxxxxxxxxxx88x88x88x88x88x88x88";
        public static int drawY;
        private static byte gridCol;
        private static boolean dirty2;
        private static byte flagG;
        public static int mode2;
        private static int tempValue;
        public static int mode;
        private static Image[] buttonImages;
        private static byte[] labelBytes;
        private static int[] colorTable = {11235500, 7905457, 7905457, 7905457, 12300685, 12300685, 12300685, 10983045, 10983045,
                10983045, 8763030};
        public static boolean drawing = true;
        private static int currentLine;
        /**
         * Switches to a screen. Each screen record starts at lookupValue(screen, 2): byte 0 is the
         * item count, 1 the row count, 2 the frame set, 3 the action frame, 4 the back page, 5 the
         * saved row, and from 6 the items per frame. Item records start at byte 18, 4 bytes each,
         * and row records follow them.
         */
        public static void loadPage(int screen, int param) {
            // The selected row is written back into the record of the screen given as param,
            // before selectedRow is reset below.
            int prevBase = lookupValue(param, 2);
            archiveData[prevBase + 5] = (byte) selectedRow;
            int newBase = lookupValue(screen, 2);
            // While busy is set, the stored back page is kept rather than overwritten with param.
            if (!busy) {
                archiveData[newBase + 4] = (byte) param;
            }
            pageIndex = archiveData[newBase + 4];
            currentScreen = screen;
            selectedRow = 0;
            lineStart = 0;
            activeSlot = 0;
            itemOffset = 0;
            scrollOffset2 = 0;
            scrollOffset = 0;
            frameTicks = 44;
            int base = lookupValue(screen, 2);
            itemCount = archiveData[base + 0] & 0xFF;
            itemsOffset = base + 18;
            rowCount = archiveData[base + 1] & 0xFF;
            // lineHeight holds a byte offset here: the start of the 4-byte row records, right
            // after the item records.
            lineHeight = base + 18 + itemCount * 4;
            actionRow = archiveData[base + 3] & 0xFF;
            // The frame set has an 8-byte header and then 18-byte frame entries. The header byte
            // at headerEnd - 4 holds bits 0x01 and 0x02, which clear canScrollUp and
            // canScrollDown.
            int headerEnd = lookupValue(archiveData[base + 2] & 0xFF, 4) + 8;
            canScrollUp = true;
            canScrollDown = true;
            if ((archiveData[headerEnd - 4] & 0x01) != 0) {
                canScrollUp = false;
            }
            if ((archiveData[headerEnd - 4] & 0x02) != 0) {
                canScrollDown = false;
            }
            footerOffset = headerEnd + actionRow * 18;
            animationFrames = 10;
            // lineLengths holds both wrapped line lengths and per-row values (drawPage reads it by
            // row index), so all 150 slots are cleared before the event handler can fill them.
            for (int k = 0; k < 150; k++) {
                lineLengths[k] = 0;
            }
            // The event handler runs before computeLayout, so any row values it sets are already
            // in place when the layout is measured.
            dispatchEvent(screen, 2);
            computeLayout();
            busy = false;
            // Multi-row lists start with activeSlot on the last row, except on the listed screens.
            if (rowCount > 1 && currentScreen != 20 && currentScreen != 21 && currentScreen != 12
                    && currentScreen != 13 && currentScreen != 14 && currentScreen != 3) {
                activeSlot = rowCount - 1;
            }
            if (currentScreen != 32 && currentScreen != 20 && currentScreen != 21 && currentScreen != 18
                    && currentScreen != 2) {
                arrowFlags = 0;
            }
            if (currentScreen == 36 && !GameCanvas.paused) {
                GameCanvas canvas = game;
                // Difficulty becomes 1 only when the remainder exceeds 75 (76 to 99), otherwise 0.
                // Setting paused stops this from running again on the next entry until paused is
                // cleared.
                if (Math.abs(GameCanvas.nextRandom()) % 100 > 75) {
                    GameCanvas canvas3 = game;
                    GameCanvas.difficulty = 1;
                } else {
                    GameCanvas canvas4 = game;
                    GameCanvas.difficulty = 0;
                }
                if (mode2 != 5 && mode2 != 3) {
                    GameCanvas canvas5 = game;
                    GameCanvas canvas6 = game;
                    GameCanvas.randomOffset = (byte) (Math.abs(GameCanvas.nextRandom()) % 12);
                }
                GameCanvas canvas7 = game;
                GameCanvas.paused = true;
            }
        }

        /**
         * Sets hasPages and the up/down arrow bits (0x4 and 0x8) when the text frame or the row
         * list is taller than its frame. It also fills lineOffsets with each row's top.
         */
        private static void computeLayout() {
            hasPages = 0;
            arrowFlags = 0;
            lastResult = 0;
            currentLine = 0;
            // The result packs the item index in the high 16 bits and the frame entry offset in
            // the low 16 bits. A negative result means no text frame, and this step is skipped.
            int entry = findFrameIndex(lookupValue(currentScreen, 2));
            if (entry >= 0) {
                int itemIndex = entry >> 16;
                int entryOffset = entry & 0xffff;
                wrapText(fonts[archiveData[entryOffset + 13]], lookupValue(archiveData[itemsOffset + (itemIndex << 2) + 0] & 0xFF, 0), archiveData[entryOffset + 16] & 0xFF);
                // Lines that fit, minus one. For example, frame height 60 and line height 11 give
                // 60 / 12 - 1 = 4.
                int maxLines = (archiveData[entryOffset + 17] & 0xFF) / (lineHeights[archiveData[entryOffset + 13]] + 1) - 1;
                if (lastResult > maxLines) {
                    hasPages = 1;
                    arrowFlags |= 0xc;
                }
            }
            int offset = 0;
            int maxWidth = 0;
            byte fontIndex = archiveData[footerOffset + 13];
            for (int line = 0; line < rowCount; line++) {
                int w = measureEntry(fonts[fontIndex], lookupValue(archiveData[lineHeight + (line << 2) + 0] & 0xFF, 0));
                if (w > maxWidth) {
                    maxWidth = w;
                }
                lineOffsets[line] = (short) offset;
                // Rows of kind 4 take one extra line height, because they show a value line under
                // the label.
                if ((archiveData[lineHeight + (line << 2) + 1] & 0xFF) == 4) {
                    offset += lineHeights[fontIndex];
                }
                offset += lineHeights[fontIndex] + 1;
            }
            // For example, line height 10 with row kinds 0, 4, 0 gives offsets 0, 11 and 32, and a
            // total of 43.
            if (offset > (archiveData[footerOffset + 17] & 0xFF) + 1) {
                hasPages = 1;
                arrowFlags |= 0xc;
            }
            maxLineWidth = maxWidth;
            // This slot holds the total height, so lineOffsets needs room for rowCount + 1
            // entries.
            lineOffsets[rowCount] = (short) offset;
        }
        /**
         * Pixel width of a byte string. fontData starts with 256 bytes that map a character code
         * to a glyph index, where 255 means no glyph. Glyph records of 6 bytes follow from offset
         * 256, and byte 0 of each record is the width.
         */
        public static int measureWidth(byte[] bytes, int offset, int length) {
            int width = 0;
            for (int k = 0; k < length; k++) {
                int code = bytes[k + offset] & 0xff;
                // Accented codes are measured as their base letter, taken from the even entry of
                // the keyMaps pair.
                if (code >= 0xC0 && code <= 252 && code != 0xC7 && code != 0xE7 && code != 0xE6 && code != 0xC6 && code != 0xA1 && code != 0xBF && code != 0xDF) {
                    code = keyMaps[(code - 0xC0 << 1)];
                }
                int idx = fontData[code] & 0xff;
                if (idx == 255) {
                    // A code without a glyph is measured as glyph 0.
                    idx = 0;
                }
                width += fontData[idx * 6 + 0 + 256];
                // When drawing is set, each glyph adds 1 pixel of spacing. drawText adds the same,
                // so measured and drawn widths agree.
                if (drawing) {
                    width++;
                }
            }
            return width;
        }
        /**
         * Draws bitmap glyphs by clipping the font image to each glyph. The clip is left on the
         * last glyph, so callers must reset it afterwards.
         */
        public static void drawText(Graphics graphics, byte[] byteTable, int offset, int length, int x, int y, int align) {
            int textLength = 0;
            // Only the alignments named here are handled. Any other value is drawn right-aligned
            // and shifted down by half the text height (fontData[377]).
            if (align != (Graphics.TOP | Graphics.LEFT)) {
                textLength = measureWidth(byteTable, offset, length);
                if (align == (Graphics.BOTTOM | Graphics.RIGHT)) {
                    x -= textLength;
                    y -= fontData[377];
                } else if (align == (Graphics.BOTTOM | Graphics.LEFT)) {
                    y -= fontData[377];
                } else if (align == (Graphics.TOP | Graphics.HCENTER)) {
                    x -= textLength >> 1;
                } else {
                    x -= textLength;
                    y += fontData[377] >> 1;
                }
            } else {
                y += fontData[377] >> 1;
            }
            int dataLength = fontData.length;
            int code;
            for (int k = 0; k < length; k++) {
                code = byteTable[k + offset] & 0xff;
                if (code >= 0xC0 && code <= 252 && code != 0xC7 && code != 0xE7 && code != 0xE6 && code != 0xC6 && code != 0xA1 && code != 0xBF && code != 0xDF) {
                    // accented letter: draw its mark, then go on with the base letter
                    int infoOff = (((dataLength - 256) / 6 - 5) + keyMaps[(code - 0xC0 << 1) + 1]) * 6 + 256;
                    int top = 9 + y - fontData[infoOff + 5] + 1;
                    int left = fontData[infoOff + 4];
                    int extra = 0;
                    left++;
                    int dy;
                    // Codes below 222 get the mark 2 pixels higher and 1 pixel further right.
                    if (code < 222) {
                        dy = -2;
                        left++;
                    } else {
                        dy = 0;
                    }
                    int dx = left;
                    graphics.setClip(x + dx, top + dy, fontData[infoOff + 0], fontData[infoOff + 1]);
                    graphics.drawImage(fontImages[fontVariant], dx + x - (fontData[infoOff + 2] & 0xff), top + dy - (fontData[infoOff + 3] & 0xff), Graphics.LEFT | Graphics.TOP);
                    code = keyMaps[(code - 0xC0 << 1)];
                }
                int glyph = fontData[code] & 0xff;
                if (glyph != 0xff) {
                    int glyphOff = glyph * 6 + 256;
                    int top = 10 + y - (fontData[glyphOff + 5] & 0xff);
                    graphics.setClip(x, top, fontData[glyphOff + 0] & 0xff, fontData[glyphOff + 1] & 0xff);
                    graphics.drawImage(fontImages[fontVariant], x - (fontData[glyphOff + 2] & 0xff), top - (fontData[glyphOff + 3] & 0xff), Graphics.LEFT | Graphics.TOP);
                    x += fontData[glyphOff + 0] & 0xff;
                    if (drawing) {
                        x++;
                    }
                } else {
                    // A code without a glyph advances by glyph 0's width, matching measureWidth.
                    x += fontData[256] & 0xff;
                }
            }
        }
        private static void drawBytes(Graphics graphics, byte[] bytes, int offset, int length, int x, int y, int align) {
            int len = length;
            int start = offset;
            for (int k = 0; k < length; k++) {
                if (bytes[offset] == 0) {
                    length = k;
                    break;
                }
                byteBuffer[k] = (byte) (bytes[offset] & 0xff);
                offset++;
            }
            if (len > 0) {
                drawText(graphics, bytes, start, len, x, y, align);
            }
        }
        public static void drawEntry(Graphics graphics, int index, int x, int y, int align) {
            drawEntryAt(graphics, lookupValue(index, 0), x, y, align);
        }
        /**
         * An archive string is a 2-byte little-endian length and then its bytes. For example, 0x05
         * 0x01 means 261 bytes.
         */
        public static void drawEntryAt(Graphics graphics, int offset, int x, int y, int align) {
            int size = archiveData[offset + 0] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            drawBytes(graphics, archiveData, offset + 2, size, x, y, align);
        }
        public static int measureBytes(Font font, byte[] bytes, int offset, int length) {
            int len = length;
            int start = offset;
            for (int k = 0; k < length; k++) {
                if (bytes[offset] == 0) {
                    length = k;
                    break;
                }
                charBuffer[k] = (char) (bytes[offset] & 0xff);
                offset++;
            }
            return measureWidth(bytes, start, len);
        }
        private static int measureEntry(Font font, int offset) {
            int size = archiveData[offset + 0] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            return measureBytes(font, archiveData, offset + 2, size);
        }
        /**
         * Draws columns whose height drops by 2 and whose top moves down 1 pixel per step, forming
         * a small arrowhead. With length 7 the heights are 7, 5, 3 and 1. A step of -1 points left
         * and 1 points right.
         */
        public static void drawStripes(Graphics graphics, int x, int y, int length, int step) {
            int dy = length;
            while (dy > 0) {
                graphics.drawRect(x, y, 1, dy);
                x += step;
                y++;
                dy -= 2;
            }
        }
        /**
         * Splits an archive string into lines no wider than width - 2. Each length is stored in
         * lineLengths, and the line count goes to lastResult.
         */
        private static void wrapText(Font font, int offset, int width) {
            width -= 2;
            int total = archiveData[offset + 0] & 0xff | (archiveData[offset + 1] & 0xff) << 8;
            offset += 2;
            int lineBegin = 0;
            int breakAt = -1;
            int lineCount = 0;
            int force = 0;
            for (int k = 0; k < total; k++) {
                char ch = (char) (archiveData[offset + k] & 0xff);
                // A line can end only at a space, a newline or the last character. breakAt
                // remembers the latest space at which the line still fits.
                if (k == total - 1 || ch == ' ' || ch == '\n') {
                    int w = measureWidth(byteBuffer, 0, k - lineBegin);
                    if (k == total - 1) {
                        if (w >= width) {
                            force = 1;
                        }
                    } else if (w < width) {
                        breakAt = k;
                    } else {
                        force = 1;
                    }
                }
                if (ch == '\n') {
                    force = 1;
                }
                byteBuffer[k - lineBegin] = (byte) ch;
                if (force != 0) {
                    // No space fitted, so characters are dropped from the end until the line fits,
                    // which makes a hard break inside a word.
                    if (breakAt == -1) {
                        int w;
                        while ((w = measureWidth(byteBuffer, 0, k - lineBegin + 1)) >= width) {
                            k--;
                        }
                        breakAt = k;
                        ch = (char) (archiveData[offset + breakAt] & 0xff);
                    }
                    // A stored length includes the space or newline that ends the line.
                    lineLengths[lineCount] = breakAt - lineBegin + 1;
                    // bit 16 marks a line ended by a newline
                    if (ch == '\n') {
                        lineLengths[lineCount] |= 0x10000;
                    }
                    lineBegin = breakAt + 1;
                    // Scanning resumes right after the break, because the loop increments k.
                    k = breakAt;
                    lineCount++;
                    breakAt = -1;
                    force = 0;
                }
            }
            // Text left after the last break becomes the final line.
            if (total - lineBegin > 0) {
                lineLengths[lineCount] = total - lineBegin;
                lineCount++;
            }
            lastResult = lineCount;
        }
        /**
         * Redraws the whole screen only while animationFrames is positive. loadPage sets it to 10,
         * so a screen is painted ten more times and then left unchanged.
         */
        private static void drawPage(Graphics g) {
            int result = 0;
            if (animationFrames > 0) {
                animationFrames--;
                int base = lookupValue(currentScreen, 2);
                g.setClip(0, 0, 176, 220);
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                drawFrame(g, currentScreen);
                int entry = lookupValue(archiveData[base + 2] & 0xFF, 4);
                int count = readInt(entry);
                entry += 8;
                // The index of the frame that scrolls sideways by scrollOffset2 and skips its
                // first itemOffset items.
                byte ff = archiveData[entry - 2];
                // p walks the item records of every frame in order. It advances even for skipped
                // items, so each frame stays aligned with its own records.
                int p = itemsOffset;
                int ei = 0;
                while (ei < count) {
                    int kind = archiveData[entry + 12] & 0xFF;
                    int fontIdx = archiveData[entry + 13] & 0xFF;
                    int cx = archiveData[entry + 14] & 0xFF;
                    int cy = archiveData[entry + 15] & 0xFF;
                    int cw = archiveData[entry + 16] & 0xFF;
                    int ch = archiveData[entry + 17] & 0xFF;
                    g.setClip(cx, cy, cw, ch);
                    // A negative value at the start of a frame entry means the frame gets no
                    // rounded box.
                    if (readInt(entry + 0) >= 0) {
                        g.setColor(0);
                        g.fillRoundRect(cx, cy, cw, ch, 5, 5);
                        g.setColor(4386);
                        g.fillRoundRect(cx + 2, cy + 2, cw - 4, ch - 4, 5, 5);
                    }
                    if (currentScreen == 8 || currentScreen == 4 || currentScreen == 7 || currentScreen == 28 || currentScreen == 29) {
                        g.setColor(0);
                        g.fillRoundRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 5, 5);
                        g.setColor(4386);
                        g.fillRoundRect(g.getClipX() + 2, g.getClipY() + 2, g.getClipWidth() - 4, g.getClipHeight() - 4, 5, 5);
                    }
                    fontVariant = 0;
                    g.setColor(readInt(entry + 4));
                    g.setFont(fonts[fontIdx]);
                    int tx = cx;
                    if (kind == (Graphics.TOP | Graphics.HCENTER)) {
                        tx += cw >> 1;
                    } else if (kind == (Graphics.TOP | Graphics.RIGHT)) {
                        tx += cw;
                    } else {
                        tx++;
                    }
                    int ty = cy + 1;
                    // Each frame's item count sits in the screen record from byte 6, one byte per
                    // frame.
                    int rowsHere = archiveData[base + 6 + ei] & 0xFF;
                    if (ei == ff) {
                        tx -= scrollOffset2;
                    }
                    int n = 0;
                    while (n < rowsHere) {
                        if (ty + 6 >= cy + ch) {
                            hasPages = 1;
                        }
                        if ((currentScreen != 24 || ty + 6 < cy + ch) && (ei != ff || n >= itemOffset)) {
                            int type = archiveData[p + 1] & 0xFF;
                            int imgIdx = archiveData[p + 2] & 0xFF;
                            int off = lookupValue(archiveData[p + 0] & 0xFF, 0);
                            result = paintScreen(g, currentScreen, archiveData[p + 3] & 0xFF, off, tx, ty, false);
                            if (type == 1) {
                                if (result == 0) {
                                    // Skips the wrapped lines above lineStart by adding their
                                    // lengths, which sit in the low 16 bits.
                                    for (int j = 0; j < lineStart; j++) {
                                        off += lineLengths[j] & 0xFFFF;
                                    }
                                    int rowsFit = ch / (lineHeights[fontIdx] + 1) - 1;
                                    int li = lineStart;
                                    // Each pass sets both arrows. The up arrow is cleared when
                                    // nothing fits and the text is at its top, and the down arrow
                                    // is cleared on the last line.
                                    while (li < lastResult) {
                                        arrowFlags |= 0xc;
                                        if (rowsFit == 0) {
                                            if (lineStart == 0) {
                                                arrowFlags &= -5;
                                            }
                                            break;
                                        }
                                        if (li == lastResult - 1) {
                                            arrowFlags &= -9;
                                        }
                                        int lenRaw = lineLengths[li];
                                        // A line ended by a newline is drawn without the newline
                                        // character.
                                        if ((lenRaw & 0x10000) != 0) {
                                            lenRaw = (lenRaw & 0xFFFF) - 1;
                                        }
                                        drawBytes(g, archiveData, off + 2, lenRaw, tx + 2, ty + 1, kind);
                                        off += lineLengths[li] & 0xFFFF;
                                        ty += lineHeights[fontIdx] + 1;
                                        li++;
                                        rowsFit--;
                                    }
                                }
                            } else if (type == 2) { // icon
                                if (result == 0) {
                                    g.drawImage(iconImages[imgIdx], tx, ty, kind);
                                }
                            } else {
                                if (result == 0) {
                                    g.setColor(readInt(entry + 4));
                                    drawEntryAt(g, off, tx, ty, kind);
                                }
                                ty += lineHeights[fontIdx] + 1;
                            }
                            g.setClip(cx, cy, cw, ch);
                        }
                        n++;
                        p += 4;
                    }
                    if (ei == actionRow) {
                        if (canScrollDown) {
                            tx += 14;
                        }
                        // In this block y is the horizontal position. It starts at the screen
                        // centre, 88 of 176, and moves left by lineHeight - 4 for each row.
                        int y = 88;
                        if (currentScreen == 3 || currentScreen == 12 || currentScreen == 13 || currentScreen == 14) {
                            ty += lineHeights[0] - 4 << 1;
                            y -= lineHeights[0] - 4;
                        }
                        if (currentScreen == 13 || currentScreen == 12 || currentScreen == 14 || currentScreen == 0 || currentScreen == 5 || currentScreen == 9 || currentScreen == 10 || currentScreen == 25 || currentScreen == 31) {
                            ty += 10;
                            y -= 15;
                        }
                        if (currentScreen == 26) {
                            ty += lineHeights[0] * 3 / 2;
                            y -= lineHeights[0] * 3 / 2;
                        }
                        if (currentScreen == 23 || currentScreen == 22) {
                            y -= 44;
                        }
                        if (currentScreen == 26) {
                            int yNext = ty + (lineHeights[0] - 4 << 1);
                            y -= 15;
                            ty = yNext + (lineHeights[0] - 4 << 1);
                            y -= 15;
                        }
                        if (currentScreen == 6) {
                            ty += lineHeights[0];
                            y -= lineHeights[0] << 1;
                        }
                        int slot = activeSlot;
                        // Visits every row once, starting at activeSlot. slot % rowCount gives the
                        // actual row, for the selection check and the icons.
                        while (slot < activeSlot + rowCount) {
                            int rowOff = lineHeight + (slot << 2);
                            if (slot < 0) {
                                rowOff += 4 * (rowCount + 1);
                            }
                            if (slot >= rowCount) {
                                rowOff -= 4 * rowCount;
                            }
                            int rowKind = archiveData[rowOff + 1] & 0xFF;
                            int item = archiveData[rowOff + 0] & 0xFF;
                            int extra = archiveData[rowOff + 2] & 0xFF;
                            if (activeSlot == 0 && slot == rowCount && rowKind != 1 && currentScreen != 18) {
                                hasPages = 0;
                                arrowFlags = 0;
                            }
                            int drawW;
                            // A kind-4 row needs two lines. If it would cross the frame bottom,
                            // the remaining rows are not drawn.
                            if (rowKind == 4) {
                                drawW = lineHeights[fontIdx] * 2;
                                if (ty + drawW >= cy + ch) {
                                    break;
                                }
                            } else {
                                drawW = lineHeights[fontIdx] - 4;
                            }
                            if (slot % rowCount == selectedRow) {
                                fontVariant = 1;
                            } else {
                                fontVariant = 0;
                            }
                            if (slot == activeSlot && rowCount > 1 && currentScreen != 20 && currentScreen != 21) {
                                g.setClip(0, 0, 176, 220);
                                GameCanvas canvas3 = game;
                                GameCanvas.drawFrame(g, iconImages[2], frameData, 1, y + (lineHeights[fontIdx] - 4 << 1), ty - frameData[5] - (lineHeights[fontIdx] >> 2), true);
                            }
                            if (currentScreen != 20 && currentScreen != 21) {
                                result = paintScreen(g, currentScreen, archiveData[rowOff + 3] & 0xFF, item, y, ty, slot % rowCount == selectedRow);
                            } else if (slot < rowCount) {
                                result = paintScreen(g, currentScreen, archiveData[rowOff + 3] & 0xFF, item, tx, ty, slot % rowCount == selectedRow);
                            }
                            int imgIndex = 100;
                            int shade;
                            switch (currentScreen) {
                                case 0:
                                    imgIndex = 0 + slot % rowCount;
                                    break;
                                case 5:
                                    imgIndex = 4 + slot % rowCount;
                                    break;
                                case 9:
                                case 10:
                                    if (slot % rowCount > 0) {
                                        imgIndex = 8 + slot % rowCount;
                                    } else {
                                        imgIndex = 0 + slot % rowCount;
                                    }
                                    break;
                                case 31:
                                    imgIndex = 2;
                                    break;
                                case 6:
                                    switch (archiveData[rowOff + 3] & 0xFF) {
                                        case 13:
                                            imgIndex = 14;
                                            break;
                                        case 14:
                                            imgIndex = 17;
                                            break;
                                        case 15:
                                            imgIndex = 13;
                                            break;
                                        case 16:
                                            imgIndex = 16;
                                            break;
                                    }
                                    break;
                                case 26:
                                    switch (item) {
                                        case 135:
                                            imgIndex = 1;
                                            break;
                                    }
                                    break;
                                case 25:
                                case 27:
                                    switch (item) {
                                        case 25:
                                            imgIndex = 3;
                                            break;
                                        case 40:
                                            imgIndex = 11;
                                            break;
                                        case 41:
                                            imgIndex = 10;
                                            break;
                                        case 58:
                                            imgIndex = 3;
                                            break;
                                        case 67:
                                            imgIndex = 9;
                                            break;
                                        case 77:
                                            imgIndex = 0;
                                            break;
                                        case 82:
                                            imgIndex = 12;
                                            break;
                                        case 85:
                                            imgIndex = 2;
                                            break;
                                        case 134:
                                            imgIndex = 18;
                                            break;
                                    }
                                    break;
                            }
                            if (slot % rowCount == selectedRow && canScrollDown && result == 0) {
                                g.setColor(9184276);
                                drawListItem(g, y, ty, drawW, buttonImages[1], labelBytes, imgIndex, true);
                                // shade picks the text colour in the frame entry: offset 8 for the
                                // selected row and offset 4 for the others.
                                shade = 8;
                            } else {
                                if (currentScreen != 20 && currentScreen != 21 && result == 0) {
                                    drawListItem(g, y, ty, drawW, buttonImages[0], labelBytes, imgIndex, false);
                                    shade = 4;
                                } else {
                                    shade = 4;
                                }
                            }
                            // Rows of kind 9 and 10 draw no label.
                            if (result == 0 && rowKind != 9 && rowKind != 10) {
                                g.setColor(readInt(entry + shade));
                                drawEntry(g, item, y, ty + 1, kind);
                            }
                            if (result == 0 && (rowKind == 4 || rowKind == 9)) {
                                if (rowKind == 4) {
                                    ty += lineHeights[fontIdx];
                                }
                                g.setColor(readInt(entry + shade));
                                // The row's current value index is read from lineLengths at the
                                // row's index.
                                int nested = lookupNested(extra, lineLengths[slot % rowCount]);
                                int nestedWidth = measureEntry(fonts[fontIdx], nested);
                                int labelX;
                                if (kind == (Graphics.TOP | Graphics.HCENTER)) {
                                    labelX = 88;
                                } else {
                                    labelX = y + 4;
                                }
                                nestedWidth += 2;
                                labelX -= 2;
                                drawEntryAt(g, nested, labelX + 4, ty, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 176, 220);
                                g.setGrayScale(255);
                                if (slot % rowCount == selectedRow) {
                                    // Arrows on both sides of the value mark the selected row as
                                    // adjustable.
                                    drawStripes(g, labelX - 3, ty + (fontData[377] * 3 >> 2), 7, -1);
                                }
                                if (slot % rowCount == selectedRow) {
                                    drawStripes(g, labelX + nestedWidth + 2, ty + (fontData[377] * 3 >> 2), 7, 1);
                                }
                            }
                            g.setClip(cx, cy, cw, ch);
                            if (currentScreen != 20 && currentScreen != 21) {
                                // The row step is 4 pixels less than a full line, or 2 less on
                                // screens 20 and 21, so rows overlap slightly.
                                ty += lineHeights[fontIdx] + 1 - 4;
                            } else {
                                ty += lineHeights[fontIdx] + 1 - 2;
                            }
                            if (ty + 6 >= cy + ch) {
                                slot++;
                                y -= lineHeights[fontIdx] - 4;
                                break;
                            }
                            slot++;
                            y -= lineHeights[fontIdx] - 4;
                        }
                        if (rowCount > 1 && currentScreen != 20 && currentScreen != 21) {
                            GameCanvas canvas2 = game;
                            GameCanvas.drawFrame(g, iconImages[2], frameData, 0, y + (lineHeights[fontIdx] - 4 << 1), ty, true);
                        }
                    }
                    ei++;
                    entry += 18;
                }
                g.setClip(0, 0, 176, 220);
                if (hasPages != 0 || currentScreen == 18) {
                    if (currentScreen == 18 && mode2 == 5) {
                        if (gridCol <= 0) {
                            arrowFlags &= -5;
                        } else {
                            arrowFlags |= 4;
                        }
                        // The right limit depends on drawY. For example, drawY 0 gives 8 - 3 = 5,
                        // and drawY 1 gives 4 - 3 = 1.
                        if (gridCol >= (16 >> drawY >> 1) - 3) {
                            arrowFlags &= -9;
                        } else {
                            arrowFlags |= 8;
                        }
                    }
                    drawDirections(g, arrowFlags);
                    g.setClip(0, 0, 176, 220);
                }
                g.setColor(255, 255, 255);
                g.setFont(fonts[0]);
                fontVariant = 2;
                for (int side = 0; side < 2; side++) {
                    // Bytes 10 and 14 of the screen record hold the left and right soft-key
                    // labels. A value of 255 means no label, and 127 is hidden while mode2 is 5.
                    int value = archiveData[base + 10 + (side << 2)] & 0xFF;
                    int margin = 4;
                    if ((value != 127 || mode2 != 5) && value >= 0 && value < 255) {
                        if (side == 0) {
                            drawEntry(g, value, 1, 220 - margin, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            drawEntry(g, value, 176 - 1, 220 - margin, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                    }
                }
            }
        }
    }
