/*
 * Holds one player car's state during a race: a charge level limited by maxCharge, a sideways
 * sway, a four-slot item hand and timed effect states. update reads game.keyFlags each tick to
 * change charge, steer and spend items on the enemy through game.applyItem. applyState applies the
 * current state's effect and counts stateTimer down to a reset. drawBody sets the hit box size
 * that hitTest then compares against track object positions. draw and the other draw methods
 * render the car and the heads-up display.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player2 {
    private GameCanvas game;
    public int centerX;
    public int baseY;
    /**
     * Kept between 0 and maxCharge; scales how far each steering step moves sway.
     */
    public int charge;
    public int money;
    /**
     * Effect code read by applyState; it returns to 0 once stateTimer runs out. States 2 and 7
     * also block input in update.
     */
    public int state;
    public int previousState;
    /**
     * Item hand of four [item id, price] entries; id 0 marks an empty slot.
     */
    public int[][] slots;
    /**
     * Steering frame 0..4 with 2 as centre; states 2 and 7 cycle it further.
     */
    public int animFrame;
    private int iconFrame = 0;
    private int tickCount = 0;
    public Image[] images;
    /**
     * Sideways offset, kept within -40..40; hitTest reports event 2 beyond ±36.
     */
    public int sway;
    public int maxCharge;
    private int chargeTicks;
    public int stateTimer;
    public boolean canMove;
    public boolean canAct;
    /**
     * Running sum of charge, added once per update.
     */
    public int totalCharge;
    /**
     * Hit box size, set by drawBody from baseY and read by hitTest.
     */
    public int hitWidth = 50;
    public int hitHeight = 36;

    public Player2(GameCanvas game) {
        this.game = game;
        this.centerX = game.screenWidth >> 1;
        this.baseY = game.screenHeight - 45;
        this.state = 0;
        this.previousState = 0;
        this.slots = new int[4][2];
        for (int i = 0; i < 4; ++i) {
            this.slots[i][0] = 0;
        }
        this.animFrame = 2;
        this.charge = 0;
        this.sway = 0;
        this.maxCharge = 10;
        this.money = 1000;
        this.chargeTicks = 0;
        this.stateTimer = 0;
        this.canMove = true;
        this.canAct = true;
        this.totalCharge = 0;
    }

    public void update() {
        // Summed before the state check, so charge still accumulates while input is blocked.
        this.totalCharge += this.charge;
        if (this.state == 7 || this.state == 2) {
            return;
        }
        if ((this.game.keyFlags & GameCanvas.KEY_UP) != 0x0) {
            this.chargeUp();
        }
        else if ((this.game.keyFlags & GameCanvas.KEY_DOWN) != 0x0) {
            this.decay();
        }
        // Clamps charge into 0..maxCharge, which covers a maxCharge lowered by applyState.
        this.charge = ((this.charge < this.maxCharge) ? this.charge : this.maxCharge);
        this.charge = ((this.charge > 0) ? this.charge : 0);
        if ((this.game.keyFlags & GameCanvas.KEY_LEFT) != 0x0) {
            this.swingLeft();
        }
        else if ((this.game.keyFlags & GameCanvas.KEY_RIGHT) != 0x0) {
            this.swingRight();
        }
        else {
            // With no steering key held, the car shows the centre frame.
            this.animFrame = 2;
        }
        // Only one item is used per update, checked in slot order 0, 1, 2, 3. Only the id is
        // cleared, which marks the slot empty.
        if ((this.game.keyFlags & GameCanvas.KEY_PROP_1) != 0x0) {
            if (this.slots[0][0] != 0) {
                this.game.applyItem(this.slots[0][0], this, this.game.enemy);
                this.slots[0][0] = 0;
            }
        }
        else if ((this.game.keyFlags & GameCanvas.KEY_PROP_3) != 0x0) {
            if (this.slots[1][0] != 0) {
                this.game.applyItem(this.slots[1][0], this, this.game.enemy);
                this.slots[1][0] = 0;
            }
        }
        else if ((this.game.keyFlags & GameCanvas.KEY_PROP_7) != 0x0) {
            if (this.slots[2][0] != 0) {
                this.game.applyItem(this.slots[2][0], this, this.game.enemy);
                this.slots[2][0] = 0;
            }
        }
        else if ((this.game.keyFlags & GameCanvas.KEY_PROP_9) != 0x0 && this.slots[3][0] != 0) {
            this.game.applyItem(this.slots[3][0], this, this.game.enemy);
            this.slots[3][0] = 0;
        }
    }

    /**
     * Charge rises on every third call: chargeTicks goes 0 to 1 to 2, and the next call adds 1 and
     * resets it.
     */
    public void chargeUp() {
        if (this.chargeTicks >= 2) {
            ++this.charge;
            this.chargeTicks = 0;
        }
        else {
            ++this.chargeTicks;
        }
        this.charge = ((this.charge < this.maxCharge) ? this.charge : this.maxCharge);
    }

    /**
     * Drops charge by one per call, not below 0.
     */
    public void decay() {
        --this.charge;
        this.charge = ((this.charge > 0) ? this.charge : 0);
    }

    /**
     * Steering strength uses integer division. With maxCharge 10, charge 0 gives 6*1/10 = 0, so
     * there is no sway, and charge 9 gives 6. With maxCharge 5, charge 5 gives 36/5 = 7.
     */
    public void swingLeft() {
        --this.animFrame;
        this.animFrame = ((this.animFrame < 0) ? 0 : this.animFrame);
        this.sway -= 6 * (this.charge + 1) / this.maxCharge;
        this.sway = ((this.sway > -40) ? this.sway : -40);
    }

    public void swingRight() {
        ++this.animFrame;
        this.animFrame = ((this.animFrame > 4) ? 4 : this.animFrame);
        this.sway += 6 * (this.charge + 1) / this.maxCharge;
        this.sway = ((this.sway < 40) ? this.sway : 40);
    }

    public void draw(final Graphics graphics) {
        this.drawChargeBar(graphics);
        this.drawFooter(graphics);
        this.drawSlots(graphics);
    }

    /**
     * Puts propTable row item, as [id, price], into the first empty slot. When all four are full
     * nothing changes.
     */
    public void addItem(int item) {
        int slot = 0;
        while (slot < 4) {
            if (this.slots[slot][0] == 0) {
                // Items 9 and 10 are swapped by skin: skin 0 always receives 9 and any other skin
                // receives 10.
                if (this.game.characterSkin == 0) {
                    if (item == 10) {
                        item = 9;
                    }
                }
                else if (item == 9) {
                    item = 10;
                }
                this.slots[slot][0] = this.game.propTable[item][0];
                this.slots[slot][1] = this.game.propTable[item][1];
                break;
            }
            ++slot;
        }
    }

    /**
     * Applies the current state's effect once per call, then advances stateTimer. A state set with
     * timer N lasts N+1 calls, and the default branch restores the normal limits on the next call.
     */
    public void applyState() {
        switch (this.state) {
            case 3: {
                // States 3 and 4 rewrite charge on every call, so it stays at the cap for the
                // whole effect.
                this.charge = 15;
                this.maxCharge = 15;
                break;
            }
            case 1: {
                if (this.charge > 5) {
                    this.charge = 5;
                }
                this.maxCharge = 5;
                break;
            }
            case 4: {
                this.charge = 5;
                this.maxCharge = 5;
                break;
            }
            case 5: {
                this.canMove = false;
                this.maxCharge = 10;
                break;
            }
            case 2:
            case 7: {
                ++this.animFrame;
                // The spin repeats every 8 frames at the nearest size and every 5 at the smaller
                // sizes.
                if (this.baseY >= 161) {
                    this.animFrame = ((this.animFrame > 7) ? 0 : this.animFrame);
                }
                else {
                    this.animFrame = ((this.animFrame > 4) ? 0 : this.animFrame);
                }
                this.decay();
                break;
            }
            case 6: {
                this.decay();
                break;
            }
            default: {
                this.maxCharge = 10;
                this.canMove = true;
                this.canAct = true;
                break;
            }
        }
        if (this.stateTimer > 0) {
            --this.stateTimer;
        }
        else {
            this.state = 0;
        }
    }

    // Returns the event caused by the track object under this player, 2 when off the road.
    public int hitTest() {
        int event = 0;
        // Off-road is checked first, then the other objects in the order balloon, pair, event and
        // end line, and the first match wins. An object counts when its x lies within hitHeight/2
        // of centerX and its y has reached baseY; with centerX 88 and hitHeight 36 that x range is
        // 70..106.
        if (this.sway < -36 || this.sway > 36) {
            event = 2;
        }
        else if (this.game.track.X_ShowBalloon >= this.centerX - this.hitHeight / 2 && this.game.track.X_ShowBalloon <= this.centerX + this.hitHeight / 2 && this.game.track.Y_ShowBalloon >= this.baseY) {
            event = 4;
        }
        else if (this.game.track.pairLeftX >= this.centerX - this.hitHeight / 2 && this.game.track.pairLeftX <= this.centerX + this.hitHeight / 2 && this.game.track.pairY >= this.baseY) {
            event = 3;
        }
        else if (this.game.track.pairRightX >= this.centerX - this.hitHeight / 2 && this.game.track.pairRightX <= this.centerX + this.hitHeight / 2 && this.game.track.pairY >= this.baseY) {
            event = 3;
        }
        else if (this.game.track.X_ShowEvent >= this.centerX - this.hitHeight / 2 && this.game.track.X_ShowEvent <= this.centerX + this.hitHeight / 2 && this.game.track.Y_ShowEvent >= this.baseY) {
            event = 5;
        }
        else if (this.game.track.X_ShowEndLineXY >= this.centerX - this.hitHeight / 2 && this.game.track.X_ShowEndLineXY <= this.centerX + this.hitHeight / 2 && this.game.track.Y_ShowEndLineXY >= this.baseY) {
            event = 6;
        }
        return event;
    }

    public void drawBody(final Graphics graphics) {
        // A smaller baseY selects a smaller sprite set and hit box, which hitTest reads.
        if (this.baseY >= 161) {
            this.hitWidth = 50;
            this.hitHeight = 36;
            // Only the nearest size has an alternate frame set at offset 8, drawn while game.blink
            // is set, except in state 7.
            if (this.game.blink && this.state != 7) {
                graphics.drawImage(this.images[this.animFrame + 8], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            }
            else {
                graphics.drawImage(this.images[this.animFrame], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            }
            if (this.state == 5) {
                graphics.drawImage(this.game.carImages[5], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            }
        }
        else if (this.baseY >= 126) {
            this.hitWidth = 40;
            this.hitHeight = 30;
            // Each smaller size uses a frame set 5 images further on (13, 18, 23, 28), plus its
            // own state 5 overlay.
            graphics.drawImage(this.images[this.animFrame + 13], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            if (this.state == 5) {
                graphics.drawImage(this.game.carImages[6], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            }
        }
        else if (this.baseY >= 107) {
            this.hitWidth = 32;
            this.hitHeight = 26;
            graphics.drawImage(this.images[this.animFrame + 18], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            if (this.state == 5) {
                graphics.drawImage(this.game.carImages[7], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            }
        }
        else if (this.baseY >= 95) {
            this.hitWidth = 25;
            this.hitHeight = 22;
            graphics.drawImage(this.images[this.animFrame + 23], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            if (this.state == 5) {
                graphics.drawImage(this.game.carImages[8], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            }
        }
        else {
            this.hitWidth = 18;
            this.hitHeight = 18;
            graphics.drawImage(this.images[this.animFrame + 28], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            if (this.state == 5) {
                graphics.drawImage(this.game.carImages[9], this.centerX, this.baseY, GameCanvas.ANCHOR_TOP_HCENTER);
            }
        }
    }

    /**
     * Draws a slot frame with one of images 33..35 chosen by state: 1 and 2 have their own icons
     * and every other state uses 33.
     */
    public void drawIndicator(final Graphics graphics, final int x, final int y) {
        graphics.drawImage(this.game.carImages[1], x, y, GameCanvas.ANCHOR_TOP_LEFT);
        switch (this.state) {
            case 1: {
                graphics.drawImage(this.images[34], x + 3, y - 3, GameCanvas.ANCHOR_TOP_LEFT);
                break;
            }
            case 2: {
                graphics.drawImage(this.images[35], x + 3, y - 3, GameCanvas.ANCHOR_TOP_LEFT);
                break;
            }
            default: {
                graphics.drawImage(this.images[33], x + 3, y - 3, GameCanvas.ANCHOR_TOP_LEFT);
                break;
            }
        }
    }

    /**
     * Item icons sit 2 pixels inside the frames drawChargeBar draws at x 8 and y 8, 38, 68, 98.
     */
    private void drawSlots(final Graphics graphics) {
        for (int i = 0; i < 4; ++i) {
            if (this.slots[i][0] != 0) {
                graphics.drawImage(this.game.propImages[this.slots[i][0] - 1], 10, 8 + i * 30, GameCanvas.ANCHOR_TOP_LEFT);
            }
        }
    }

    /**
     * Four yellow bars appear as charge reaches 2, 5, 8 and 10, so charge above 10 looks the same
     * as 10.
     */
    private void drawChargeBar(final Graphics graphics) {
        graphics.drawImage(this.game.carImages[0], 100, 8, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.setColor(16776960);
        if (this.charge >= 2) {
            graphics.fillRect(108, 22, 1, 4);
        }
        if (this.charge >= 5) {
            graphics.fillRect(112, 20, 2, 6);
        }
        if (this.charge >= 8) {
            graphics.fillRect(117, 18, 2, 8);
        }
        if (this.charge >= 10) {
            graphics.fillRect(122, 15, 3, 11);
        }
        graphics.drawImage(this.game.carImages[1], 8, 8, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.drawImage(this.game.carImages[1], 8, 38, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.drawImage(this.game.carImages[1], 8, 68, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.drawImage(this.game.carImages[1], 8, 98, GameCanvas.ANCHOR_TOP_LEFT);
    }

    /**
     * The timer text is anchored bottom-centre at y 202, with minutes, seconds and sub-seconds
     * reading left to right; the money text sits in the lower-right box.
     */
    private void drawFooter(final Graphics graphics) {
        graphics.drawImage(this.game.carImages[2], 2, 185, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.drawImage(this.game.carImages[3], 132, 185, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.setColor(255, 255, 51);
        graphics.drawString(this.game.subSecondsText, 52, 202, GameCanvas.ANCHOR_BOTTOM_HCENTER);
        graphics.drawString(this.game.secondsText, 30, 202, GameCanvas.ANCHOR_BOTTOM_HCENTER);
        graphics.drawString(this.game.minutesText, 12, 202, GameCanvas.ANCHOR_BOTTOM_HCENTER);
        graphics.drawImage(this.game.carImages[4], 138, 192, GameCanvas.ANCHOR_TOP_LEFT);
        graphics.setColor(16777215);
        graphics.setFont(this.game.smallFont);
        graphics.drawString(this.game.moneyText, 145, 190, GameCanvas.ANCHOR_TOP_LEFT);
    }

    /**
     * Cycles images 36..38 centred at the given point (anchor 3 is HCENTER | VCENTER), stepping
     * once every five calls.
     */
    public void drawIdleFrame(final Graphics graphics) {
        graphics.drawImage(this.images[this.iconFrame + 36], this.game.screenWidth / 2, 75, 3);
        ++this.tickCount;
        if (this.tickCount == 5) {
            ++this.iconFrame;
            if (this.iconFrame > 2) {
                this.iconFrame = 0;
            }
            this.tickCount = 0;
        }
    }
}
