/*
 * Draws and drives the application's main screen on a MIDP Canvas: an animated intro while tick
 * stays above -10, then a title page with a pop-up five-item menu. A Timer fires RefreshTask every
 * 150 ms, and the static accessors at the bottom let that task lower tick, reload the date and
 * reach the timer. Key presses and soft-key commands change shared static state (colour scheme,
 * language, search mode, panel position) and then repaint, while menu choices hand off to
 * MonanBaithuoc screens. At start-up, saved state is restored through AppStore and then either
 * checked against stored fields or used with the date to compute a checksum. searchEntries matches
 * a query against a table and builds grouped result text.
 */
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own CommandListener; setupCommands registers it for every soft-key command it adds.
 */
public final class HerbMenuCanvas extends Canvas implements CommandListener {

    /**
     * Shared by randomInt for the seed and the intro's icon positions; each intro frame draws 32
     * values, so the positions change on every repaint.
     */
    private Random random = new Random();
    private Image iconImage = null;
    private Image menuImage = null;

    /**
     * Background index 0 to 7, cycled by key 0 while the menu is closed; any other value falls to
     * the default blue in paint.
     */
    public static int colorScheme = 2;
    public static int styleIndex = 0;
    /**
     * A first run gets a value from 1 to 998 from randomInt; computeChecksum multiplies it by 101.
     */
    public static int seed;
    public static int checksum = 0;
    private static boolean menuOpen = false;
    public static boolean registered = false;
    /**
     * Starts true and is cleared by initialize only when a registered install's stored fields
     * differ from savedData.
     */
    public static boolean valid = true;
    /**
     * Passed to the removeDiacritics calls on screen text and toggled by key 2, which also copies
     * it to MonanBaithuoc.accented.
     */
    public static boolean vietnameseMode = true;

    /**
     * Menu row index 0 to 4, wrapped by UP and DOWN; starts at 3.
     */
    private int selectedItem = 3;
    /**
     * Counts down from 0 through decrementTick; paint shows the intro while it is above -10 and
     * uses its absolute value to pick the title colour.
     */
    private int tick = 0;
    private Timer timer;
    private int screenWidth = getWidth();
    private int screenHeight = getHeight();
    /**
     * Seven entries that initialize compares one by one with AppStore.readFields on registered
     * installs.
     */
    public static String[] savedData = new String[7];
    /**
     * Seven title colours indexed by |tick| % 7, so the intro title changes colour each time tick
     * moves.
     */
    private int[] palette = {0xFFFFFF, 0x66FF66, 0xAAFFAA, 0x3EFFB0, 0x3EFFFF, 0xFF09FF, 0xFF0026};
    private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Left edge of the menu panel, moved by keys 7, 8 and 9 and by LEFT/RIGHT while the menu is
     * open; LEFT stops at 0 and RIGHT at screenWidth - 30.
     */
    public static int panelX = 0;
    /**
     * 0 draws a grey panel with black labels; 1 draws the tiled menuImage, or a grey fill without
     * it, with cyan labels and a cyan highlight.
     */
    public static int panelStyle = 0;
    /**
     * Row height for the header, the menu rows and most text offsets in paint.
     */
    private int lineHeight = normalFont.getHeight();
    private Command menuCommand;
    private Command diseaseToFoodCommand;
    private Command foodToDiseaseCommand;
    private Command selectCommand;
    private String hint = "Sao l\u1ea1i kh\u00f4ng c\u00f3?";
    /**
     * 0 or 1 decides which OK command and hint updateSearchMode installs; commandAction flips
     * between them.
     */
    public static int searchMode = 0;
    /**
     * Filled from the Calendar by loadDate and used by computeChecksum.
     */
    public static int day;
    public static int month;
    public static int year;

