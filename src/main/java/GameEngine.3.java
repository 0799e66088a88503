import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine {
    private static GameCanvas canvas;
    public static String[] menuFiles = {"menu_en.bin", "menu_fr.bin", "menu_de.bin", "menu_it.bin", "menu_es.bin"};
    public static int[] menuFileSizes = {12408, 13400, 13000, 12952, 13792};
    public static Image menuImage;
    public static byte[] menuData;
    private static int[] itemValues;
    private static byte[] textBuffer;
    private static byte[] digitBuffer;
    private static int[] lineSpacing;
    private static int currentPage;
    private static int horizontalPos;
    private static int horizontalStep;
    private static int horizontalMax;
    private static int firstVisible;
    private static int selected;
    private static int verticalPos;
    private static int arrowFlags;
    private static int nextPage;
    private static boolean wrapSelection;
    private static boolean stateFlag;
    private static boolean matchPending;
    private static boolean inMenu;
    private static int itemCount;
    private static int itemsOffset;
    private static short[] itemPositions;
    private static int listPos;
    private static int listMax;
    public static int refreshLevel;
    private static String charPattern = "xxx8txxxxxxxxxxxxxxxxx88x88x88x88x88x88x88";
    public static int colorIndex;
    public static int roundIndex;
    private static byte bracketScroll;
    private static byte choiceCount;
    private static boolean canIncrease;
    public static byte[][] playerRecords;
    public static byte[][] teamNames;
    public static byte[][] teamRecords;
    public static byte[] actorData;
    public static int dataSet;
    private static byte[] bracket;
    private static byte bracketRound;
    private static byte selectedTeam;
    private static byte stateByte;
    private static byte[] actorBuffer;
    private static int matchLength;
    public static int gameMode;
    private static int stateValue;
    public static int musicEnabled;
    public static int language;
    public static boolean reloadMenu;
    private static int teamTotal;
    private static int listLength;
    public static int playerTeam;
    public static int teamA;
    public static int teamB;
    private static int eventCount;
    private static byte[] recentEvents;
    public static int[] scores;
    public static byte[] matchStats;
    private static String[][] teamNameTable;
    private static int[] colors = {11235500, 7905457, 7905457, 7905457, 12300685, 12300685, 12300685, 10983045, 10983045,
            10983045, 8763030};
    private static int[] cheatProgress = new int[6];
    public static boolean[] cheatFlags = {false, false, false, false, false, false};
    public static boolean cheatsUnlocked = false;
    public static byte[] extraData;
    public static int handicap = 0;

    /**
     * Menu items are 4-byte records: byte 1 is the type (negative means inert), byte 2 the target
     * page, byte 3 the action. A refreshLevel above 5 swallows the activation and drops back to 1.
     */
    private static void activateItem(int page, int offset) {
        if (refreshLevel > 5) {
            refreshLevel = 1;
            return;
        }
        byte type = menuData[offset + 1];
        if (type >= 0) {
            if (type == 8) {
                // use the currently selected item instead
                offset = itemsOffset + (selected << 2);
                type = menuData[offset + 1];
            }
            int action = menuData[offset + 3] & 0xff;
            if (type == 3) {
                // Page 19 cannot be entered in game mode 5.
                if (menuData[offset + 2] == 19 && gameMode == 5) {
                    return;
                }
                // loadPage takes nextPage as it stands after the action and the page event have
                // run.
                nextPage = menuData[offset + 2];
                triggerAction(page, action, 0, selected);
                dispatchEvent(page, 3);
                loadPage(nextPage, page);
            } else {
                triggerAction(page, action, 0, 0);
                refreshLevel = 1;
            }
        }
    }

    private static void handleInput(int keys) {
        if ((currentPage == 25 || currentPage == 0) && keys != 0) {
            // secret key sequence that switches on low detail mode
            int[] sequence = GameCanvas.keySequence;
            if (sequence[GameCanvas.sequenceIndex] == keys) {
                GameCanvas.sequenceIndex++;
                int[] nextSequence = GameCanvas.keySequence;
                // keySequence is terminated by -123. Reaching it switches on low detail and
                // restarts matching.
                if (nextSequence[GameCanvas.sequenceIndex] == -123) {
                    GameCanvas.lowDetail = true;
                    GameCanvas.sequenceIndex = 0;
                }
            } else {
                GameCanvas.sequenceIndex = 0;
            }
            for (int cheat = 0; cheat < 6; cheat++) {
                if (keys == cheatCodes[cheat][cheatProgress[cheat]]) {
                    cheatProgress[cheat]++;
                    // Each cheatCodes row ends with a negative entry. Cheat 5 completes only on
                    // page 0 and unlocks the rest. Every other cheat completes only after that
                    // unlock.
                    if (cheatCodes[cheat][cheatProgress[cheat]] < 0 && (cheat == 5 && currentPage == 0 || cheatsUnlocked)) {
                        if (cheat == 5) {
                            cheatsUnlocked = true;
                            break;
                        }
                        SoundManager.stop2();
                        SoundManager.playSound(1, false);
                        cheatProgress[cheat] = 0;
                        cheatFlags[cheat] = !cheatFlags[cheat];
                        if (cheatFlags[0]) {
                            GameCanvas.matchTime = 10;
                        } else {
                            // Same fixed-point formula as at kickoff. Scaling by 256 before
                            // dividing by 90 keeps a fraction, and the shift removes it. For
                            // example, matchLength 0 gives 180*256/90 = 512, then 512000>>8 =
                            // 2000. matchLength 1 gives 300*256/90 = 853, then 853000>>8 = 3332.
                            GameCanvas.matchTime = ((matchLength << 1) + 3) * 60 * 256 / 90 * 1000 >> 8;
                        }
                        if (!cheatFlags[1]) {
                            // Cheats 2 and 3 are one-shot: they clear themselves and set the score
                            // one goal apart, then end the match. They act only while cheat 1 is
                            // off.
                            if (cheatFlags[2]) {
                                cheatFlags[2] = false;
                                scores[0] = scores[1] + 1;
                                GameCanvas.teamInfo[0][8] = scores[0];
                                GameCanvas.teamInfo[1][8] = scores[1];
                                GameCanvas.matchTime = 10;
                            } else if (cheatFlags[3]) {
                                cheatFlags[3] = false;
                                scores[1] = scores[0] + 1;
                                GameCanvas.teamInfo[0][8] = scores[0];
                                GameCanvas.teamInfo[1][8] = scores[1];
                                GameCanvas.matchTime = 10;
                            } else if (cheatFlags[4]) {
                                cheatFlags[4] = false;
                                if (gameMode == 3) {
                                    selectedTeam = (byte) (teamTotal - 1);
                                    advanceTournament();
                                } else if (gameMode == 5) {
                                    // Runs until bracketRound is at least 2. Only playTurn can
                                    // change bracketRound here, so the loop ends only once
                                    // playTurn has advanced it.
                                    while (bracketRound < 2) {
                                        int total = 0;
                                        int found = 0;
                                        for (int round = 0; round < bracketRound + 1; round++) {
                                            total += 16 >> round;
                                        }
                                        int size = 16 >> bracketRound;
                                        // Round r holds 16>>r teams paired as (slot, slot+1).
                                        // Finding the player in the odd slot of a pair puts the
                                        // player on side 1.
                                        for (int slot = 0; slot < size; slot += 2) {
                                            if (bracket[slot + 1] == playerTeam) {
                                                found = 1;
                                            }
                                        }
                                        if (found == 1) {
                                            GameCanvas.sideControl[0] = 0;
                                            GameCanvas.sideControl[1] = 1;
                                        } else {
                                            GameCanvas.sideControl[0] = 1;
                                            GameCanvas.sideControl[1] = 0;
                                        }
                                        playTurn();
                                        if (found == 1) {
                                            int previousSize = 16 >> bracketRound - 1;
                                            for (int slot = 0; slot < previousSize; slot += 2) {
                                                if (bracket[slot] == playerTeam) {}
                                            }
                                        }
                                    }
                                }
                                GameCanvas.matchTime = 10;
                            }
                        }
                    }
                } else {
                    cheatProgress[cheat] = 0;
                }
            }
        }
        dispatchEvent(currentPage, 5);
        int pageOffset = lookupOffset(currentPage, 2);
        if ((keys & 0x50) != 0) {
            activateItem(currentPage, pageOffset + 10);
        }
        if ((keys & 0x20) != 0) {
            activateItem(currentPage, pageOffset + 14);
        }
        if (currentPage == 19) {
            if ((keys & 8) != 0) {
                if (canIncrease) {
                    choiceCount++;
                }
                refreshLevel = 1;
            }
            if ((keys & 4) != 0) {
                if (choiceCount > 0) {
                    choiceCount--;
                }
                refreshLevel = 1;
            }
            if (choiceCount > 0) {
                arrowFlags |= 4;
            } else {
                arrowFlags &= ~4;
            }
        }
        if (currentPage == 18 && gameMode == 5) {
            if ((keys & 8) != 0) {
                // One bracket column shows three of its 16>>roundIndex>>1 matches. Round 0 scrolls
                // 0..5, round 1 scrolls 0..1, and later rounds do not scroll.
                if (bracketScroll < (16 >> roundIndex >> 1) - 3) {
                    bracketScroll++;
                }
                verticalPos = 0;
                refreshLevel = 1;
            }
            if ((keys & 4) != 0) {
                if (bracketScroll > 0) {
                    bracketScroll--;
                }
                verticalPos = 0;
                refreshLevel = 1;
            }
            if ((keys & 2) != 0) {
                roundIndex++;
                if (roundIndex > 4) {
                    roundIndex = 0;
                }
                bracketScroll = 0;
                refreshLevel = 1;
            }
            if ((keys & 1) != 0) {
                roundIndex--;
                if (roundIndex < 0) {
                    roundIndex = 4;
                }
                bracketScroll = 0;
                refreshLevel = 1;
            }
        }
        // arrowFlags uses the key bits: 1 and 2 for horizontal arrows, 4 and 8 for vertical ones.
        if (horizontalMax > 0) {
            arrowFlags &= ~3;
            if ((keys & 1) != 0) {
                if (currentPage == 18 && gameMode == 5) {
                    verticalPos = 0;
                } else {
                    horizontalPos -= horizontalStep;
                    if (horizontalPos <= 0) {
                        horizontalPos = 0;
                    }
                    refreshLevel = 1;
                }
            }
            if ((keys & 2) != 0) {
                if (currentPage == 18 && gameMode == 5) {
                    verticalPos = 0;
                } else {
                    horizontalPos += horizontalStep;
                    if (horizontalPos > horizontalMax) {
                        horizontalPos = horizontalMax;
                    }
                    refreshLevel = 1;
                }
            }
            if (currentPage == 18 && gameMode == 5) {
                arrowFlags |= 1;
                arrowFlags |= 2;
            } else {
                if (horizontalPos > 0) {
                    arrowFlags |= 1;
                }
                if (horizontalPos < horizontalMax) {
                    arrowFlags |= 2;
                }
            }
        }
        if (itemCount <= 1) {
            int list = findScrollList(pageOffset);
            if (list >= 0) {
                int listOffset = list & 0xffff;
                // Scroll step is the visible line count minus one, so one line stays on screen
                // after a page step. For example, height 60 with spacing 11 gives 60/12-1 = 4.
                int step = (menuData[listOffset + 17] & 0xff) / (lineSpacing[menuData[listOffset + 13]] + 1) - 1;
                if (checkListInput(currentPage, keys) == 0) {
                    if ((keys & 4) != 0 && listPos > 0) {
                        listPos -= step;
                        refreshLevel = 1;
                    }
                    if ((keys & 8) != 0 && listPos < listMax - step) {
                        listPos += step;
                        refreshLevel = 1;
                    }
                }
            } else {
                int maxScroll = 0;
                // The entry table has 18-byte records starting 8 bytes in. The two header bytes
                // just before them give the line step and which entry scrolls.
                int entryOffset = lookupOffset(menuData[pageOffset + 2] & 0xff, 4);
                int entries = countEntries(entryOffset);
                entryOffset += 8;
                byte lineStep = menuData[entryOffset - 3];
                byte scrollEntry = menuData[entryOffset - 2];
                int entry = 0;
                while (entry < entries) {
                    int font = menuData[entryOffset + 13] & 0xff;
                    int height = menuData[entryOffset + 17] & 0xff;
                    int lines = menuData[pageOffset + 6 + entry] & 0xff;
                    int totalHeight = lines * (lineSpacing[font] + 1);
                    if (entry == scrollEntry) {
                        // Scroll limit is total lines minus the lines that fit, floored at 0.
                        maxScroll = lines - height / (lineSpacing[font] + 1);
                        if (maxScroll < 0) {
                            maxScroll = 0;
                        }
                        arrowFlags |= 0xc;
                        if (currentPage == 18 && gameMode == 3) {
                            maxScroll = listLength - 3;
                        }
                        if (currentPage == 18 && gameMode == 5) {
                            maxScroll = 20;
                        }
                    }
                    entry++;
                    entryOffset += 18;
                }
                if ((keys & 4) != 0) {
                    if (currentPage == 18) {
                        if (gameMode == 3) {
                            // Adding 7 modulo 8 steps back by one without going negative.
                            colorIndex = (colorIndex + 7) % 8;
                        }
                        verticalPos = 0;
                        refreshLevel = 1;
                    } else {
                        verticalPos -= lineStep;
                        refreshLevel = 1;
                    }
                }
                if ((keys & 8) != 0) {
                    if (currentPage == 18) {
                        if (gameMode == 3) {
                            colorIndex = (colorIndex + 1) % 8;
                        }
                        verticalPos = 0;
                        refreshLevel = 1;
                    } else {
                        verticalPos += lineStep;
                        refreshLevel = 1;
                    }
                }
                if (currentPage != 18 && verticalPos >= maxScroll) {
                    verticalPos = maxScroll;
                    arrowFlags &= ~8;
                }
                if (currentPage == 18 && gameMode == 5 && bracketScroll >= (16 >> roundIndex >> 1) - 3) {
                    arrowFlags &= ~8;
                }
                if (currentPage != 18 && verticalPos <= 0) {
                    verticalPos = 0;
                    arrowFlags &= ~4;
                }
                if (currentPage == 18 && gameMode == 3) {
                    arrowFlags |= 8;
                    arrowFlags |= 4;
                }
            }
        }
        int itemOffset = itemsOffset + (selected << 2);
        // Types 4 and 9 cycle through their options with wraparound. The third triggerAction
        // argument is 1 for a left press and 4 for a right press.
        if ((menuData[itemOffset + 1] & 0xff) == 4 || (menuData[itemOffset + 1] & 0xff) == 9) {
            // cycle through the options of the selected item
            int options = optionCount(menuData[itemOffset + 2] & 0xff);
            int action = menuData[itemOffset + 3] & 0xff;
            if ((keys & 1) != 0) {
                itemValues[selected]--;
                if (itemValues[selected] < 0) {
                    itemValues[selected] = options - 1;
                }
                triggerAction(currentPage, action, 1, itemValues[selected]);
                refreshLevel = 2;
            }
            if ((keys & 2) != 0) {
                itemValues[selected]++;
                if (itemValues[selected] >= options) {
                    itemValues[selected] = 0;
                }
                triggerAction(currentPage, action, 4, itemValues[selected]);
                refreshLevel = 2;
            }
        }
        int linkOffset = itemsOffset + (selected << 2);
        if ((menuData[linkOffset + 1] & 0xff) == 3) {
            int action = menuData[linkOffset + 3] & 0xff;
            if ((keys & 1) != 0) {
                triggerAction(currentPage, action, 1, itemValues[selected]);
                refreshLevel = 1;
            }
            if ((keys & 2) != 0) {
                triggerAction(currentPage, action, 4, itemValues[selected]);
                refreshLevel = 1;
            }
        }
        if (currentPage == 14) {
            // itemValues[0] wraps over 0..2 in mode 4 and 0..1 otherwise. The early return keeps
            // list selection below from also reacting on this page.
            if ((keys & 4) != 0 && --itemValues[0] < 0) {
                if (gameMode == 4) {
                    itemValues[0] = 2;
                } else {
                    itemValues[0] = 1;
                }
            }
            if ((keys & 8) != 0) {
                int maxValue;
                if (gameMode == 4) {
                    maxValue = 2;
                } else {
                    maxValue = 1;
                }
                if (++itemValues[0] > maxValue) {
                    itemValues[0] = 0;
                }
            }
            refreshLevel = 1;
            return;
        }
        if (itemCount > 1) {
            int belowFirst;
            int aboveLast;
            // With wrapSelection set, moving past either end wraps to the other end. Otherwise the
            // selection stops at the ends.
            if (wrapSelection) {
                belowFirst = itemCount - 1;
                aboveLast = 0;
            } else {
                belowFirst = 0;
                aboveLast = itemCount - 1;
            }
            if ((keys & 0xc) != 0) {
                if ((keys & 4) != 0) {
                    selected--;
                    if (selected < 0) {
                        selected = belowFirst;
                    }
                    firstVisible--;
                    if (firstVisible < 0) {
                        firstVisible = belowFirst;
                    }
                } else {
                    selected++;
                    if (selected > itemCount - 1) {
                        selected = aboveLast;
                    }
                    firstVisible++;
                    if (firstVisible > itemCount - 1) {
                        firstVisible = aboveLast;
                    }
                }
                if (currentPage != 12 && currentPage != 13 && currentPage != 3 && currentPage != 20 && currentPage != 21 && currentPage != 14) {
                    // On these pages the selection sits one below the first visible item, and the
                    // checks below wrap it back into 0..itemCount-1.
                    selected = firstVisible + 1;
                } else {
                    // scroll until the selected item fits on screen
                    firstVisible = 0;
                    // Moves the top of the list down until the selected item lies within 220
                    // pixels less four line heights of it.
                    while (itemPositions[selected] - itemPositions[firstVisible] > 220 - (lineSpacing[0] << 2)) {
                        firstVisible++;
                    }
                }
                if (selected > itemCount - 1) {
                    selected -= itemCount;
                }
                if (selected < 0) {
                    selected += itemCount;
                }
                refreshLevel = 1;
            }
        }
    }

    public static void process(Graphics graphics, int keys) {
        drawPage(graphics);
        handleInput(keys);
        if (musicEnabled != 0 && currentPage != 25) {
            SoundManager.playMusic(0, true);
        }
        if (reloadMenu) {
            // The old menu data is dropped and collected before loading the new file, so both are
            // never held at once. A failure before reloadMenu is cleared leaves it set, so the
            // reload runs again on the next call.
            menuData = null;
            try {
                System.gc();
                menuData = GameCanvas.getData(menuFiles[language], menuFileSizes[language]);
                System.gc();
                initMenu();
                if (dataSet == 0) {
                    actorData = null;
                    System.gc();
                    loadActorData(dataSet);
                }
                reloadMenu = false;
                // The intro page is chosen only once. Progress below 5 opens page 1, otherwise
                // page 2. Later reloads go to page 0.
                if (!GameCanvas.introShown && GameCanvas.bg_loaded_ok) {
                    GameCanvas.introShown = true;
                    if (GameCanvas.progress < 5) {
                        loadPage(1, 0);
                    } else {
                        loadPage(2, 0);
                    }
                } else {
                    loadPage(0, 0);
                }
            } catch (Exception exception) {
                System.out.println("caught exception at line 17761   " + exception);
            }
        }
        if (matchPending) {
            GameCanvas.menuVisible = false;
            startMatch(true);
            // Clears the key state so the press that started the match does not carry into it.
            GameCanvas.keys = 0;
            GameCanvas.keyHeld = false;
        }
    }

    // writes the decimal digits of value into textBuffer and returns the end position
    private static int formatNumber(int value, int pos, int digits, boolean trailingSpace, boolean started) {
        if (value < 0) {
            textBuffer[pos++] = 45;
            value = -value;
        }
        for (int i = 0; i < digits; i++) {
            digitBuffer[digits - 1 - i] = (byte) (value % 10);
            value /= 10;
        }
        for (int i = 0; i < digits; i++) {
            if (started || digitBuffer[i] > 0 || i == digits - 1) {
                textBuffer[pos++] = (byte) (digitBuffer[i] + 48);
                started = true;
            }
        }
        if (trailingSpace) {
            textBuffer[pos++] = 32;
        }
        textBuffer[pos] = 0;
        return pos;
    }

    public static void tick() {
        inMenu = false;
        switch (gameMode) {
            case 0:
            case 1:
            case 2:
                loadPage(24, 0);
                break;
            case 3:
            case 5:
                loadPage(24, 9);
                break;
            case 4:
                loadPage(30, 0);
                break;
            default:
                break;
        }
        // A margin above three goals either way shifts handicap by 2. For example, 5-1 adds 2 and
        // 1-5 subtracts 2.
        int difference = scores[0] - scores[1];
        if (difference > 3) {
            handicap += 2;
        } else if (difference < -3) {
            handicap -= 2;
        }
    }

    private static int readInt(byte[] data, int offset) {
        // Big-endian. In the last term << binds before &, so the mask still strips the sign
        // extension of the low byte.
        return (data[offset + 0] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | data[offset + 3] << 0 & 0xff;
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset + 0] = (byte) (value >> 24 & 0xff);
        data[offset + 1] = (byte) (value >> 16 & 0xff);
        data[offset + 2] = (byte) (value >> 8 & 0xff);
        data[offset + 3] = (byte) (value >> 0 & 0xff);
    }

    private static void startMatch(boolean reset) {
        int side;
        int player;
        int opponent;
        // side is 0 when the player controls teamA and 1 when the player controls teamB. player
        // and opponent follow that choice.
        if (teamA != playerTeam) {
            side = 1;
            player = teamB;
            opponent = teamA;
        } else {
            side = 0;
            player = teamA;
            opponent = teamB;
        }
        if (reset) {
            for (int i = 0; i < 6; i++) {
                cheatFlags[i] = false;
            }
            for (int i = 0; i < 14; i++) {
                scores[i] = 0;
            }
            for (int i = 0; i < 3; i++) {
                recentEvents[i] = -1;
            }
            for (int i = 0; i < 16; i++) {
                matchStats[i] = 0;
            }
            GameCanvas.gameOver = false;
            eventCount = 0;
            GameCanvas.kickoff = true;
            // Match time is (2*matchLength+3)*60*1000/90, computed in 8-bit fixed point so integer
            // division by 90 loses less. matchLength 0 gives 2000.
            GameCanvas.matchTime = ((matchLength << 1) + 3) * 60 * 256 / 90 * 1000 >> 8;
            GameCanvas.resetBattle(gameMode, player, opponent, side);
            // Each team name is length-prefixed: byte 0 holds 3 and bytes 1..3 the characters.
            System.arraycopy(toBytes(teamNameTable[dataSet][player]), 0, teamNames[0], 1, 3);
            System.arraycopy(toBytes(teamNameTable[dataSet][opponent]), 0, teamNames[1], 1, 3);
            teamNames[0][0] = teamNames[1][0] = 3;
            for (int i = 0; i < 4; i++) {
                loadRecord(10, i, teamRecords[i]);
            }
            for (int i = 0; i < 10; i++) {
                loadRecord(9, i, playerRecords[i]);
            }
            // Mode 4 plays two periods and goes to state 9 after loading. Other modes go to state
            // 5.
            if (gameMode == 4) {
                GameCanvas.periods = 2;
                GameCanvas.stateAfterLoad = 9;
                GameCanvas.setMode(4);
            } else {
                GameCanvas.stateAfterLoad = 5;
                GameCanvas.setMode(4);
            }
        }
        GameCanvas.loadActorRecord(actorData, player, actorBuffer, 0, true);
        GameCanvas.loadActorRecord(actorData, opponent, actorBuffer, 1, true);
        // One-shot cheat: it sets the low byte of attribute 34 to 1 for all 11 players on side 1,
        // then clears itself.
        if (cheatFlags[1]) {
            cheatFlags[1] = false;
            for (int i = 0; i < 11; i++) {
                GameCanvas.playerAttributes[1][i][34] &= ~0xff;
                GameCanvas.playerAttributes[1][i][34] |= 1;
            }
        }
        matchPending = false;
    }
}
