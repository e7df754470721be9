/*
 * Runs the shop screen, where the player moves items between a ten-slot shop tray and their own
 * four-slot hand, and where the enemy can buy from the tray. handleKey moves the cursor between
 * the two trays and opens or commits a two-press choice, and takeCard and returnCard move one
 * [item id, price] pair and adjust player money. moveSlotsToHand lets the enemy buy, in an order
 * set by game difficulty. paint draws both trays, the cursor and the animated icon, and then
 * recomputes the price and name captions from the cursor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class InventoryPanel {
     /**
      * Top-left of the highlight frame. paint draws it here and again 2 pixels further out, so
      * switching trays only changes these and slotX/slotY.
      */
     int boxX;
     int boxY;
     /**
      * Top-left of the active tray's first slot, which is where the red cursor square starts. It
      * is (13,40) for the shop grid and (110,142) for the hand, matching drawGrid.
      */
     int slotX;
     int slotY;
    /**
     * Shop tray of ten entries, each [item id, price]; id 0 marks an empty slot and id n draws
     * propImages[n-1]. It is not allocated here, so it must be assigned before takeCard,
     * returnCard, moveSlotsToHand or paint run.
     */
    public int[][] slots;
    private GameCanvas game;
     /**
      * Index into the active tray: 0..9 over the shop tray and 0..3 over the player's hand, kept
      * in range by the left, right, up and down keys.
      */
     int cursor = 0;
     /**
      * True while the cursor is in the player's hand (selling) and false while it is in the shop
      * tray (buying).
      */
     boolean ownTray = true;
     /**
      * True while the Yes/Cancle box is shown; movement keys do nothing while it is set.
      */
     boolean selecting = false;
     String priceText;
     String nameText;
     int animFrame;
     /**
      * Flipped on each confirm press. The purchase or sale runs on the press that flips it back to
      * true.
      */
     boolean blinkOn = true;
    private int frameTicks  = 0;

    /**
     * Starts with the cursor in the hand. The captions come from the first prop table row until
     * the first paint replaces them.
     */
    public InventoryPanel(GameCanvas game) {
        this.game = game;
        boxX = 105;
        boxY = 137;
        slotX = 110;
        slotY = 142;
        this.priceText = String.valueOf(this.game.propTable[0][1]);
        this.nameText = this.game.propNames[0];
        this.animFrame = 0;
    }

    /**
     * Sells the hand item under the cursor into the first free shop slot and refunds half its
     * price, rounded down, so a price of 150 pays 75. Item id 6 is refused and an empty hand slot
     * does nothing.
     */
    public void takeCard() {
        if (this.game.player.slots[this.cursor][0] == 6) {
            return;
        }
        if (this.game.player.slots[this.cursor][0] != 0) {
            int index;
            // The empty loop stops at the first free tray slot, or at 10 when all ten are taken.
            for (index = 0; index < 10 && this.slots[index][0] != 0; ++index) {
            }
            if (index < 10) {
                this.slots[index][0] = this.game.player.slots[this.cursor][0];
                this.slots[index][1] = this.game.player.slots[this.cursor][1];
            } else {
                // tray is full: the card stays in the hand and nothing is refunded
                return;
            }
            // The refund is read before the hand slot is zeroed on the next two lines.
            this.game.player.money += this.game.player.slots[this.cursor][1] / 2;
            this.game.player.slots[this.cursor][0] = 0;
            this.game.player.slots[this.cursor][1] = 0;
        }
    }

    public void returnCard() {
        // An item is bought only when money covers its value. When the hand is full, nothing
        // changes and nothing is charged.
        if (this.game.player.money >= this.slots[this.cursor][1]) {
            // An empty tray slot has price 0, so it passes the money check (while money is at
            // least 0) and only copies zeros into the first free hand slot.
            int index;
            for (index = 0; index < 4 && this.game.player.slots[index][0] != 0; ++index) {
            }
            if (index < 4) {
                this.game.player.slots[index][0] = this.slots[this.cursor][0];
            } else {
                // hand is full
                return;
            }
            // Buying charges the full price while takeCard refunds half, so buying an item at 200
            // and selling it back costs 100.
            this.game.player.money -= this.slots[this.cursor][1];
            this.game.player.slots[index][0] = this.slots[this.cursor][0];
            this.game.player.slots[index][1] = this.slots[this.cursor][1];
            this.slots[this.cursor][0] = 0;
            this.slots[this.cursor][1] = 0;
        }
    }

    /**
     * Lets the enemy buy every tray item it can afford, each into its first empty hand slot.
     * Difficulty 0 scans the tray from slot 0 upward and difficulty 2 from slot 9 downward.
     * Difficulty 1, or any other value, buys nothing.
     */
    public void moveSlotsToHand() {
        switch (this.game.difficulty) {
            case 0: {
                for (int slot = 0; slot < this.slots.length; ++slot) {
                    // An affordable item with no free enemy slot stays in the tray, and the enemy
                    // keeps its money.
                    if (this.slots[slot][0] != 0 && this.game.enemy.money >= this.slots[slot][1]) {
                        for (int j = 0; j < 4; ++j) {
                            if (this.game.enemy.slots[j][0] == 0) {
                                this.game.enemy.slots[j][0] = this.slots[slot][0];
                                this.game.enemy.slots[j][1] = this.slots[slot][1];
                                this.game.enemy.money -= this.slots[slot][1];
                                this.slots[slot][0] = 0;
                                this.slots[slot][1] = 0;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                // Scan order decides who gets the money. With 300 and items priced 200 in slots 0
                // and 9, this loop buys slot 9 and then cannot afford slot 0.
                for (int slot = this.slots.length - 1; slot >= 0; --slot) {
                    if (this.slots[slot][0] != 0 && this.game.enemy.money >= this.slots[slot][1]) {
                        for (int j = 0; j < 4; ++j) {
                            if (this.game.enemy.slots[j][0] == 0) {
                                this.game.enemy.slots[j][0] = this.slots[slot][0];
                                this.game.enemy.slots[j][1] = this.slots[slot][1];
                                this.game.enemy.money -= this.slots[slot][1];
                                this.slots[slot][0] = 0;
                                this.slots[slot][1] = 0;
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    public void handleKey(final int key) {
        // Each case pairs a negative handset key code with a keypad digit.
        switch (key) {
            // Closes an open choice and resets blinkOn, so the next confirm press starts a new
            // two-press sequence.
            case -7: {
                if (this.selecting) {
                    this.selecting = false;
                    this.blinkOn = true;
                    break;
                }
                break;
            }
            case -6: {
                // Sets the game's screenState to 20 whatever tray or choice is active.
                this.game.screenState = 20;
                break;
            }
            case -5:
            case Canvas.KEY_NUM5: {
                // Trace from rest, where blinkOn is true: the first press sets selecting and
                // blinkOn false, which only shows the box. The second press flips blinkOn to true,
                // commits the sale or purchase and closes the box.
                this.selecting = true;
                this.blinkOn = !this.blinkOn;
                if (!this.ownTray) {
                    if (this.blinkOn) {
                        this.returnCard();
                        this.selecting = false;
                        this.blinkOn = true;
                        break;
                    }
                    break;
                }
                else {
                    if (this.blinkOn) {
                        this.takeCard();
                        this.selecting = false;
                        this.blinkOn = true;
                        break;
                    }
                    break;
                }
            }
            case -4:
            case Canvas.KEY_NUM6: {
                // The right-hand limit is 9 in the shop tray and 3 in the hand. The two tests
                // exclude each other through ownTray, so one press moves the cursor by at most
                // one.
                if (this.cursor < 9 && !this.ownTray && !this.selecting) {
                    ++this.cursor;
                }
                if (this.cursor < 3 && this.ownTray && !this.selecting) {
                    ++this.cursor;
                    break;
                }
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                // Moving left stops at index 0 in either tray.
                if (this.cursor > 0 && !this.selecting) {
                    --this.cursor;
                    break;
                }
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                if (!this.selecting) {
                    // Moves the frame to the hand panel and resets the cursor to 0, so a shop
                    // index such as 7 cannot carry over into the four-slot hand.
                    this.boxX = 105;
                    this.boxY = 137;
                    this.slotX = 110;
                    this.slotY = 142;
                    this.cursor = 0;
                    this.ownTray = true;
                    break;
                }
                break;
            }
            case -1:
            case Canvas.KEY_NUM2: {
                // As with down, an open choice keeps the box, so its second press still confirms it.
                if (this.selecting) {
                    break;
                }
                // These coordinates frame the shop grid, and the cursor reset keeps the index
                // valid for the new tray.
                this.boxX = 9;
                this.boxY = 36;
                this.slotX = 13;
                this.slotY = 40;
                this.cursor = 0;
                this.ownTray = false;
                break;
            }
        }
    }

    /**
     * Draws the static shop layout: the title image, the 2 by 5 shop grid, the price and name
     * decorations and the 2 by 2 hand panel. The slot positions match those used by paint.
     */
    private void drawGrid(final Graphics graphics) {
        graphics.drawImage(this.game.shopImages[1], 19, 8, 0);
        this.drawPanel(graphics, 7, 34, 162, 71, 5, 5);
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 5; ++col) {
                // Slot backgrounds are 30 pixels apart, so slot (row 1, col 3) sits at (103,70).
                graphics.drawImage(this.game.shopImages[0], 13 + col * 30, 40 + row * 30, 0);
            }
        }
        graphics.drawImage(this.game.shopImages[3], 118, 106, 0);
        graphics.drawImage(this.game.shopImages[3], 147, 106, 0);
        graphics.drawImage(this.game.shopImages[2], 7, 108, 0);
        graphics.drawImage(this.game.shopImages[2], 52, 188, 0);
        // Hand panel whose four slot backgrounds sit at 110/140 by 142/172, where paint draws the
        // hand items.
        this.drawPanel(graphics, 104, 136, 72, 72, 5, 5);
        graphics.drawImage(this.game.shopImages[0], 110, 142, 0);
        graphics.drawImage(this.game.shopImages[0], 140, 142, 0);
        graphics.drawImage(this.game.shopImages[0], 110, 172, 0);
        graphics.drawImage(this.game.shopImages[0], 140, 172, 0);
    }

    /**
     * Five filled rounded rectangles, each inset one more pixel on every side, form a four-step
     * bevel. A 40 by 25 call ends with an inner fill of 32 by 17 at x+4, y+4.
     */
    public void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height, final int arcW, final int arcH) {
        graphics.setColor(0, 73, 125);
        graphics.fillRoundRect(x, y, width, height, arcW, arcH);
        graphics.setColor(0, 174, 239);
        graphics.fillRoundRect(x + 1, y + 1, width - 2, height - 2, arcW, arcH);
        graphics.setColor(255, 245, 252);
        graphics.fillRoundRect(x + 2, y + 2, width - 4, height - 4, arcW, arcH);
        graphics.setColor(124, 213, 247);
        graphics.fillRoundRect(x + 3, y + 3, width - 6, height - 6, arcW, arcH);
        graphics.setColor(0, 173, 125);
        graphics.fillRoundRect(x + 4, y + 4, width - 8, height - 8, arcW, arcH);
    }

    /**
     * Draws the Yes and Cancle options over the layout; paint calls this only while selecting is
     * set.
     */
    private void drawConfirm(final Graphics graphics) {
        this.drawPanel(graphics, 63, 113, 40, 25, 5, 5);
        graphics.setColor(255, 0, 0);
        graphics.drawString("Yes", 74, 120, 0);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(139, 115, 34, 20);
        graphics.setColor(255, 255, 0);
        graphics.drawString("Cancle", 140, 120, 0);
    }

    /**
     * Picks the icon set from characterSkin and playerWon. Skin 0 uses images 4..6 after a win and
     * 7..9 otherwise, and any other skin swaps the two sets.
     */
    private void drawAnimIcon(final Graphics graphics) {
        if (this.game.characterSkin == 0) {
            if (this.game.playerWon) {
                graphics.drawImage(this.game.shopImages[this.animFrame + 4], 0, 130, GameCanvas.ANCHOR_TOP_LEFT);
            }
            else {
                graphics.drawImage(this.game.shopImages[this.animFrame + 7], 0, 130, GameCanvas.ANCHOR_TOP_LEFT);
            }
        }
        else if (this.game.playerWon) {
            graphics.drawImage(this.game.shopImages[this.animFrame + 7], 0, 130, GameCanvas.ANCHOR_TOP_LEFT);
        }
        else {
            graphics.drawImage(this.game.shopImages[this.animFrame + 4], 0, 130, GameCanvas.ANCHOR_TOP_LEFT);
        }
        // paint increments frameTicks after this check, so after the first cycle animFrame steps
        // 0, 1, 2, 0 once every five paints.
        if (this.frameTicks == 5) {
            ++this.animFrame;
            if (this.animFrame > 2) {
                this.animFrame = 0;
            }
            this.frameTicks = 0;
        }
    }

    /**
     * Draws the whole shop frame, then recomputes the captions. The order matters: the highlight
     * goes under the grid and the cursor square goes on top.
     */
    public void paint(final Graphics graphics) {
        graphics.setFont(this.game.smallFont);
        graphics.setColor(0, 31, 86);
        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
        graphics.setColor(255, 255, 0);
        // Filled yellow backing behind the grid, offset 3 pixels up and left of the frame drawn
        // later.
        graphics.fillRoundRect(this.boxX - 3, this.boxY - 3, 164, 73, 5, 5);
        this.drawGrid(graphics);
        this.drawPanel(graphics, 2, 193, 27, 18, 5, 5);
        if (this.nameText != "") {
            this.drawPanel(graphics, 0, 6, 176, 25, 5, 5);
        }
        this.drawAnimIcon(graphics);
        // Incremented after drawAnimIcon reads it, which sets that method's five-paint cadence.
        ++this.frameTicks;
        graphics.drawRoundRect(this.boxX, this.boxY, 159, 68, 5, 5);
        graphics.drawRoundRect(this.boxX - 2, this.boxY - 2, 163, 72, 5, 5);
        if (this.selecting) {
            this.drawConfirm(graphics);
        }
        graphics.setColor(255, 0, 0);
        // The shop grid has five columns and the hand has two. Shop cursor 7 gives column 2, row
        // 1, so x = 13 + 60 = 73 and y = 70; hand cursor 3 gives (140,172).
        if (!this.ownTray) {
            if (this.cursor < 5) {
                graphics.drawRect(this.slotX + 30 * this.cursor, this.slotY, 30, 30);
            }
            else {
                graphics.drawRect(this.slotX + 30 * (this.cursor % 5), this.slotY + 30, 30, 30);
            }
        }
        else if (this.cursor < 2) {
            graphics.drawRect(this.slotX + 30 * this.cursor, this.slotY, 30, 30);
        }
        else {
            graphics.drawRect(this.slotX + 30 * (this.cursor % 2), this.slotY + 30, 30, 30);
        }
        // Entries 0..4 fill the top row and 5..9 the row 30 pixels lower.
        for (int index = 0; index < 10; ++index) {
            if (this.slots[index][0] != 0) {
                if (index < 5) {
                    graphics.drawImage(this.game.propImages[this.slots[index][0] - 1], 13 + index * 30, 40, GameCanvas.ANCHOR_TOP_LEFT);
                }
                else {
                    graphics.drawImage(this.game.propImages[this.slots[index][0] - 1], 13 + index % 5 * 30, 70, GameCanvas.ANCHOR_TOP_LEFT);
                }
            }
        }
        // Hand entries 0..1 go in the top row of the hand panel and 2..3 in the row below.
        for (int index = 0; index < 4; ++index) {
            if (this.game.player.slots[index][0] != 0) {
                if (index < 2) {
                    graphics.drawImage(this.game.propImages[this.game.player.slots[index][0] - 1], 110 + index * 30, 142, GameCanvas.ANCHOR_TOP_LEFT);
                }
                else {
                    graphics.drawImage(this.game.propImages[this.game.player.slots[index][0] - 1], 110 + index % 2 * 30, 172, GameCanvas.ANCHOR_TOP_LEFT);
                }
            }
        }
        graphics.setColor(255, 255, 0);
        // The captions are drawn before they are recomputed further down, so they show the slot
        // the cursor was on at the previous paint.
        graphics.drawString(this.priceText, 21, 114, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.drawString(this.nameText, 4, 13, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.drawString("RUN", 7, 197, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.setColor(255, 255, 0);
        graphics.drawString(String.valueOf(this.game.player.money), 65, 194, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.setColor(255, 0, 0);
        if (!this.ownTray) {
            if (this.slots[this.cursor][0] != 0) {
                this.priceText = Integer.toString(this.slots[this.cursor][1]);
            }
            else {
                this.priceText = "";
            }
            if (this.slots[this.cursor][0] != 0) {
                this.nameText = this.game.propNames[this.slots[this.cursor][0] - 1];
            }
            else {
                this.nameText = "";
            }
        }
        else {
            this.priceText = "";
            if (this.game.player.slots[this.cursor][0] != 0) {
                // The hand caption shows half the stored price, which is the amount takeCard
                // refunds.
                this.priceText = Integer.toString(this.game.player.slots[this.cursor][1] / 2);
                this.nameText = this.game.propNames[this.game.player.slots[this.cursor][0] - 1];
            }
            else {
                this.nameText = "";
            }
        }
    }
}