    public HerbMenuCanvas() {
        try {
            // Any exception from initialize is printed and swallowed, so construction still
            // completes, possibly without commands or timer.
            this.initialize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds every soft-key command so the labels follow vietnameseMode; runs at start-up and
     * after key 2.
     */
    private void setupCommands() {
        // On a rebuild the old commands must go first, or the screen would carry both the old and
        // the new labels.
        if (menuCommand != null) {
            removeCommand(menuCommand);
            removeCommand(selectCommand);
            removeCommand(diseaseToFoodCommand);
            removeCommand(foodToDiseaseCommand);
        }
        menuCommand = new Command("Menu", Command.BACK, 1);
        selectCommand = new Command(MonanBaithuoc.removeDiacritics("Ch\u1ecdn", vietnameseMode), Command.BACK, 1);
        diseaseToFoodCommand = new Command(MonanBaithuoc.removeDiacritics("B\u1ec7nh-\u0102n", vietnameseMode), Command.OK, 1);
        foodToDiseaseCommand = new Command(MonanBaithuoc.removeDiacritics("\u0102n-B\u1ec7nh", vietnameseMode), Command.OK, 1);
        // Adds one of the two OK commands and sets hint for the current searchMode.
        updateSearchMode();
        // Only one of Menu and select is shown at a time, matching whether the panel is open.
        addCommand(menuOpen ? selectCommand : menuCommand);
        setCommandListener(this);
    }

    private void initialize() {
        // Centres the panel on the width of one fixed sample label; key 8 recomputes the same
        // position.
        panelX = (screenWidth - normalFont.stringWidth("\u0110\u0103ng k\u00fd dung")) / 2;

        byte[] saved;
        // Existing saved data wins; only a first run draws a new seed and takes a snapshot of the
        // fields.
        if ((saved = AppStore.readSavedData()) != null) {
            AppStore.restoreSavedData(saved);
        } else {
            seed = randomInt(998);
            savedData = AppStore.readFields();
        }

        setupCommands();
        timer = new Timer();
        // RefreshTask runs at once and then every 150 ms for as long as this timer lives.
        timer.schedule(new RefreshTask(this), 0L, 150L);

        // Registered installs are checked field by field; loaded must hold at least
        // savedData.length entries, and the first mismatch clears valid and ends the check.
        if (registered) {
            String[] loaded = AppStore.readFields();
            for (int i = 0; i < savedData.length; i++) {
                if (loaded[i].compareTo(savedData[i]) != 0) {
                    valid = false;
                    break;
                }
            }
        } else {
            // Unregistered installs instead load today's date and derive checksum from it and
            // seed.
            loadDate();
            checksum = computeChecksum();
        }

        // Either image may be absent; paint then draws single pixels for icons and a plain fill
        // for the panel.
        try {
            iconImage = Image.createImage("/icon.png");
            menuImage = Image.createImage("/menu.png");
        } catch (Exception ex) {
            // images are optional
        }
    }

    /**
     * Returns 1 to bound: the remainder lies in -(bound-1)..bound-1, abs maps it to 0..bound-1 and
     * +1 shifts it up, so 998 gives 1 to 998. bound must not be zero.
     */
    private int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound) + 1;
    }

    /**
     * Draws either the intro and returns early, or the title page with the menu panel on top when
     * menuOpen.
     */
    protected final void paint(Graphics g) {
        g.setFont(normalFont);

        // Set background color based on colorScheme
        if (colorScheme == 0) {
            g.setColor(0, 0, 0);
        } else if (colorScheme == 1) {
            g.setColor(0, 0, 0x80);
        } else if (colorScheme == 2) {
            g.setColor(0, 0, 0xFF);
        } else if (colorScheme == 3) {
            g.setColor(0, 128, 255);
        } else if (colorScheme == 4) {
            g.setColor(0x8000FF);
        } else if (colorScheme == 5) {
            g.setColor(128, 0, 0);
        } else if (colorScheme == 6) {
            g.setColor(0x808000);
        } else if (colorScheme == 7) {
            g.setColor(255, 255, 255);
        } else {
            g.setColor(0, 128, 255);
        }

        // Fill background
        g.fillRect(0, 0, screenWidth, screenHeight + (lineHeight << 1));
        g.setColor(255, 255, 255);

        // tick starts at 0, so the intro shows until decrementTick has lowered it to -10.
        if (tick > -10) {
            // Draw the starting animation/intro screen
            if (colorScheme == 0) {
                g.setColor(0, 0, 0);
            } else if (colorScheme == 1) {
                g.setColor(0, 0, 0x80);
            } else if (colorScheme == 2) {
                g.setColor(0, 0, 0xFF);
            } else if (colorScheme == 3) {
                g.setColor(0, 128, 255);
            } else if (colorScheme == 4) {
                g.setColor(0x8000FF);
            } else if (colorScheme == 5) {
                g.setColor(0x800000);
            } else if (colorScheme == 6) {
                g.setColor(0x808000);
            } else {
                g.setColor(0, 128, 255);
            }

            g.fillRect(0, 0, screenWidth, screenHeight + (lineHeight << 1));
            g.setColor(255, 255, 255);
            // The clip keeps icons out of the two extra line heights filled below the screen.
            g.setClip(0, 0, screenWidth, screenHeight);

            // Draw random icons
            for (int i = 0; i <= 15; i++) {
                int x = randomInt(screenWidth);
                int y = randomInt(screenHeight);
                if (iconImage == null) {
                    g.drawLine(x, y, x, y);
                } else {
                    g.drawImage(iconImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Draw color-cycling title
            g.setColor(palette[Math.abs(tick) % 7]);
            g.drawString(
                    MonanBaithuoc.removeDiacritics("M\u00f3n \u0103n  b\u00e0i thu\u1ed1c", vietnameseMode),
                    screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString(
                    MonanBaithuoc.removeDiacritics("Tr\u1ecb b\u1ec7nh <=> M\u00f3n \u0103n", vietnameseMode),
                    screenWidth / 2, lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
            g.setColor(255, 255, 0);
            g.drawString(
                    MonanBaithuoc.removeDiacritics("Tg: Tr\u1ea7n V\u0103n An", vietnameseMode),
                    screenWidth / 2, screenHeight - (lineHeight << 1), Graphics.HCENTER | Graphics.TOP);
            // Returning here skips the title page and the menu during the intro.
            return;
        }

        // Draw header bar
        g.setColor(218, 218, 218);
        g.fillRect(0, 0, screenWidth, lineHeight);
        g.setClip(0, 0, screenWidth, screenHeight);

        // Title with shadow effect
        g.setColor(255, 255, 255);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        // Drawn in white here and again in black one pixel left and one down, which gives the
        // shadow.
        g.drawString(
                MonanBaithuoc.removeDiacritics("M\u00d3N \u0102N B\u00c0I THU\u1ed0C", vietnameseMode),
                screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        g.drawString(
                MonanBaithuoc.removeDiacritics("M\u00d3N \u0102N B\u00c0I THU\u1ed0C", vietnameseMode),
                (screenWidth / 2) - 1, 1, Graphics.HCENTER | Graphics.TOP);
        g.setColor(255, 255, 255);
        // On the white scheme 7 the following text turns black so it stays visible.
        if (colorScheme == 7) {
            g.setColor(0);
        }

        // Search hint
        g.drawString(MonanBaithuoc.removeDiacritics(hint, vietnameseMode), screenWidth / 2, lineHeight + (lineHeight / 2), Graphics.HCENTER | Graphics.TOP);
        g.setFont(smallFont);

        // Proverb
        g.drawString(
                MonanBaithuoc.removeDiacritics("B\u1ec7nh \u1edf ngo\u00e0i mi\u1ec7ng m\u00e0 v\u00e0o", vietnameseMode),
                screenWidth / 2, (screenHeight / 2) - lineHeight, Graphics.HCENTER | Graphics.TOP);
        g.drawString(
                MonanBaithuoc.removeDiacritics("V\u1ea1 \u1edf trong mi\u1ec7ng tr\u00e0o ra!", vietnameseMode),
                screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString(
                MonanBaithuoc.removeDiacritics("(Ch\u00e2m ng\u00f4n Vi\u1ec7t nam)", vietnameseMode),
                screenWidth / 2, (screenHeight / 2) + lineHeight, Graphics.HCENTER | Graphics.TOP);

        // Usage hint
        int smallHeight = smallFont.getHeight();
        // Sits one normal line plus one small line above the bottom edge.
        g.drawString(
                MonanBaithuoc.removeDiacritics("Nh\u1ea5n ph\u00edm <1> \u0111\u1ec3 tra", vietnameseMode),
                screenWidth / 2, (screenHeight - lineHeight) - smallHeight, Graphics.HCENTER | Graphics.TOP);
        g.setFont(normalFont);
        g.setClip(0, 0, screenWidth, screenHeight);

        // Draw menu panel if open
        if (menuOpen) {
            // Panel width is the sample label's width plus 4 pixels of padding.
            int menuWidth = normalFont.stringWidth("\u0110\u0103ng k\u00fd dung") + 4;
            int menuLeft = panelX;

            // Draw menu background
            g.setColor(178, 178, 178);
            // Confines all panel drawing, including the oversized fills and tiles, to a box five
            // and a half rows tall ending at the screen bottom; with screenHeight 320 and
            // lineHeight 20 its top is 320 - 100 - 10 = 210.
            g.setClip(menuLeft, (screenHeight - lineHeight * 5) - (lineHeight / 2), menuWidth, (lineHeight * 5) + (lineHeight / 2));

            // Fill menu background based on panel style
            if (panelStyle == 0) {
                g.fillRect(menuLeft, ((screenHeight - lineHeight * 5) + 1) - (lineHeight / 2), menuWidth, (lineHeight * 5) + lineHeight);
            }

            int scrollOffset = 0;
            // Only when at least seven rows fit is the tile pattern shifted up by two line
            // heights.
            if ((screenHeight - lineHeight * 6) > lineHeight) {
                scrollOffset = lineHeight;
            }

            // Draw menu background pattern if panelStyle is 1 (custom image)
            if (panelStyle == 1) {
                if (menuImage != null) {
                    // Draw tiled background image
                    for (int col = 0; col <= (menuWidth / 32) + 1; col++) {
                        for (int row = 0; row <= (5 * lineHeight / 32) + 1; row++) {
                            int xPos = menuLeft + (col << 5);
                            int yPos = ((screenHeight - lineHeight * 5) + (row << 5)) - (scrollOffset << 1);
                            g.drawImage(menuImage, xPos, yPos, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }

                // Fall back to a plain fill if there is no menuImage
                if (menuImage == null) {
                    g.fillRect(menuLeft, ((screenHeight - lineHeight * 5) + 1) - (lineHeight / 2), menuWidth, (lineHeight * 5) + lineHeight);
                }
            }

            // Draw menu border
            g.setColor(255, 255, 255);
            // Only the top and left edges get a border line.
            g.drawLine(menuLeft, (screenHeight - lineHeight * 5) - (lineHeight / 2), menuLeft + menuWidth, (screenHeight - lineHeight * 5) - (lineHeight / 2));
            g.drawLine(menuLeft, (screenHeight - lineHeight * 5) - (lineHeight / 2), menuLeft, screenHeight);

            // Draw selected menu item background
            if (panelStyle == 1) {
                g.setColor(0, 255, 255);
            } else {
                g.setColor(255, 255, 255);
            }

            // Row m starts at screenHeight - (5 - m) * lineHeight - lineHeight / 2; with 320 and
            // 20, row 3 starts at 270 and the highlight fills 271 to 289, inset by one pixel.
            g.fillRect(menuLeft + 1, (screenHeight - (5 - selectedItem) * lineHeight) - (lineHeight / 2) + 1, menuWidth - 1, lineHeight - 1);

            // Draw gradient for selected item
            int shadowHeight = lineHeight / 2;
            // The cap at 10 keeps 255 - 25 * s at 5 or more, a valid colour component for
            // setColor.
            if (shadowHeight > 10) {
                shadowHeight = 10;
            }

            // With lineHeight 20, shadowHeight is 10 and for row 3 on a 320 screen shadowY is 320
            // - 40 + 5 = 285; lines run from 295, darkest at s = 10, up to 285 at full brightness.
            int shadowY = (screenHeight - (5 - selectedItem) * lineHeight) + (shadowHeight / 2);
            for (int s = shadowHeight; s >= 0; s--) {
                if (panelStyle == 1) {
                    g.setColor(0, 255 - (s * 25), 255 - (s * 25));
                } else {
                    g.setColor(255 - (s * 25), 255 - (s * 25), 255 - (s * 25));
                }
                g.drawLine(menuLeft, shadowY + s, menuLeft + menuWidth, shadowY + s);
            }

            // Draw menu items
            String[] menuItems = {
                "Th\u00eam, s\u1eeda...",
                "\u0110\u0103ng k\u00fd d\u00f9ng",
                "Gi\u1edbi thi\u1ec7u\u2026",
                "Tr\u1ee3 gi\u00fap",
                "Tho\u00e1t"
            };

            // Five labels in the same order as runSelectedItem's indices 0 to 4.
            for (int m = 0; m <= 4; m++) {
                String itemText = MonanBaithuoc.removeDiacritics(menuItems[m], vietnameseMode);
                // On the grey style every label is black; on the image style only the selected one
                // is black and the rest are cyan.
                if (panelStyle == 0) {
                    g.setColor(0);
                } else if (m == selectedItem) {
                    g.setColor(0);
                } else {
                    g.setColor(0, 255, 255);
                }
                g.drawString(itemText, menuLeft + 2, (screenHeight - lineHeight * (5 - m)) - (lineHeight / 2), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void loadDate() {
        Calendar cal = Calendar.getInstance();
        // Calendar field 5 is DAY_OF_MONTH, 2 is MONTH and 1 is YEAR; MONTH counts from 0, hence
        // the +1.
        day = cal.get(5);
        month = cal.get(2) + 1;
        year = cal.get(1);
    }

    /**
     * A searchMode other than 0 or 1 leaves both commands and the hint as they are.
     */
    private void updateSearchMode() {
        if (searchMode == 1) {
            removeCommand(diseaseToFoodCommand);
            addCommand(foodToDiseaseCommand);
            hint = "T\u1eeb b\u1ec7nh t\u00ecm m\u00f3n \u0103n";
            return;
        }
        if (searchMode == 0) {
            hint = "T\u1eeb m\u00f3n \u0103n t\u00ecm tr\u1ecb b\u1ec7nh ";
            removeCommand(foodToDiseaseCommand);
            addCommand(diseaseToFoodCommand);
        }
    }

    /**
     * Closes the panel and restores the Menu command before dispatching; each index opens one
     * MonanBaithuoc screen, 2 and 3 both call showHelpForm with different second arguments, and 4
     * calls exit.
     */
    private void runSelectedItem() {
        menuOpen = false;
        addCommand(menuCommand);
        removeCommand(selectCommand);
        repaint();
        if (selectedItem == 0) {
            MonanBaithuoc.showNewDataForm(this);
        }
        if (selectedItem == 1) {
            MonanBaithuoc.showRegisterForm(this);
        }
        if (selectedItem == 2) {
            MonanBaithuoc.showHelpForm(this, 1);
        }
        if (selectedItem == 3) {
            MonanBaithuoc.showHelpForm(this, 0);
        }
        if (selectedItem == 4) {
            MonanBaithuoc.exit();
        }
    }

    /**
     * OK commands toggle the search mode but are ignored while the panel is open; the Menu label
     * opens or closes the panel, and any other command, the select command, runs the highlighted
     * item.
     */
    public final void commandAction(Command cmd, Displayable display) {
        int type = cmd.getCommandType();
        String label = cmd.getLabel();
        if (type == Command.OK) {
            if (menuOpen) {
                return;
            }
            if (searchMode == 0) {
                searchMode = 1;
            } else {
                searchMode = 0;
            }
            updateSearchMode();
            repaint();
            return;
        }
        // The Menu label is plain text in both language modes, so this test holds after key 2 as
        // well.
        if (label.equals("Menu")) {
            menuOpen = !menuOpen;
            if (menuOpen) {
                removeCommand(menuCommand);
                addCommand(selectCommand);
            }
            repaint();
            return;
        }
        runSelectedItem();
    }

    protected final void keyRepeated(int key) {
    }

    protected final void keyReleased(int key) {
    }

    /**
     * Number keys are handled first and the same key's game action second, so one press can
     * trigger both.
     */
    protected final void keyPressed(int key) {
        switch (key) {
            // Key 0 cycles panelStyle 0..1 while the menu is open and colorScheme 0..7 otherwise.
            case KEY_NUM0:
                if (menuOpen) {
                    panelStyle++;
                    if (panelStyle > 1) {
                        panelStyle = 0;
                    }
                }
                if (!menuOpen) {
                    colorScheme++;
                    if (colorScheme > 7) {
                        colorScheme = 0;
                    }
                }
                repaint();
                break;
            case KEY_NUM1:
                MonanBaithuoc.showSearchForm(this);
                break;
            case KEY_NUM2:
                vietnameseMode = !vietnameseMode;
                MonanBaithuoc.accented = vietnameseMode;
                // setupCommands rebuilds the command labels in the new mode.
                setupCommands();
                repaint();
                break;
            // Keys 7, 8 and 9 snap the panel to the left edge, the centre, or 4 pixels short of
            // the right side.
            case KEY_NUM7:
                if (menuOpen) {
                    panelX = 0;
                }
                break;
            case KEY_NUM8:
                if (menuOpen) {
                    panelX = (screenWidth - normalFont.stringWidth("\u0110\u0103ng k\u00fd dung")) / 2;
                }
                break;
            case KEY_NUM9:
                if (menuOpen) {
                    panelX = (screenWidth - normalFont.stringWidth("\u0110\u0103ng k\u00fd dung")) - 4;
                }
        }
        switch (getGameAction(key)) {
            case UP:
                // On phones where 2, 4, 6 and 8 also report UP, LEFT, RIGHT and DOWN, these checks
                // stop those number keys from also moving the menu, so 2 keeps its language toggle
                // and 8 its centring.
                if (key != KEY_NUM2 && menuOpen) {
                    selectedItem--;
                    if (selectedItem < 0) {
                        selectedItem = 4;
                    }
                }
                break;
            case LEFT:
                // LEFT and RIGHT nudge the panel one pixel per press.
                if (key != KEY_NUM4 && menuOpen) {
                    panelX--;
                    if (panelX < 0) {
                        panelX = 0;
                    }
                }
                break;
            case RIGHT:
                if (key != KEY_NUM6 && menuOpen) {
                    panelX++;
                    if (panelX > screenWidth - 30) {
                        panelX = screenWidth - 30;
                    }
                }
                break;
            case DOWN:
                if (key != KEY_NUM8 && menuOpen) {
                    selectedItem++;
                    if (selectedItem > 4) {
                        selectedItem = 0;
                    }
                }
                break;
            case FIRE:
                if (menuOpen) {
                    runSelectedItem();
                }
                break;
        }
        // Repaints after every key, even ones that changed nothing.
        repaint();
    }

    // Derives a code from the current date and the random seed, kept between 100000 and 1000000
    private static int computeChecksum() {
        // Day 15, for example, contributes (15 % 8) * 101011 = 707077 before the other terms are
        // added.
        int result = (month * 101) + ((day % 8) * 101011) + year + (day * 11) + (seed * 101);
        boolean done = false;
        // Values above 1000000 drop by 1000 until under it and end between 999001 and 999999, so
        // 1234567 ends at 999567; exactly 1000000 is left unchanged.
        if (result > 1000000) {
            while (!done) {
                result -= 1000;
                if (result < 1000000) {
                    done = true;
                }
            }
        }
        done = false;
        // Values below 100000 rise by 10000 until above it, so 52000 becomes 102000; exactly
        // 100000 is left unchanged.
        if (result < 100000) {
            while (!done) {
                result += 10000;
                if (result > 100000) {
                    done = true;
                }
            }
        }
        return result;
    }

    /**
     * Turns every listed symbol into a space, collapses runs of spaces to one and trims; "a--b"
     * becomes "a  b" and then "a b".
     */
    private static String stripPunctuation(String input) {
        String symbols = "-_=+.,|/;':`~!@#$%^&*()[{]}?><";
        for (int i = 0; i < input.length(); i++) {
            if (symbols.indexOf(input.charAt(i)) >= 0) {
                // String.replace swaps every occurrence of that character at once, not only the
                // one at i.
                input = input.replace(input.charAt(i), ' ');
            }
        }
        // Each pass deletes one space from the first pair found, repeating until no pair remains.
        for (int doubleSpace = input.indexOf("  "); doubleSpace >= 0; doubleSpace = input.indexOf("  ")) {
            if (doubleSpace >= 0) {
                input = input.substring(0, doubleSpace) + input.substring(doubleSpace + 1);
            }
        }
        return input.trim();
    }

    /**
     * Rows are read as a key in [0], a name in [1] and an optional detail in [2]; matches are
     * grouped under their key.
     */
    public static String searchEntries(String[][] database, String query) {
        String result = "";
        String line = null;
        String currentGroup = "XXX";
        // Unregistered users search only the first third of the rows, rounded down, so 10 rows
        // give 3.
        int limit = database.length / 3;
        if (registered) {
            limit = database.length;
        }

        // The length cap is checked before each row, so the last appended line can take the text
        // past 1280 characters.
        for (int i = 0; i < limit && result.length() <= 1280; i++) {
            String entry = database[i][0];
            // Spaces padded onto the entry and the query mean the query matches only at word
            // boundaries; the query is lower-cased here but the entry is not.
            entry = " " + MonanBaithuoc.removeDiacritics(stripPunctuation(entry), false) + " ";
            boolean found = entry.indexOf(" " + MonanBaithuoc.removeDiacritics(stripPunctuation(query), false).toLowerCase() + " ") >= 0;
            if (found) {
                // An empty detail gives a line with the name alone.
                if (database[i][2].length() > 0) {
                    line = "- " + database[i][1] + ": " + database[i][2] + ".\n ";
                } else {
                    line = "- " + database[i][1] + "\n ";
                }
                // "XXX" is the starting group so the first match writes a header; a new key writes
                // "+key:" before its line, repeats of the current key append only the line, and a
                // new key equal to "XXX" sets the group but appends nothing.
                if (currentGroup.compareTo(database[i][0]) != 0) {
                    currentGroup = database[i][0];
                    if (currentGroup.compareTo("XXX") != 0) {
                        result = result + "+" + currentGroup + ":\n " + line;
                    }
                } else {
                    result = result + line;
                }
            }
        }
        // The result follows the screen's current accent mode.
        return MonanBaithuoc.removeDiacritics(result, vietnameseMode);
    }

    // Accessors used by RefreshTask
    static void refreshDate(HerbMenuCanvas canvas) {
        // Re-reads the calendar into day, month and year.
        loadDate();
    }

    static int decrementTick(HerbMenuCanvas canvas) {
        // Pre-decrement, so the caller gets the new value: from 0 the first call returns -1.
        return --canvas.tick;
    }

    static Timer getTimer(HerbMenuCanvas canvas) {
        // Lets the refresh task reach the canvas's timer field.
        return canvas.timer;
    }

    static Timer clearTimer(HerbMenuCanvas canvas, Timer timer) {
        // Clears the canvas's timer field; the method returns null.
        canvas.timer = null;
        return null;
    }
}
