/*
 * Holds one seat's tiles, melds, discards and count arrays for a round, and plays that seat. The
 * call methods move tiles from the live hand into a meld area kept above handSize in the same
 * array, while addTile and removeTileAt keep seenCounts, handCounts, drawnCounts and typeCounts in
 * step. Each hand analysis starts with prepareHand and then runs the recursive searchHand, which
 * splits sortedHand using the shared taken and groupCounts arrays and passes each split to
 * evaluate in one of three modes: 1 collects pattern ids for computeScore, 2 builds waitTiles for
 * calcWaits, and 3 adds discard weights into scores for chooseDiscard. computeScore turns the best
 * split into han, fu and payout figures, and canRon and tryWin compare its bestHan with
 * table.phase. Tuning numbers come from the levelTable row picked by setLevel, and round state
 * such as tilesLeft, kanCount, ranking and tileCount is read from, or reported to, the
 * MahjongRound passed in.
 */
import javax.microedition.lcdui.Image;

public final class HandPlayer {

    /**
     * One row of 24 parameters per level, read through getParam with level as the row, so setLevel
     * must set a level from 0 to 13 before any AI method runs.
     */
    private static int[][] levelTable;
    public Image image;
    public int level;
    /**
     * Starts at 25000; canDeclare refuses below 1000.
     */
    int points;
    /**
     * payout, baseScore and altScore are set together by computeScore, each rounded to hundreds.
     */
    int payout;
    int baseScore;
    int altScore;
    /**
     * Counts tiles added minus those taken out by removeTileAt; melding does not lower it, so it
     * covers live and melded tiles and the one-suit checks in evaluate compare typeCounts with it.
     */
    private int drawTotal;
    /**
     * Seat 0 is the dealer; seatWind gives tile 28 + seat one point.
     */
    private int seat;
    private int playerIndex;
    private int lastTile;
    /**
     * 0 before declaring, 1 after declareRiichi, 2 when declared on turnCount 0 with no discards
     * yet.
     */
    public int callState;
    private boolean declared;
    /**
     * Set to 1 by declareRiichi and lowered by discard; evaluate adds id 6 while it is positive.
     */
    public int afterKanDraws;
    public int bonus;
    public int handSize;
    /**
     * Live tiles occupy slots 0 to handSize - 1 and meld groups sit above them, meld k starting at
     * hand[11 - 3k]; 35 marks an empty slot, which sorts last.
     */
    public int[] hand;
    public int meldCount;
    /**
     * Kinds: 0 from callPung, 4 from doChow, and the checkKan codes 8, 12 and 16 from performCall.
     */
    public int[] meldTypes;
    /**
     * Holds the doChow position, not a tile.
     */
    public int[] meldTiles;
    private int[] sortedHand;
    /**
     * Marks sortedHand slots used by the split under construction; prepareHand reallocates it.
     */
    private boolean[] taken;
    /**
     * 1 while calcWaits has excluded a candidate from a hand of size 3n + 2.
     */
    private int sortFlag;
    public int discardCount;
    public int[] discards;
    /**
     * Never lowered in this class, so it counts every copy that ever entered this hand.
     */
    public int[] drawnCounts;
    /**
     * popDiscard does not lower it, so checkFuriten and tileValue still count a discard taken
     * back.
     */
    private int[] discardedCounts;
    /**
     * Lowered only by removeTileAt, so melded tiles stay counted for whole-hand checks.
     */
    private int[] seenCounts;
    /**
     * Counts live tiles only; removeTiles and doChow take melded copies out.
     */
    public int[] handCounts;
    private boolean[] discarded;
    /**
     * Filled by markSafe during a mode 2 search; getCallOptions and checkKan read it to block a
     * declared hand's kan.
     */
    boolean[] dangerous;
    /**
     * Per sortedHand slot, the group weight that searchHand mode 3 assigned for the current split.
     */
    private int[] adjust;
    /**
     * Keep scores per sortedHand slot; chooseDiscard throws the lowest.
     */
    private int[] scores;
    private int[] values;
    public boolean tenpai;
    private boolean dealer;
    /**
     * Set by doChow, callPung and performCall kinds 8 and 16, and cleared only by startRound, so
     * it marks a hand that has taken another seat's tile or extended a pung.
     */
    private boolean justDrew;
    /**
     * Set by drawTile and cleared by removeTileAt, so it is true while a self-drawn tile is still
     * held.
     */
    private boolean fromDeal;
    public boolean afterDiscard;
    public boolean waiting;
    public boolean furiten;
    public boolean passed;
    /**
     * Set by tryWin and by computeScore on a complete split; drawing or discarding clears it only
     * while undeclared.
     */
    public boolean pendingWin;
    private boolean complete;
    private boolean noCall;
    /**
     * Capped at 13 by addWait.
     */
    public int waitCount;
    public int[] waitTiles;
    private MahjongRound table;
    /**
     * Six counters: slots 0 to 3 picked by the low three bits of constants[tile + 48], slot 4 for
     * tiles with flag bits 0xf0 set and slot 5 for the rest.
     */
    private int[] typeCounts;
    /**
     * Working counts of the current split: [0] pairs, [1] chows, [2] pungs, [3] partials, [4]
     * singles.
     */
    private int[] groupCounts;
    private int yakuCount;
    private int yakumanCount;
    private int yakuScore;
    private int[] yakus;
    private int[] pairTiles;
    private int[] chowTiles;
    private int[] pungTiles;
    /**
     * Lowest tile of an adjacent partial, or lowest tile plus 64 for a partial with a gap.
     */
    private int[] partialTiles;
    private int[] singleTiles;
    int fu;
    int pendingValue;
    int doraCount;
    int bestYakuCount;
    int bestHan;
    int bestYakuman;
    int bestYakus[];
    /**
     * Snapshot written by saveState for the best split, read by computeScore and getChowType after
     * the working arrays have moved on.
     */
    private int savedPairs;
    private int savedPungs;
    private int savedChows;
    private int savedPartials;
    private int savedPairTiles[];
    private int savedPungTiles[];
    private int savedChowTiles[];
    private int savedPartialTiles[];
    /**
     * 0 for a complete split, 1 for a waiting one; prepareHand resets it to 9 so any split
     * improves it.
     */
    private int shanten;
    /**
     * Counts honor pungs made by callPung; dragonDraws counts those of tiles 32 to 34.
     */
    private int honorDraws;
    private int dragonDraws;
    private boolean firstTurn;
    /**
     * Suit index 0 to 2 chosen by chooseDiscard for strategy 5.
     */
    private int flushSuit;
    /**
     * 0 until chooseDiscard picks 4, 5, 6, 7, 9 or 10; shouldKan and getChowType only call for
     * some of these.
     */
    private int strategy;

    /**
     * Allocates the fixed-size arrays once; the count arrays stay null until startRound, which
     * must run before any tile is added.
     */
    HandPlayer(MahjongRound round, int index) {
        image = null;
        level = -1;
        hand = new int[14];
        sortedHand = new int[14];
        sortFlag = 0;
        adjust = new int[14];
        scores = new int[14];
        values = new int[14];
        tenpai = false;
        dealer = false;
        waitTiles = new int[13];
        yakus = new int[14];
        pairTiles = new int[7];
        chowTiles = new int[4];
        pungTiles = new int[4];
        partialTiles = new int[7];
        singleTiles = new int[14];
        pendingValue = 0;
        doraCount = 0;
        bestYakus = new int[14];
        savedPairTiles = new int[7];
        savedPungTiles = new int[4];
        savedChowTiles = new int[4];
        savedPartialTiles = new int[7];
        table = round;
        playerIndex = index;
        points = 25000;
    }

    /**
     * Fills all 14 slots with 35 and allocates count arrays of 35 so tile ids up to 34 index them
     * directly.
     */
    public final void startRound(int wind) {
        seat = wind;
        dealer = seat == 0;
        for (int j = 0; j < 14; j++) {
            hand[j] = 35;
        }
        meldCount = 0;
        meldTypes = new int[4];
        meldTiles = new int[4];
        discardCount = 0;
        discards = new int[26];
        seenCounts = new int[35];
        handCounts = new int[35];
        drawnCounts = new int[35];
        discardedCounts = new int[35];
        discarded = new boolean[35];
        payout = 0;
        handSize = 0;
        drawTotal = 0;
        bestHan = 0;
        bestYakuCount = 0;
        shanten = 9;
        justDrew = false;
        fromDeal = false;
        afterDiscard = false;
        waiting = false;
        furiten = false;
        passed = false;
        pendingWin = false;
        complete = false;
        firstTurn = true;
        callState = 0;
        declared = false;
        afterKanDraws = 0;
        honorDraws = 0;
        dragonDraws = 0;
        strategy = 0;
        typeCounts = new int[6];
        System.gc();
    }

    /**
     * A negative level is ignored and keeps the previous row and image.
     */
    public final void setLevel(int newLevel) {
        if (newLevel >= 0) {
            level = newLevel;
            if (image != null) {
                image = null;
                System.gc();
            }
            image = GameScreen3.loadPageImage(level);
        }
    }

    private int getParam(int column) {
        return levelTable[level][column];
    }

    static {
        // Columns as read in this class: 0 to 5 and 7 weight pungs, pairs, chows, adjacent
        // partials, gap partials, partials starting at rank 1 and singles in searchHand mode 3; 8
        // scales countNeighbours; 9 to 12, 16 and 17 are strategy thresholds in chooseDiscard; 13
        // and 15 gate declaring; 14 holds option bits; 18 scales danger values; 19 bounds
        // tilesLeft for shouldKan and getChowType.
        int table[][] = new int[14][];
        table[0] = (new int[]{
            500, 400, 1200, 700, 200, 200, 200, 0, 800, 5, 
            11, 6, 5, 60, 24, 1000, 13, 13, 60, 50, 
            0, 0, 0, 0
        });
        table[1] = (new int[]{
            700, 300, 1200, 800, 400, 400, 100, 0, 200, 5, 
            11, 7, 6, 12, 2, 800, 10, 11, 40, 50, 
            0, 0, 0, 0
        });
        table[2] = (new int[]{
            1000, 800, 600, 200, 100, 100, 200, 0, 600, 5, 
            11, 4, 6, 8, 10, 800, 11, 11, 10, 30, 
            0, 0, 0, 0
        });
        table[3] = (new int[]{
            800, 400, 1200, 300, 800, 800, 100, 0, 900, 5, 
            10, 6, 5, 4, 17, 600, 11, 9, 1, 70, 
            0, 0, 0, 0
        });
        table[4] = (new int[]{
            1000, 400, 1000, 600, 300, 300, 100, 0, 800, 6, 
            9, 4, 5, 4, 6, 900, 9, 10, 10, 65, 
            0, 0, 0, 0
        });
        table[5] = (new int[]{
            1000, 200, 1000, 700, 300, 300, 200, 0, 1800, 7, 
            8, 5, 5, 12, 18, 200, 9, 12, 0, 40, 
            0, 0, 0, 0
        });
        table[6] = (new int[]{
            1000, 200, 1000, 700, 300, 300, 100, 0, 500, 4, 
            11, 7, 6, 4, 8, 400, 13, 13, 30, 40, 
            0, 0, 0, 0
        });
        table[7] = (new int[]{
            1000, 300, 1500, 1000, 400, 400, 200, 0, 900, 6, 
            9, 5, 5, 8, 1, 800, 10, 11, 30, 30, 
            0, 0, 0, 0
        });
        table[8] = (new int[]{
            900, 300, 900, 400, 300, 200, 100, 0, 500, 10, 
            10, 6, 5, 4, 32, 20, 11, 11, 10, 0, 
            0, 0, 0, 0
        });
        table[9] = (new int[]{
            900, 500, 900, 600, 500, 300, 200, 0, 200, 5, 
            10, 5, 5, 8, 3, 200, 10, 10, 30, 60, 
            0, 0, 0, 0
        });
        table[10] = (new int[]{
            1500, 1000, 700, 400, 120, 100, 100, 0, 150, 8, 
            9, 4, 5, 8, 3, 200, 9, 10, 0, 69, 
            0, 0, 0, 0
        });
        table[11] = (new int[]{
            1000, 300, 1200, 700, 400, 300, 200, 0, 500, 6, 
            9, 5, 5, 8, 2, 800, 10, 11, 50, 30, 
            0, 0, 0, 0
        });
        table[12] = (new int[]{
            1000, 300, 1200, 700, 400, 300, 200, 0, 500, 6, 
            9, 5, 5, 8, 2, 800, 10, 11, 50, 30, 
            0, 0, 0, 0
        });
        table[13] = (new int[]{
            1000, 300, 1200, 700, 400, 300, 200, 0, 500, 6, 
            9, 5, 5, 8, 2, 800, 10, 11, 50, 30, 
            0, 0, 0, 0
        });
        levelTable = table;
    }

    // Bit flags of the calls possible on a discarded tile: 64 chow, 32 pung, 16 kan, 4 win.
    public final int getCallOptions(int tile, boolean canChow) {
        // Rebuilt on every call and also left in bonus. Undeclared hands may chow, pung with two
        // copies, or kan with three while fewer than four kans exist.
        bonus = 0;
        if (callState == 0) {
            if (canChow && getChiOptions(tile) > 0) {
                bonus = 64;
            }
            if (table.tilesLeft != 0 && handCounts[tile] >= 2) {
                bonus += 32;
            }
            if (table.tilesLeft > 0 && handCounts[tile] == 3 && table.kanCount < 4) {
                bonus += 16;
            }
        } else if (fromDeal && handCounts[tile] == 3 && !dangerous[tile]) {
            bonus += 16;
        }
        // Refreshes furiten first, so a wait tile among this seat's own discards withholds the win
        // bit.
        checkFuriten();
        if (waiting && !passed && !furiten && indexOfTile(waitTiles, waitCount, tile) >= 0) {
            bonus += 4;
        }
        return bonus;
    }

    public final boolean canDeclare() {
        // Each refusal is checked before the wait list, so a declared hand, one that has called
        // (justDrew), one under 1000 points or one with fewer than four tiles left cannot declare.
        if (callState > 0) {
            return false;
        }
        if (justDrew) {
            return false;
        }
        if (!waiting) {
            return false;
        }
        if (table.tilesLeft < 4) {
            return false;
        }
        if (points < 1000) {
            return false;
        }
        // A hand of size 3n + 2 still holds its discard, so any wait found is accepted; otherwise
        // at least one wait must have a copy this hand has not drawn.
        if (handSize % 3 == 2) {
            return true;
        }
        for (int i = 0; i < waitCount; i++) {
            if (drawnCounts[waitTiles[i]] < 4) {
                return true;
            }
        }

        return false;
    }

    public final void declareRiichi() {
        callState = 1;
        // Example: 14 tiles held with no discards on table.turnCount 0 gives callState 2.
        if (discardCount + handSize == 14 && table.turnCount == 0) {
            callState++;
        }
        afterKanDraws = 1;
    }

    /**
     * Bits match the doChow positions: 4 when tile - 2 and tile - 1 are held (tile highest), 2 for
     * tile - 1 and tile + 1 (middle), 1 for tile + 1 and tile + 2 (lowest). The rank index j keeps
     * partners inside the tile's nine-tile suit. Example: holding 3, 4 and 6, tile 5 gives 6.
     */
    public final int getChiOptions(int tile) {
        if (table.tilesLeft == 0) {
            return 0;
        }
        if (tile >= 28) {
            return 0;
        }
        int j = (tile - 1) % 9;
        int k = 0;
        if (j >= 2 && handCounts[tile - 2] > 0 && handCounts[tile - 1] > 0) {
            k = 4;
        }
        if (j > 0 && j <= 7 && handCounts[tile - 1] > 0 && handCounts[tile + 1] > 0) {
            k |= 2;
        }
        if (j <= 6 && handCounts[tile + 1] > 0 && handCounts[tile + 2] > 0) {
            k |= 1;
        }
        return k;
    }

    /**
     * position is a getChiOptions bit or a getChowType code: 1 puts tile lowest, 2 puts it in the
     * middle, and anything else puts it highest. tile is the called tile, appended before the search.
     */
    public final void doChow(int position, int tile) {
        // The called tile is appended first, so the search below can move it with the held
        // partners into the top three live slots.
        addTile(tile);
        int k = -2;
        if (position == 1) {
            k = 0;
        } else if (position == 2) {
            k = -1;
        }
        meldTypes[meldCount] = 4;
        meldTiles[meldCount] = position;
        int l = tile + k;
        try {
            int j1 = handSize - 1;
            int k1 = 2;
            // k1 walks from the highest chow tile down; each match is swapped into slot handSize -
            // 3 + k1 and the scan restarts just below it. Example, position 2 with tile 5 and held
            // 4 and 6: l is 4, so 6 lands in the top slot, then 5 and 4 below it. If a tile is
            // missing the index runs below zero and the catch skips the handSize update.
            do {
                if (l + k1 == hand[j1]) {
                    hand[j1] = hand[(handSize - 3) + k1];
                    hand[(handSize - 3) + k1] = l + k1;
                    handCounts[l + k1]--;
                    k1--;
                    j1 = (handSize - 3) + k1;
                } else {
                    j1--;
                }
            } while (k1 >= 0);

            handSize -= 3;
            sortHand();
        } catch (Exception exception) {
            System.out.println("shiftHaiChee-ERROR:" + exception);
        }
        justDrew = true;
        table.advanceTurn();
    }

    /**
     * Adds the discarded tile and sets three copies aside as a type 0 meld, so two copies must be
     * held beforehand.
     */
    public final void callPung(int tile) {
        addTile(tile);
        meldTypes[meldCount] = 0;
        removeTiles(3, tile);
        table.recordTileDiscard(tile, 2);
        // From the third honor pung every honor gets 900 in the shared table.tileCount, and from
        // the second pung of tiles 32 to 34 those three get 3000; every seat's chooseDiscard adds
        // tileCount to its scores, making those tiles harder to throw.
        if (tile >= 28) {
            honorDraws++;
            if (honorDraws >= 3) {
                for (int j = 28; j <= 34; j++) {
                    table.tileCount[j] = 900;
                }

            }
            if (tile >= 32) {
                dragonDraws++;
                if (dragonDraws >= 2) {
                    table.tileCount[32] = 3000;
                    table.tileCount[33] = 3000;
                    table.tileCount[34] = 3000;
                }
            }
        }
        justDrew = true;
        table.advanceTurn();
    }

    /**
     * Returns the performCall kind: 16 when a self-drawn tile matches an open type 0 meld, 12 for
     * four held copies (after declaring only when no wait shape uses it), 8 for a discard matching
     * three held copies, and -1 otherwise.
     */
    public final int checkKan(int tile) {
        if (table.tilesLeft == 0) {
            return -1;
        }
        if (table.kanCount == 4) {
            return -1;
        }
        if (fromDeal) {
            for (int j = 0; j < meldCount; j++) {
                // hand[11 - 3j] is the first tile of meld j, which for a pung is the pung's tile.
                if (meldTypes[j] == 0 && hand[11 - (j * 3)] == tile) {
                    return 16;
                }
            }

            if (handCounts[tile] == 4 && (callState == 0 || !dangerous[tile])) {
                return 12;
            }
            return -1;
        }
        if (handCounts[tile] == 3) {
            return 8;
        }
        return -1;
    }

    /**
     * kind is a checkKan code. Kinds 12 and 8 move four copies into the meld area and advance the
     * turn; 16 upgrades the matching pung meld in place and does not advance it.
     */
    public final void performCall(int tile, int kind) {
        switch (kind) {
            case 12:
                removeTiles(4, tile);
                table.recordTileDiscard(tile, 4);
                meldTypes[meldCount] = kind;
                table.advanceTurn();
                break;

            case 8:
                addTile(tile);
                removeTiles(4, tile);
                table.recordTileDiscard(tile, 3);
                justDrew = true;
                meldTypes[meldCount] = kind;
                table.advanceTurn();
                break;

            case 16:
                for (int k = 0; k < meldCount; k++) {
                    if (meldTypes[k] == 0 && hand[11 - (k * 3)] == tile) {
                        meldTypes[k] = 16;
                        break;
                    }
                }

                int l;
                // The extending copy stays out of the meld area: its live slot becomes 35 and
                // handCounts drops, while seenCounts keeps it so the fourth copy still counts.
                if ((l = indexOf(tile)) >= 0) {
                    hand[l] = 35;
                }
                handCounts[tile]--;
                table.recordTileDiscard(tile, 1);
                justDrew = true;
                break;
        }
    }

    /**
     * Moves count copies of tile to the top of the live hand, then shrinks handSize so they stay
     * above it as a meld. At least count copies must be held, or k runs below zero. seenCounts,
     * typeCounts and drawTotal stay unchanged, so melded tiles still count in whole-hand checks.
     */
    private void removeTiles(int count, int tile) {
        // k scans down for copies while l is the next top slot to fill. Example: handSize 14 and
        // count 3 fill slots 13, 12 and 11, so meld 0 starts at hand[11], where prepareHand and
        // computeScore read it.
        int k = handSize - 1;
        int l = handSize - 1;
        while (l >= handSize - count) {
            if (hand[k] == tile) {
                hand[k] = hand[l];
                hand[l--] = tile;
            }
            k--;
        }

        handCounts[tile] -= count;
        handSize -= count;
        sortHand();
    }

    /**
     * Scans from the top, so the highest slot holding tile wins; -1 when it is not held.
     */
    public final int indexOf(int tile) {
        for (int j = handSize - 1; j >= 0; j--) {
            if (hand[j] == tile) {
                return j;
            }
        }

        return -1;
    }

    /**
     * Appends, so the newest tile sits in the last live slot until the hand is sorted; prepareHand
     * reads it there as lastTile.
     */
    public final void addTile(int tile) {
        hand[handSize++] = tile;
        drawTotal++;
        updateCounts(tile);
    }

    public final void addTiles(int tiles[]) {
        for (int j = 0; j < tiles.length; j++) {
            hand[handSize++] = tiles[j];
            drawTotal++;
            updateCounts(tiles[j]);
        }

    }

    /**
     * fromDeal is set before the tile is added, marking it as self-drawn for checkKan and the
     * scoring code.
     */
    public final void drawTile(int tile) {
        fromDeal = true;
        if (callState == 0) {
            passed = false;
            pendingWin = false;
        }
        addTile(tile);
    }

    /**
     * All four counters move together; removeTileAt undoes every one except drawnCounts.
     */
    private void updateCounts(int tile) {
        seenCounts[tile]++;
        handCounts[tile]++;
        drawnCounts[tile]++;
        typeCounts[GameScreen3.constants[tile + 48] & 7]++;
        if ((GameScreen3.constants[tile + 48] & 0xf0) == 0) {
            typeCounts[5]++;
        } else {
            typeCounts[4]++;
        }
    }

    public final void removeTile(int tile) {
        // The tile must be held; indexOf returns -1 otherwise.
        removeTileAt(indexOf(tile));
    }

    /**
     * Leaves 35 in the slot without closing the gap; tryWin then sorts handSize + 1 entries so the
     * 35 moves to the end.
     */
    public final void removeTileAt(int slot) {
        int j = hand[slot];
        seenCounts[j]--;
        handCounts[j]--;
        typeCounts[GameScreen3.constants[j + 48] & 7]--;
        if ((GameScreen3.constants[j + 48] & 0xf0) == 0) {
            typeCounts[5]--;
        } else {
            typeCounts[4]--;
        }
        hand[slot] = 35;
        handSize--;
        drawTotal--;
        complete = false;
        fromDeal = false;
        afterDiscard = false;
    }

    /**
     * Records the tile in discards, discardedCounts and discarded and reports it to the table; the
     * tile is not taken out of hand here.
     */
    public final void discard(int tile) {
        if (callState == 0) {
            passed = false;
            pendingWin = false;
        }
        table.notifyDiscard(playerIndex);
        afterDiscard = false;
        if (afterKanDraws > 0) {
            afterKanDraws--;
        }
        // Room for 26 discards.
        discards[discardCount++] = tile;
        discardedCounts[tile]++;
        table.recordTileDiscard(tile, 1);
        discarded[tile] = true;
        // Tiles with flag 0x800 mark both tile - 3 and tile + 3 and skip the rule below.
        if ((GameScreen3.constants[tile + 48] & 0x800) > 0) {
            discarded[tile - 3] = true;
            discarded[tile + 3] = true;
            return;
        }
        // Otherwise, a rank 1 to 3 tile marks tile + 3 when tile + 6 is already discarded, and a
        // higher rank marks tile - 3 when tile - 6 is. Example: discarding 2 after 8 marks 5.
        if (tile < 28) {
            if ((tile - 1) % 9 < 3) {
                if (discarded[tile + 6]) {
                    discarded[tile + 3] = true;
                }
            } else if (discarded[tile - 6]) {
                discarded[tile - 3] = true;
            }
        }
    }

    /**
     * Undoes only the discards entry; discardedCounts and discarded still hold the tile.
     */
    public final int popDiscard() {
        int i = discards[--discardCount];
        discards[discardCount] = 35;
        return i;
    }

    /**
     * Unlike tryWin, the tile is not added before computeScore, so lastTile is the current last
     * live slot.
     */
    public final int canRon(int tile) {
        for (int j = 0; j < waitCount; j++) {
            if (waitTiles[j] == tile) {
                computeScore();
                if (bestHan >= table.phase) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Rejects while furiten or passed. For a wait tile the hand is scored with the tile added and
     * then restored; pendingWin stays set even when bestHan falls short of table.phase.
     */
    public final int tryWin(int tile) {
        checkFuriten();
        if (furiten || passed) {
            return 0;
        }
        for (int j = 0; j < waitCount; j++) {
            if (waitTiles[j] == tile) {
                pendingWin = true;
                addTile(tile);
                computeScore();
                removeTile(tile);
                // removeTile left 35 in the winning tile's slot; sorting one extra entry moves it
                // past handSize.
                sort(hand, handSize + 1);
                if (bestHan >= table.phase) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Answers 0, 1 or 2 for a discarded copy of tile; 2 needs three copies held, and 0 declines.
     */
    public final int shouldKan(int tile) {
        if (table.tilesLeft == 0) {
            return 0;
        }
        // Calls are only considered once tilesLeft falls below param 19.
        if (table.tilesLeft >= getParam(19)) {
            return 0;
        }
        if (callState > 0) {
            return 0;
        }
        if (handCounts[tile] < 2) {
            return 0;
        }
        if (table.ranking[3] == playerIndex) {
            return 0;
        }
        // Only strategies 4, 5, 6 and 10 may call: 4 needs constants[tile + 48] / 4096 of at least
        // 2, 6 needs it below 2, and 5 needs an honor or a suited tile of flushSuit.
        switch (strategy) {
            case 4:
                if (GameScreen3.constants[tile + 48] / 4096 < 2) {
                    return 0;
                }
                break;

            case 5:
                if (tile < 28 && (GameScreen3.constants[tile + 48] & 0xf) != flushSuit) {
                    return 0;
                }
                break;

            case 6:
                if (GameScreen3.constants[tile + 48] / 4096 >= 2) {
                    return 0;
                }
                break;

            case 10:
                break;

            default:
                return 0;
        }
        // Tiles with a positive seatWind: three copies give 2 only with param 14 bits 2 or 4 set,
        // and two copies give 1.
        if (seatWind(tile) > 0) {
            if (handCounts[tile] == 3) {
                if ((getParam(14) & 6) > 0) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        }
        int j = 0;
        if (tile < 28) {
            // neighbouring tiles of the same suit within two ranks
            int k = (((tile - 1) / 9) * 9) + 1;
            int l = k + 8;
            int i1 = k > tile - 2 ? k : tile - 2;
            int j1 = l < tile + 2 ? l : tile + 2;
            int k1 = 0;
            for (int l1 = i1; l1 <= j1; l1++) {
                if (l1 != tile) {
                    k1 += handCounts[l1];
                }
            }

            j = k1;
        }
        // With two or more nearby tiles held, only three copies give an answer, and that answer is
        // 1.
        if (j >= 2) {
            if (handCounts[tile] == 3) {
                return 1;
            } else {
                return 0;
            }
        }
        if (handCounts[tile] == 3) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Returns the doChow position of the discarded tile (1 lowest, 2 middle, 3 highest, 0 none),
     * taken from the partials saved by the last mode 3 search.
     */
    public final int getChowType(int tile) {
        int mode = 0;
        int j;
        search:
        {
            // Gates in order: no tiles left, tilesLeft at or above param 19, declared, honor tile,
            // not justDrew with shanten below 3 unless param 14 bit 4 is set, fewer than four
            // tiles left with shanten 3 or more, or this seat at table.ranking[3].
            if (table.tilesLeft == 0) {
                j = 0;
            } else if (table.tilesLeft >= getParam(19)) {
                j = 0;
            } else if (callState > 0) {
                j = 0;
            } else if (tile >= 28) {
                j = 0;
            } else if (!justDrew && shanten < 3 && (getParam(14) & 4) == 0) {
                j = 0;
            } else if (table.tilesLeft < 4 && shanten >= 3) {
                j = 0;
            } else if (table.ranking[3] != playerIndex) {
                // mode 1 accepts only chows whose lowest tile has rank 1 or 7, mode 2 only those
                // whose lowest rank is 2 to 6, and mode 0 any; strategy 0 and others outside 4, 5
                // and 6 refuse once partials exist.
                if (savedPartials > 0) {
                    switch (strategy) {
                        case 4:
                            if (GameScreen3.constants[tile + 48] / 4096 != 4) {
                                mode = 2;
                            }
                            break;

                        case 5:
                            break;

                        case 6:
                            if (GameScreen3.constants[tile + 48] / 4096 == 4) {
                                j = 0;
                                break search;
                            }
                            mode = 1;
                            break;

                        default:
                            j = 0;
                            break search;
                    }
                }
                // A gap partial (64 added) takes tile as its middle tile. An adjacent partial t,t+1
                // takes tile as t-1 (lowest) or t+2 (highest).
                for (int k = 0; k < savedPartials; k++) {
                    if (savedPartialTiles[k] >= 64) {
                        int l;
                        if ((l = savedPartialTiles[k] & 0x3f) + 1 == tile) {
                            if (mode == 1 && (l - 1) % 9 % 6 == 0) {
                                j = 2;
                                break search;
                            }
                            if (mode == 2 && (l - 1) % 9 % 6 > 0) {
                                j = 2;
                                break search;
                            }
                            if (mode == 0) {
                                j = 2;
                                break search;
                            }
                        }
                    } else {
                        int i1;
                        if ((i1 = (tile - 1) % 9) < 7 && savedPartialTiles[k] - 1 == tile) {
                            if (mode == 1 && (i1 == 0 || i1 == 6)) {
                                j = 1;
                                break search;
                            }
                            if (mode == 2 && i1 > 0 && i1 < 6) {
                                j = 1;
                                break search;
                            }
                            if (mode == 0) {
                                j = 1;
                                break search;
                            }
                        }
                        if (i1 >= 2 && savedPartialTiles[k] + 2 == tile) {
                            if (mode == 1 && (i1 == 2 || i1 == 8)) {
                                j = 3;
                                break search;
                            }
                            if (mode == 2 && i1 > 2 && i1 < 8) {
                                j = 3;
                                break search;
                            }
                            if (mode == 0) {
                                j = 3;
                                break search;
                            }
                        }
                    }
                }
                j = 0;
            } else {
                j = 0;
            }
        }
        // A position is returned only when both partner tiles are still held, matching the
        // getChiOptions checks.
        if (j > 0) {
            switch (j) {
                case 2:
                    if (handCounts[tile - 1] > 0 && handCounts[tile + 1] > 0) {
                        return j;
                    }
                    break;

                case 3:
                    if (handCounts[tile - 2] > 0 && handCounts[tile - 1] > 0) {
                        return j;
                    }
                    break;

                case 1:
                    if (handCounts[tile + 1] > 0 && handCounts[tile + 2] > 0) {
                        return j;
                    }
                    break;
            }
        }
        return 0;
    }

    /**
     * Returns the tile to discard and may call declareRiichi before returning. A declared hand
     * always throws the last live slot, where addTile put the newest tile.
     */
    public final int chooseDiscard() {
        if (callState > 0) {
            return hand[handSize - 1];
        }
        // The first mode 3 split always beats shanten 9, so evaluate resets scores through
        // initValues from the fresh sortedHand.
        initValues();
        prepareHand();
        searchHand(0, 3, false);
        int j = 0;
        // j becomes the highest score, used to rescale every score.
        for (int l = 0; l < handSize; l++) {
            if (j < scores[l]) {
                j = scores[l];
            }
        }

        for (int i1 = 0; i1 < handSize; i1++) {
            // Scales so the best tile scores 2000 - 250 * shanten. Example: shanten 2 and best
            // score 600 turn a score of 300 into 300 * 1500 / 600 = 750.
            scores[i1] = (scores[i1] * (2000 - (250 * shanten))) / j;
        }

        // Strategy 7 is tried first and may replace another; each later check runs only while
        // strategy is 0 or already its own value, so the first of them to match stays.
        if (firstTurn || strategy > 0) {
            int j1 = distinctTypes();
            // Strategy 7 chases the 13 kinds counted by distinctTypes, entered only far from
            // completion with more than 60 tiles left.
            if (strategy == 7 || (shanten > 3 && table.tilesLeft > 60 && j1 >= getParam(10))) {
                strategy = 7;
                if (table.abortable) {
                    initValues();
                    int k1 = 0;
                    int i2 = 35;
                    for (int k2 = 0; k2 < handSize; k2++) {
                        // Keeps one repeated copy of a tile with flag bits 0xf0 set by scoring it
                        // 1000; other tiles keep their initValues score and the lowest is thrown.
                        if ((GameScreen3.constants[48 + sortedHand[k2]] & 0xf0) != 0 && i2 == sortedHand[k2] && k1++ <= 0) {
                            scores[k2] = 1000;
                        }
                        i2 = sortedHand[k2];
                    }

                    return sortedHand[minValueIndex()];
                }
                // When table.abortable is false strategy 7 is dropped and the weighting below
                // runs.
                strategy = 0;
            }
            if (strategy == 5 || strategy == 0) {
                for (int l1 = 0; l1 < 3; l1++) {
                    int l2;
                    // A suit qualifies when the other two suits hold at most param 9 tiles and its
                    // own count plus twice the honor extras exceeds 16 - param 9. Example with
                    // param 9 of 5: ten tiles of the suit and no honor pair give 10, not above 11;
                    // one honor pair makes it 12.
                    if ((l2 = typeCounts[(l1 + 1) % 3] + typeCounts[(l1 + 2) % 3]) <= getParam(9)) {
                        int i3 = typeCounts[l1 % 3];
                        int j3 = 0;
                        for (int k3 = 28; k3 <= 34; k3++) {
                            if (handCounts[k3] >= 2) {
                                j3 += handCounts[k3] - 1;
                            }
                        }

                        if (i3 + (2 * j3) > 16 - getParam(9)) {
                            strategy = 5;
                            flushSuit = l1;
                            // The inner loop reuses l1, leaving it at handSize, so once one suit
                            // qualifies the outer loop ends.
                            for (l1 = 0; l1 < handSize; l1++) {
                                int i4;
                                if ((i4 = (sortedHand[l1] - 1) / 9) == flushSuit || i4 == 3) {
                                    scores[l1] = scores[l1] + 800;
                                }
                            }

                        }
                    }
                }

            }
            // k2 counts extra copies beyond the first of each kind and l2 the kinds held more than
            // once.
            int k2 = 0;
            int l2 = 0;
            for (int j3 = 1; j3 < 35; j3++) {
                if (handCounts[j3] > 1) {
                    k2 += handCounts[j3] - 1;
                    l2++;
                }
            }

            // Strategy 10 adds 400 per copy to repeated tiles; strategy 9 adds 1000 to tiles held
            // exactly twice.
            if ((strategy == 10 || strategy == 0) && k2 >= getParam(11)) {
                strategy = 10;
                for (int l3 = 0; l3 < handSize; l3++) {
                    if (handCounts[sortedHand[l3]] > 1) {
                        scores[l3] = scores[l3] + (400 * handCounts[sortedHand[l3]]);
                    }
                }

            }
            if ((strategy == 9 || strategy == 0) && l2 >= getParam(12)) {
                strategy = 9;
                for (int i4 = 0; i4 < handSize; i4++) {
                    if (handCounts[sortedHand[i4]] == 2) {
                        scores[i4] = scores[i4] + 1000;
                    }
                }

            }
            // Strategy 6 is taken directly when typeCounts[4] reaches param 16 and typeCounts[3]
            // is below 4; with four or more in typeCounts[3] it needs an honor weight above 200.
            if (strategy == 6 || strategy == 0) {
                if (typeCounts[4] < getParam(16) || typeCounts[3] >= 4) {
                    if (typeCounts[3] >= 4) {
                        int j4 = 0;
                        for (int i5 = 28; i5 <= 34; i5++) {
                            // Base 15, 25 or 35 by seatWind, times 2, 5 or 10 for one, two or
                            // three-plus copies. Example: a seatWind-1 pair (125) and a seatWind-0
                            // triple (150) give 275.
                            int j5 = 15 + (10 * seatWind(i5));
                            switch (handCounts[i5]) {
                                case 1:
                                    j4 += j5 * 2;
                                    break;

                                case 2:
                                    j4 += j5 * 5;
                                    break;

                                case 3:
                                case 4:
                                    j4 += j5 * 10;
                                    break;
                            }
                        }

                        if (j4 > 200) {
                            strategy = 6;
                        }
                    }
                } else {
                    strategy = 6;
                }
            }
            if (strategy == 4 || strategy == 0) {
                int k4 = 0;
                for (int j5 = 28; j5 <= 34; j5++) {
                    if (handCounts[j5] >= 2) {
                        k4 += handCounts[j5] - 1;
                    }
                }

                // Strategy 4 needs fewer than two honor extras, typeCounts[5] of at least param
                // 17, and this seat outside table.ranking[3].
                if (k4 < 2 && typeCounts[5] >= getParam(17) && table.ranking[3] != playerIndex) {
                    strategy = 4;
                    for (int k5 = 0; k5 < handSize; k5++) {
                        if ((GameScreen3.constants[48 + sortedHand[k5]] & 0xf0) == 0) {
                            scores[k5] = scores[k5] + 600;
                        }
                    }
                }
            }
        }
        for (int l4 = 0; l4 < handSize; l4++) {
            int k5 = sortedHand[l4];
            // Danger value starts from the table's neighbour count; an honor whose four copies all
            // passed through this hand drops to 0.
            values[l4] = 60 + (25 * table.countNeighbours(k5));
            if (k5 >= 28 && drawnCounts[k5] == 4) {
                values[l4] = 0;
            } else {
                for (int l5 = 0; l5 < 4; l5++) {
                    // Each other seat that has not thrown the tile, and under param 14 bit 0x10
                    // has not marked it in discarded either, raises the value by half, fully or by
                    // 1.5 times for callState 0, 1 or 2. Example: 60 becomes 90, then 180 for a
                    // seat with callState 1.
                    if (l5 != playerIndex && table.seats[l5].discardedCounts[k5] == 0 && ((getParam(14) & 0x10) == 0 || !table.seats[l5].discarded[k5])) {
                        values[l4] = values[l4] + ((values[l4] * (1 + table.seats[l5].callState)) / 2);
                    }
                }

            }
        }

        for (int i5 = 0; i5 < handSize; i5++) {
            if (table.penaltyCount + table.turnCount > 0) {
                // Only after a penalty or a turn. Example: value 90, no penalty, turnCount 5,
                // tilesLeft 49 and param 18 of 60 give a factor of 1 + 10 + 5 = 16 and 90 * 16 *
                // 60 / 500 = 172, plus tileCount.
                scores[i5] = scores[i5] + (values[i5] * (1 + (10 * table.penaltyCount) + (2 * table.turnCount) + (69 - table.tilesLeft) / 4) * getParam(18)) / 500 + table.tileCount[sortedHand[i5]];
            }
        }

        int j2 = minValueIndex();
        int j3 = sortedHand[j2];
        // Declares when canDeclare holds, the hand waits after discarding j3, and it is not
        // furiten. Param 14 bit 0x20 always declares. Otherwise it needs param 13 tiles left, bit
        // 8 clear or this seat in table.ranking[3], and either several waits or a single wait
        // whose tileValue is above param 15.
        if (waiting && canDeclare()) {
            // Recomputes waits as if j3 were thrown, so declaring depends on the wait after this
            // discard.
            calcWaits(j3);
            if (waitCount > 0 && !furiten) {
                if ((getParam(14) & 0x20) > 0) {
                    declareRiichi();
                } else if (table.tilesLeft >= getParam(13) && ((getParam(14) & 8) == 0 || table.ranking[3] == playerIndex) && (waitCount != 1 || tileValue(waitTiles[0]) > getParam(15))) {
                    declareRiichi();
                }
            }
        }
        return j3;
    }

    /**
     * Scans from the top with a strict comparison, so among equal minima the highest slot wins
     * unless the minimum equals scores[0], in which case slot 0 stays.
     */
    private int minValueIndex() {
        int j = 0;
        int k = scores[0];
        for (int l = handSize - 1; l >= 0; l--) {
            if (scores[l] < k) {
                k = scores[l];
                j = l;
            }
        }

        return j;
    }

    /**
     * Example: an honor with seatWind 1 drawn twice gives (2 + 2 - 1) * 150 = 450; a suited tile
     * drawn once gives 400, or 1200 when it is marked discarded and param 14 bit 1 is set.
     */
    private int tileValue(int tile) {
        if (drawnCounts[tile] == 4) {
            return 0;
        }
        if (discardedCounts[tile] > 0) {
            return 0;
        }
        if (tile >= 28) {
            if (drawnCounts[tile] == 3) {
                return (3 - seatWind(tile)) * 300;
            } else {
                return (drawnCounts[tile] + 2 - seatWind(tile)) * 150;
            }
        }
        if (discarded[tile] && (getParam(14) & 1) > 0) {
            return 300 * (5 - drawnCounts[tile]);
        } else {
            return 100 * (5 - drawnCounts[tile]);
        }
    }

    /**
     * Tile 28 counts for every seat and once more for seat 0, so it can give 2.
     */
    private int seatWind(int tile) {
        if (tile < 28) {
            return 0;
        }
        if (tile >= 32) {
            return 1;
        }
        int count = 0;
        if (tile == 28 + seat) {
            count++;
        }
        if (tile == 28) {
            count++;
        }
        return count;
    }

    /**
     * Kinds are the 13 tile ids stored at constants[35] to [47], counted from seenCounts so melds
     * are included. Example: 12 of the kinds with one doubled, 13 tiles, returns 13.
     */
    private int distinctTypes() {
        int j = 0;
        int k = 0;
        for (int l = 0; l < 13; l++) {
            if (seenCounts[GameScreen3.constants[l + 35]] > 0) {
                j++;
                k += seenCounts[GameScreen3.constants[l + 35]];
            }
        }

        if (j == 13 && k == 14) {
            return 15;
        } else if (j == 13) {
            return 14;
        } else if (j == 12 && k >= 13) {
            return 13;
        } else {
            return j;
        }
    }

    /**
     * Scores the hand as won on its last live tile and returns the rounded payout, or 0 when
     * bestHan stays below table.phase; tryWin adds the tile before calling it.
     */
    public final int computeScore() {
        prepareHand();
        bestHan = 0;
        searchHand(0, 1, false);
        // 13 kinds plus one repeat override the search with id 28 at 14 han.
        if (distinctTypes() == 15) {
            bestHan = 14;
            bestYakuCount = 1;
            bestYakuman = 1;
            bestYakus[0] = 28;
            complete = true;
        }
        if (complete) {
            pendingWin = true;
        }
        if (bestHan < table.phase) {
            return 0;
        }
        // When any yakumanCount was found, only ids with a han entry of at least 14 stay and each
        // counts 14, so two of them give 28 and a base payout of 64000.
        if (bestYakuman > 0) {
            bestHan = 0;
            int count = 0;
            for (int j = 0; j < bestYakuCount; j++) {
                if (bestYakus[j] <= 37 && GameScreen3.constants[83 + (2 * bestYakus[j])] >= 14) {
                    bestYakus[count++] = bestYakus[j];
                    bestHan += 14;
                }
            }

            bestYakuCount = count;
        } else {
            pendingValue = 0;
            // Counts copies held, melds included, of table.doraTiles at even slots, one slot per
            // kan plus one, and of the odd partner only when declared; a positive total adds id 40
            // and that many han.
            for (int k = 0; k < table.kanCount + 1; k++) {
                pendingValue += seenCounts[table.doraTiles[k * 2]];
                if (callState > 0) {
                    pendingValue += seenCounts[table.doraTiles[(k * 2) + 1]];
                }
            }

            if (pendingValue > 0) {
                bestYakus[bestYakuCount++] = 40;
                bestHan += pendingValue;
            }
        }
        sort(bestYakus, bestYakuCount);
        boolean waitCounted = false;
        // Seven pairs score a flat 25. Otherwise the base is 30 when the tile came from another
        // seat and justDrew is clear, else 20, and open melds add 2, 8 or 16 through calcValue.
        if (savedPairs != 7) {
            if (!fromDeal && !justDrew) {
                fu = 30;
            } else {
                fu = 20;
            }
            for (int k = 0; k < meldCount; k++) {
                switch (meldTypes[k]) {
                    case 0:
                        fu += calcValue(hand[11 - (k * 3)], 2);
                        break;

                    case 8:
                    case 16:
                        fu += calcValue(hand[11 - (k * 3)], 8);
                        break;

                    case 12:
                        fu += calcValue(hand[11 - (k * 3)], 16);
                        break;
                }
            }
            fu += calcValue(savedPairTiles[0], 0);
            // A self-drawn win adds 2 unless the id 3 pattern set noCall.
            if (fromDeal && !noCall) {
                fu += 2;
            }
            if (!noCall) {
                for (int k = 0; k < savedChows; k++) {
                    // Adds 2 when lastTile was the middle of a chow, the 3 of a chow starting at
                    // rank 1, or the 7 of a chow starting at rank 7; failing that, a pair wait on
                    // lastTile adds 2.
                    if (savedChowTiles[k] + 1 == lastTile || (savedChowTiles[k] - 1) % 9 == 0 && savedChowTiles[k] + 2 == lastTile || (savedChowTiles[k] - 1) % 9 == 6 && savedChowTiles[k] == lastTile) {
                        fu += 2;
                        waitCounted = true;
                        break;
                    }
                }
                if (!waitCounted) {
                    for (int k = 0; k < savedPairs; k++) {
                        if (savedPairTiles[k] == lastTile) {
                            fu += 2;
                            waitCounted = true;
                            break;
                        }
                    }
                }
            }
            // Finds pungs not matched by an open non-chow meld; one completed by a discard counts
            // with base 2 like an open pung, others with base 4.
            for (int k = 0; k < savedPungs; k++) {
                int meld;
                for (meld = 0; meld < meldCount && (meldTypes[meld] == 4 || hand[11 - (meld * 3)] != savedPungTiles[k]); meld++) {
                    ;
                }
                // pungs not among the open melds are counted here
                if (meld >= meldCount) {
                    if (!fromDeal && lastTile == savedPungTiles[k] && !waitCounted) {
                        fu += calcValue(savedPungTiles[k], 2);
                        waitCounted = true;
                    } else {
                        fu += calcValue(savedPungTiles[k], 4);
                    }
                }
            }
        } else {
            fu = 25;
        }
        // A called hand with no fu beyond the 20 base is raised to 30.
        if (fu == 20 && justDrew) {
            fu = 30;
        }
        int l = bestHan;
        int i1 = fu;
        baseScore = 0;
        altScore = 0;
        // Five han or more use fixed tiers; 13 or more pay 32000 for each full 13.
        if (l >= 5) {
            if (l >= 13) {
                payout = 32000 * (l / 13);
            } else if (l >= 11) {
                payout = 24000;
            } else if (l >= 8) {
                payout = 16000;
            } else if (l >= 6) {
                payout = 12000;
            } else {
                payout = 8000;
            }
        } else {
            // Fu rounds up to tens except 25, then payout is fu * 16 * 2^han capped at 8000.
            // Example: 30 fu and 3 han give 3840.
            if (i1 != 25) {
                i1 = ((i1 + 9) / 10) * 10;
            }
            payout = (i1 << 4) * (1 << l);
            if (payout > 8000) {
                payout = 8000;
            }
        }
        // For 3840, altScore is 960 (1920 for the dealer) and baseScore 1920; rounding gives 1000
        // and 2000.
        if (dealer) {
            altScore = payout / 2;
        } else {
            altScore = payout / 4;
        }
        baseScore = payout / 2;
        baseScore = ((baseScore + 90) / 100) * 100;
        altScore = ((altScore + 90) / 100) * 100;
        if (dealer) {
            payout = (payout * 3) / 2;
        }
        // Adding 90 before dividing rounds up only when the remainder is 10 or more: 3840 becomes
        // 3900, 3805 becomes 3800. The dealer's 3840 first becomes 5760, then 5800.
        payout = ((payout + 90) / 100) * 100;
        return payout;
    }

    public final int countWaits() {
        // calcWaits skips the exclusion step for candidate 0.
        return calcWaits(0);
    }

    /**
     * Fills waitTiles, waiting and dangerous for the hand as it would be after throwing candidate.
     */
    private int calcWaits(int candidate) {
        // A declared 14-tile hand keeps the waits found earlier.
        if (callState > 0 && handSize == 14) {
            return waitCount;
        }
        waitCount = 0;
        // A fresh dangerous array each time, so marks from earlier searches do not carry over.
        dangerous = new boolean[35];
        prepareHand();
        // Excludes the first copy of the candidate discard and sets sortFlag so evaluate counts
        // that case.
        if (candidate > 0 && handSize % 3 == 2) {
            for (int j = 0; j < handSize; j++) {
                if (sortedHand[j] != candidate) {
                    continue;
                }
                taken[j] = true;
                sortFlag = 1;
                break;
            }

        }
        waiting = false;
        searchHand(0, 2, false);
        sortFlag = 0;
        // Fallback for the 13-tile set: 13 waits on the missing kind, 14 on all 13, and 15 on all
        // 13 when candidate is the duplicate, else on candidate alone.
        if (!waiting) {
            int k;
            if ((k = distinctTypes()) >= 13) {
                waiting = true;
                if (k == 13) {
                    waitCount = 0;
                    for (int l = 0; l < 13; l++) {
                        if (handCounts[GameScreen3.constants[l + 35]] == 0) {
                            waitTiles[waitCount++] = GameScreen3.constants[l + 35];
                        }
                    }

                } else if (k == 14) {
                    waitCount = 13;
                    System.arraycopy(GameScreen3.constants, 35, waitTiles, 0, 13);

                } else if (k == 15) {
                    // Throwing the repeat leaves one of each kind, waiting on all 13; throwing a
                    // single leaves that kind missing, waiting on it alone.
                    if (seenCounts[candidate] == 2) {
                        waitCount = 13;
                        System.arraycopy(GameScreen3.constants, 35, waitTiles, 0, 13);
                    } else {
                        waitCount = 1;
                        waitTiles[0] = candidate;
                    }
                }
            }
        }
        if (waiting) {
            if (waitCount <= 0) {
                // A hand flagged waiting with no wait tiles still returns 1, so a positive result
                // always means waiting.
                return 1;
            }
            sort(waitTiles, waitCount);
        }
        return waitCount;
    }

    private boolean checkFuriten() {
        // A wait tile among this seat's discards, including ones taken back by popDiscard, sets
        // furiten.
        if (waitCount > 0) {
            for (int i = 0; i < waitCount; i++) {
                if (discardedCounts[waitTiles[i]] > 0) {
                    furiten = true;
                    return true;
                }
            }

        }
        furiten = false;
        return false;
    }

    /**
     * Resets the per-search state that searchHand and evaluate share; every search entry point
     * calls it first.
     */
    private void prepareHand() {
        shanten = 9;
        taken = new boolean[14];
        groupCounts = new int[5];
        bestHan = 0;
        bestYakuCount = 0;
        // Read before sorting, so it is the newest tile appended by addTile.
        lastTile = hand[handSize - 1];
        // Open melds are preloaded as complete sets so the search only splits live tiles; every
        // kind except 4 counts as a pung, kans included.
        for (int i = 0; i < meldCount; i++) {
            if (meldTypes[i] == 4) {
                chowTiles[groupCounts[1]++] = hand[11 - (i * 3)];
            } else {
                pungTiles[groupCounts[2]++] = hand[11 - (i * 3)];
            }
        }

        // All 14 slots are copied but only the live part is sorted, so meld tiles stay above
        // handSize.
        System.arraycopy(hand, 0, sortedHand, 0, 14);
        sort(sortedHand, handSize);
    }

    /**
     * Seeds each slot's score with the per-tile entry constants[tile].
     */
    private void initValues() {
        for (int i = 0; i < handSize; i++) {
            scores[i] = GameScreen3.constants[0 + sortedHand[i]];
        }

    }

    private void saveState() {
        savedPairs = groupCounts[0];
        savedPungs = groupCounts[2];
        savedChows = groupCounts[1];
        savedPartials = groupCounts[3];
        System.arraycopy(pairTiles, 0, savedPairTiles, 0, groupCounts[0]);
        System.arraycopy(pungTiles, 0, savedPungTiles, 0, groupCounts[2]);
        System.arraycopy(chowTiles, 0, savedChowTiles, 0, groupCounts[1]);
        System.arraycopy(partialTiles, 0, savedPartialTiles, 0, groupCounts[3]);
    }

    /**
     * Ignores duplicates and anything past 13 entries.
     */
    private void addWait(int tile) {
        if (waitCount >= 13) {
            return;
        }
        for (int j = 0; j < waitCount; j++) {
            if (waitTiles[j] == tile) {
                return;
            }
        }

        waitTiles[waitCount++] = tile;
    }

    /**
     * Sets dangerous for count consecutive tiles starting at first.
     */
    private void markSafe(int first, int count) {
        // getCallOptions and checkKan refuse a declared hand's kan on tiles marked here.
        for (int k = first; k < first + count; k++) {
            dangerous[k] = true;
        }

    }

    /**
     * Looks for a chow starting at rank 1 plus chows 3 and 6 ids higher. Example: chows 10, 13 and
     * 16 match.
     */
    private boolean hasStraight() {
        if (groupCounts[1] < 3) {
            return false;
        }
        for (int i = 0; i < groupCounts[1]; i++) {
            if ((chowTiles[i] - 1) % 9 != 0) {
                continue;
            }
            for (int j = 0; j < groupCounts[1]; j++) {
                if (chowTiles[i] + 3 != chowTiles[j]) {
                    continue;
                }
                for (int k = 0; k < groupCounts[1]; k++) {
                    if (chowTiles[j] + 3 == chowTiles[k]) {
                        return true;
                    }
                }

            }

        }

        return false;
    }

    /**
     * Looks for an id of at most 9 whose id plus 9 and plus 18 are also present, so it serves
     * chowTiles and pungTiles alike. Example: 3, 12 and 21 match.
     */
    private static boolean isSanshoku(int tiles[], int count) {
        if (count < 3) {
            return false;
        }
        for (int j = 0; j < count; j++) {
            if (tiles[j] > 9) {
                continue;
            }
            for (int k = 0; k < count; k++) {
                if (tiles[j] + 9 != tiles[k]) {
                    continue;
                }
                for (int l = 0; l < count; l++) {
                    if (tiles[k] + 9 == tiles[l]) {
                        return true;
                    }
                }

            }

        }

        return false;
    }

    /**
     * A base of 0 is the pair: honors give 2 per seatWind point and suited tiles 0. Otherwise the
     * base doubles for tiles with flag bits 0xe0, so an open pung goes from 2 to 4.
     */
    private int calcValue(int tile, int base) {
        if (base == 0) {
            if (tile >= 28) {
                return 2 * seatWind(tile);
            }
        } else if ((GameScreen3.constants[tile + 48] & 0xe0) > 0) {
            return 2 * base;
        }
        return base;
    }

    private static int min(int i, int j) {
        if (i < j) {
            return i;
        } else {
            return j;
        }
    }

    private static int indexOfTile(int tiles[], int count, int tile) {
        for (int k = 0; k < count; k++) {
            if (tiles[k] == tile) {
                return k;
            }
        }

        return -1;
    }

    final void sortHand() {
        // Sorts live slots only, leaving meld tiles above handSize in place.
        sort(hand, handSize);
    }

    /**
     * Comb sort with shrink 10/13, gaps 9 and 10 replaced by 11, ending after a gap-1 pass with no
     * swap. Example for length 14: gaps 11, 8, 6, 4, 3, 2, then 1 until sorted.
     */
    public static void sort(int entries[], int length) {
        int j = length;
        boolean flag;
        do {
            if ((j = (j * 10) / 13) == 0) {
                j = 1;
            }
            if (j == 9 || j == 10) {
                j = 11;
            }
            flag = false;
            for (int k = 0; (k + j) < length; k++) {
                if (entries[k] > entries[k + j]) {
                    int l = entries[k];
                    entries[k] = entries[k + j];
                    entries[k + j] = l;
                    flag = true;
                }
            }

        } while (j > 1 || flag);
    }

    // Recursively splits the sorted hand into pungs, pairs, chows, partial chows and single tiles;
    // every complete split is passed to evaluate().
    private int searchHand(int i, int mode, boolean stopOnFound) {
        // Every call in this class passes stopOnFound false, so each search visits every split and
        // a positive result never cuts it short.
        if (i >= handSize) {
            return evaluate(mode);
        }
        // Skips used slots; when even the last slot is used the split is finished and goes to
        // evaluate.
        for (; taken[i]; i++) {
            if (i == handSize - 1) {
                return evaluate(mode);
            }
        }
        int tile = sortedHand[i];
        // Three equal tiles are tried as a pung, then two as a pair; each branch marks taken,
        // recurses, then undoes its marks and counts so later branches see the same state.
        if (i + 1 < handSize && !taken[i + 1] && sortedHand[i + 1] == tile) {
            if (i + 2 < handSize && !taken[i + 2] && sortedHand[i + 2] == tile) {
                taken[i] = true;
                taken[i + 1] = true;
                taken[i + 2] = true;
                if (mode == 3) {
                    adjust[i] = getParam(0);
                    adjust[i + 1] = getParam(0);
                    adjust[i + 2] = getParam(0);
                }
                pungTiles[groupCounts[2]++] = tile;
                int result;
                if ((result = searchHand(i + 3, mode, stopOnFound)) > 0 && stopOnFound) {
                    return result;
                }
                taken[i] = false;
                taken[i + 1] = false;
                taken[i + 2] = false;
                groupCounts[2]--;
            }
            // In mode 1 a pair is tried only when no pair or no set exists yet, so a scored split
            // has one pair or only pairs. pairTiles never repeats a tile in a row, so four copies
            // never form two pairs.
            if ((mode != 1 || groupCounts[0] == 0 || groupCounts[1] == 0 && groupCounts[2] == 0) && (groupCounts[0] == 0 || pairTiles[groupCounts[0] - 1] != tile)) {
                taken[i] = true;
                taken[i + 1] = true;
                pairTiles[groupCounts[0]++] = tile;
                if (mode == 3) {
                    adjust[i] = getParam(1);
                    adjust[i + 1] = getParam(1);
                }
                int result;
                if ((result = searchHand(i + 2, mode, stopOnFound)) > 0 && stopOnFound) {
                    return result;
                }
                taken[i] = false;
                taken[i + 1] = false;
                groupCounts[0]--;
            }
        }
        // Tiles with flag 0x100 clear may start a chow; partners are found by scanning for unused
        // slots holding tile + 1 and tile + 2, which need not be adjacent, so recursion resumes at
        // i + 1.
        if ((GameScreen3.constants[tile + 48] & 0x100) == 0) {
            if (i + 1 < handSize) {
                int next;
                for (next = i + 1; next < handSize && (taken[next] || sortedHand[next] != tile + 1); next++) {
                    ;
                }
                if (next < handSize) {
                    if (next < handSize - 1) {
                        int third;
                        for (third = next + 1; third < handSize && (taken[third] || sortedHand[third] != tile + 2); third++) {
                            ;
                        }
                        if (third < handSize) {
                            taken[i] = true;
                            taken[next] = true;
                            taken[third] = true;
                            if (mode == 3) {
                                adjust[i] = getParam(2);
                                adjust[next] = getParam(2);
                                adjust[third] = getParam(2);
                            }
                            chowTiles[groupCounts[1]++] = tile;
                            int result;
                            if ((result = searchHand(i + 1, mode, stopOnFound)) > 0 && stopOnFound) {
                                return result;
                            }
                            taken[i] = false;
                            taken[next] = false;
                            taken[third] = false;
                            groupCounts[1]--;
                        }
                    }
                    // Mode 1 accepts only splits made of sets and pairs, so a tile not placed in
                    // one ends the branch.
                    if (mode == 1) {
                        return 0;
                    }
                    // Mode 2 allows at most one partial per split.
                    if (mode != 2 || groupCounts[3] == 0) {
                        taken[i] = true;
                        taken[next] = true;
                        partialTiles[groupCounts[3]++] = tile;
                        if (mode == 3) {
                            if ((tile - 1) % 9 == 0) {
                                adjust[i] = getParam(5);
                                adjust[next] = getParam(5);
                            } else {
                                adjust[i] = getParam(3);
                                adjust[next] = getParam(3);
                            }
                        }
                        int result;
                        if ((result = searchHand(i + 1, mode, stopOnFound)) > 0 && stopOnFound) {
                            return result;
                        }
                        groupCounts[3]--;
                        taken[i] = false;
                        taken[next] = false;
                    }
                }
                if (mode == 1) {
                    return 0;
                }
                // A gap partial needs a rank index below 7, so tile + 2 stays in the suit.
                if ((mode != 2 || groupCounts[3] == 0) && (tile - 1) % 9 < 7 && i + 1 < handSize) {
                    int gap;
                    for (gap = i + 1; gap < handSize && (taken[gap] || sortedHand[gap] != tile + 2); gap++) {
                        ;
                    }
                    if (gap < handSize) {
                        taken[i] = true;
                        taken[gap] = true;
                        // 64 marks a partial chow with a gap in the middle
                        partialTiles[groupCounts[3]++] = tile + 64;
                        if (mode == 3) {
                            adjust[i] = getParam(4);
                            adjust[gap] = getParam(4);
                        }
                        int result = searchHand(i + 1, mode, stopOnFound);
                        if (stopOnFound && result > 0) {
                            return result;
                        }
                        groupCounts[3]--;
                        taken[i] = false;
                        taken[gap] = false;
                    }
                }
            }
        } else if (mode != 1 && (GameScreen3.constants[tile + 48] & 0x200) > 0 && (mode != 2 || groupCounts[3] == 0) && i + 1 < handSize) {
            int next;
            for (next = i + 1; next < handSize && (taken[next] || sortedHand[next] != tile + 1); next++) {
                ;
            }
            if (next < handSize) {
                taken[i] = true;
                taken[next] = true;
                partialTiles[groupCounts[3]++] = tile;
                if (mode == 3) {
                    adjust[i] = getParam(5);
                    adjust[next] = getParam(5);
                }
                int result;
                if ((result = searchHand(i + 1, mode, stopOnFound)) > 0 && stopOnFound) {
                    return result;
                }
                groupCounts[3]--;
                taken[i] = false;
                taken[next] = false;
            }
        }
        if (mode == 1) {
            return 0;
        }
        if (mode == 2) {
            // Mode 2 allows two singles in a hand of size 3n + 2 and one in size 3n + 1.
            if (handSize % 3 == 2 && groupCounts[4] >= 2 || handSize % 3 == 1 && groupCounts[4] > 0) {
                return 0;
            }
            singleTiles[groupCounts[4]++] = tile;
            taken[i] = true;
            int result;
            if ((result = searchHand(i + 1, mode, stopOnFound)) > 0 && stopOnFound) {
                return result;
            }
            taken[i] = false;
            groupCounts[4]--;
        } else {
            // Mode 3 prunes splits with more singles than the best shanten so far allows, one more
            // for size 3n + 2.
            int limit = shanten + 1;
            if (handSize % 3 == 2) {
                limit++;
            }
            if (groupCounts[4] >= limit) {
                return 0;
            }
            singleTiles[groupCounts[4]++] = tile;
            taken[i] = true;
            adjust[i] = getParam(7);
            int result;
            if ((result = searchHand(i + 1, mode, stopOnFound)) > 0 && stopOnFound) {
                return result;
            }
            taken[i] = false;
            groupCounts[4]--;
        }
        return 0;
    }

    private int evaluate(int mode) {
        // j counts sets and k the partials that fit beside them; i1 = 9 - 2j - k - pairs, with
        // pairs capped so the groups total at most five. Example: three sets, one partial and one
        // pair give 9 - 6 - 1 - 1 = 1.
        int j = groupCounts[1] + groupCounts[2];
        int k = min(groupCounts[3], 4 - j);
        int i1;
        // The seven-pairs count 7 - pairs replaces a higher result: seven pairs give 0, six pairs
        // give 1.
        if ((i1 = 9 - (j * 2) - k - min(groupCounts[0], 5 - (j + k))) > 7 - groupCounts[0]) {
            i1 = 7 - groupCounts[0];
            // A single held three times cannot become a seventh distinct pair, so the count rises;
            // for 14 tiles this also needs singleTiles[1] held three times or sortFlag set.
            if (groupCounts[4] > 0 && handCounts[singleTiles[0]] >= 3 && (handSize == 13 || (handSize == 14 && (handCounts[singleTiles[1]] >= 3 || sortFlag == 1)))) {
                i1++;
            }
        }
        // A four-set split whose single is held four times has no copy left to pair, so it does
        // not count as waiting.
        if (i1 == 1 && j == 4 && groupCounts[4] > 0 && handCounts[singleTiles[0]] == 4) {
            i1++;
        }
        switch (mode) {
            case 3:
                // Worse splits add nothing; a better one resets scores and snapshots via
                // saveState, so the saved split is the first at the best shanten.
                if (shanten > i1) {
                    shanten = i1;
                    saveState();
                    initValues();
                }
                if (shanten < i1) {
                    return 4;
                }
                // Weight is 11 for a complete split, 6 for waiting, 3 at 2, 2 at 3 and 1 beyond.
                int l = 10 >> i1;
                l++;
                if (i1 <= 1) {
                    // Near complete, a split with four sets or six pairs and a leftover partial
                    // adds nothing, and isolated singles never discarded gain their tileValue.
                    if (groupCounts[1] + groupCounts[2] == 4 || groupCounts[0] == 6) {
                        if (groupCounts[3] > 0) {
                            return 4;
                        }
                        for (int j1 = 0; j1 < groupCounts[4]; j1++) {
                            if (handCounts[singleTiles[j1]] == 1 && discardedCounts[singleTiles[j1]] == 0) {
                                adjust[indexOfTile(sortedHand, handSize, singleTiles[j1])] += tileValue(singleTiles[j1]);
                            }
                        }

                    }
                    if (groupCounts[1] >= 2) {
                        for (int k1 = 0; k1 < groupCounts[1] - 1; k1++) {
                            if (chowTiles[k1] == chowTiles[k1 + 1]) {
                                l += 2;
                            }
                        }

                        if (hasStraight() || isSanshoku(chowTiles, groupCounts[1])) {
                            l += 8;
                        }
                    }
                }
                for (int k1 = 0; k1 < handSize; k1++) {
                    // chooseDiscard throws the lowest total, so tiles that sit in good groups
                    // across many splits are kept.
                    scores[k1] += l * (adjust[k1] + ((table.countNeighbours(sortedHand[k1]) * getParam(8)) / 10));
                }

                return 4;

            case 2:
                // Waiting is set for any split at 0 or 1, even when no wait tile is added below.
                if (i1 <= 1) {
                    waiting = true;
                }
                if (shanten > i1) {
                    shanten = i1;
                }
                if (i1 > 1) {
                    return 0;
                }
                // A complete split adds every held kind as a wait, up to 13.
                if (groupCounts[0] == 1 && groupCounts[1] + groupCounts[2] == 4) {
                    complete = true;
                    for (int i2 = 1; i2 < 35; i2++) {
                        if (handCounts[i2] > 0) {
                            addWait(i2);
                        }
                    }

                    return 1;
                }
                if (!justDrew && groupCounts[0] == 7) {
                    complete = true;
                    for (int j2 = 0; j2 < groupCounts[0]; j2++) {
                        addWait(pairTiles[j2]);
                    }

                    return 1;
                }
                // Chow tiles are marked dangerous before the wait shapes are read.
                for (int j2 = 0; j2 < groupCounts[1]; j2++) {
                    markSafe(chowTiles[j2], 3);
                }

                if (groupCounts[1] + groupCounts[2] == 3 && groupCounts[0] == 2) {
                    addWait(pairTiles[0]);
                    addWait(pairTiles[1]);
                    return 1;
                }
                // Example: partial 4 marks 3 to 6 and waits on 6 and 3; partial 1 waits on 3 only;
                // partial 8 waits on 7 only.
                if (groupCounts[1] + groupCounts[2] == 3 && groupCounts[0] == 1 && groupCounts[3] == 1) {
                    if (partialTiles[0] >= 64) {
                        markSafe(partialTiles[0] - 64, 3);
                        addWait((partialTiles[0] - 64) + 1);
                        return 1;
                    }
                    int k2;
                    if ((k2 = (partialTiles[0] - 1) % 9) == 0) {
                        markSafe(partialTiles[0], 3);
                        addWait(partialTiles[0] + 2);
                        return 1;
                    }
                    if (k2 == 7) {
                        markSafe(partialTiles[0] - 1, 3);
                        addWait(partialTiles[0] - 1);
                        return 1;
                    } else {
                        markSafe(partialTiles[0] - 1, 4);
                        addWait(partialTiles[0] + 2);
                        addWait(partialTiles[0] - 1);
                        return 1;
                    }
                }
                // With one single, first and last are the same tile, so it becomes the wait unless
                // all four copies are held.
                if (groupCounts[0] == 6 && !justDrew || groupCounts[1] + groupCounts[2] == 4) {
                    int l2;
                    for (l2 = 0; l2 < groupCounts[4]; l2++) {
                        if (handCounts[singleTiles[groupCounts[4] - 1]] < 4) {
                            addWait(singleTiles[0]);
                            break;
                        }
                    }

                    if (l2 == groupCounts[4]) {
                        break;
                    } else {
                        return 1;
                    }
                }
                break;

            case 1:
                if (shanten > i1) {
                    shanten = i1;
                }
                if (i1 == 0) {
                    complete = true;
                    yakumanCount = 0;
                    yakuCount = 0;
                    noCall = false;
                    doraCount = 0;
                    // First-turn self-draws add id 32 for the dealer or 31 otherwise and count as
                    // yakumanCount.
                    if (fromDeal && discardCount == 0 && table.turnCount == 0) {
                        if (dealer) {
                            yakus[yakuCount++] = 32;
                        } else {
                            yakus[yakuCount++] = 31;
                        }
                        yakumanCount++;
                    }
                    if (fromDeal && !justDrew) {
                        yakus[yakuCount++] = 2;
                    }
                    if (afterDiscard) {
                        yakus[yakuCount++] = 16;
                    } else if (table.tilesLeft == 0) {
                        yakus[yakuCount++] = 17;
                    }
                    if (callState > 0) {
                        if (callState == 1) {
                            yakus[yakuCount++] = 1;
                        } else {
                            yakus[yakuCount++] = 19;
                        }
                        if (afterKanDraws > 0) {
                            yakus[yakuCount++] = 6;
                        }
                    }
                    // All tiles in one typeCounts slot add id 18; without justDrew, a suit holding
                    // rank 1 and 9 three times each and every rank between adds id 37.
                    if (typeCounts[0] == drawTotal || typeCounts[1] == drawTotal || typeCounts[2] == drawTotal) {
                        yakus[yakuCount++] = 18;
                        if (!justDrew) {
                            int j3;
                            for (j3 = 1; j3 < 28 && seenCounts[j3] <= 0; j3++) {
                                ;
                            }
                            if ((j3 - 1) % 9 == 0 && seenCounts[j3] >= 3 && seenCounts[j3 + 8] >= 3) {
                                int i3;
                                for (i3 = j3 + 1; i3 < j3 + 8 && seenCounts[i3] != 0; i3++) {
                                    ;
                                }
                                if (i3 == j3 + 8) {
                                    yakus[yakuCount++] = 37;
                                    yakumanCount++;
                                }
                            }
                        }
                    } else if (typeCounts[0] + typeCounts[1] + typeCounts[2] == 0) {
                        yakus[yakuCount++] = 29;
                        yakumanCount++;
                    } else if (typeCounts[1] + typeCounts[2] == 0 || typeCounts[2] + typeCounts[0] == 0 || typeCounts[0] + typeCounts[1] == 0) {
                        yakus[yakuCount++] = 10;
                    }
                    // Every tile being one of the kinds 20, 21, 22, 24, 26 and 33 adds id 33.
                    if (seenCounts[20] + seenCounts[21] + seenCounts[22] + seenCounts[24] + seenCounts[26] + seenCounts[33] == drawTotal) {
                        yakus[yakuCount++] = 33;
                        yakumanCount++;
                    }
                    if (groupCounts[1] == 4 && !justDrew) {
                        if (calcValue(pairTiles[0], 0) == 0) {
                            for (int k2 = 0; k2 < 4; k2++) {
                                // Four chows, no justDrew and a pair worth no fu add id 3 when
                                // lastTile finished a chow from either end and not on the 3 or 7
                                // edge; noCall then drops two fu terms in computeScore.
                                if (chowTiles[k2] == lastTile && (chowTiles[k2] - 1) % 9 != 6 || chowTiles[k2] + 2 == lastTile && (chowTiles[k2] - 1) % 9 != 0) {
                                    yakus[yakuCount++] = 3;
                                    noCall = true;
                                    break;
                                }
                            }

                        }
                        if (chowTiles[0] == chowTiles[1] && chowTiles[2] == chowTiles[3]) {
                            yakus[yakuCount++] = 20;
                        }
                    }
                    // Id 7 is skipped when id 20 was just added, so the two never appear together.
                    if (groupCounts[1] >= 2 && !justDrew && (yakuCount == 0 || yakus[yakuCount - 1] != 20)) {
                        for (int l2 = 0; l2 < groupCounts[1] - 1; l2++) {
                            if (chowTiles[l2] == chowTiles[l2 + 1]) {
                                yakus[yakuCount++] = 7;
                                break;
                            }
                        }

                    }
                    if (groupCounts[1] >= 3) {
                        if (hasStraight()) {
                            yakus[yakuCount++] = 14;
                        }
                        if (isSanshoku(chowTiles, groupCounts[1])) {
                            yakus[yakuCount++] = 8;
                        }
                    }
                    int i3 = 0;
                    int j3 = 0;
                    if (groupCounts[2] > 0) {
                        // A pung counts as open when it matches an open meld of kind 0, 8 or 16,
                        // or was completed by a discard with fewer than four copies held; j3
                        // counts the rest.
                        for (int i5 = 0; i5 < groupCounts[2]; i5++) {
                            int k3;
                            for (k3 = 0; k3 < meldCount && (pungTiles[i5] != hand[11 - (k3 * 3)] || meldTypes[k3] != 0 && meldTypes[k3] != 8 && meldTypes[k3] != 16); k3++) {
                                ;
                            }
                            if (k3 < meldCount) {
                                i3++;
                            } else if (!fromDeal && pungTiles[i5] == lastTile && handCounts[lastTile] < 4) {
                                i3++;
                            }
                        }

                        j3 = groupCounts[2] - i3;
                    }
                    if (groupCounts[2] == 4) {
                        yakus[yakuCount++] = 9;
                        if (j3 == 4) {
                            yakus[yakuCount++] = 26;
                            yakumanCount++;
                        }
                        if (meldCount == 4) {
                            int l3;
                            for (l3 = 0; l3 < meldCount && (meldTypes[l3] != 0 && meldTypes[l3] != 4); l3++) {
                                ;
                            }
                            if (l3 == meldCount) {
                                yakus[yakuCount++] = 36;
                                yakumanCount++;
                            }
                        }
                    }
                    if (groupCounts[2] >= 3) {
                        if (j3 == 3) {
                            yakus[yakuCount++] = 12;
                        }
                        int k3 = 0;
                        for (int i4 = 0; i4 < meldCount; i4++) {
                            if (meldTypes[i4] != 0 && meldTypes[i4] != 4) {
                                k3++;
                            }
                        }

                        if (k3 == 3) {
                            yakus[yakuCount++] = 24;
                        }
                        // Each of 28 to 31 held twice adds id 30, each held three times adds id
                        // 34.
                        if (seenCounts[28] > 1 && seenCounts[29] > 1 && seenCounts[30] > 1 && seenCounts[31] > 1) {
                            if (seenCounts[28] > 2 && seenCounts[29] > 2 && seenCounts[30] > 2 && seenCounts[31] > 2) {
                                yakus[yakuCount++] = 34;
                                yakumanCount++;
                            } else {
                                yakus[yakuCount++] = 30;
                                yakumanCount++;
                            }
                        }
                        if (isSanshoku(pungTiles, groupCounts[2])) {
                            yakus[yakuCount++] = 22;
                        }
                    }
                    int j4 = 0;
                    // Tiles 32 to 34 are capped at three copies each. Example: 3, 3 and 2 give 8
                    // and id 21; 3, 3 and 3 give 9 and id 27.
                    for (int i5 = 32; i5 <= 34; i5++) {
                        if (seenCounts[i5] >= 3) {
                            j4 += 3;
                        } else {
                            j4 += seenCounts[i5];
                        }
                    }

                    if (j4 == 8) {
                        yakus[yakuCount++] = 21;
                    } else if (j4 == 9) {
                        yakus[yakuCount++] = 27;
                        yakumanCount++;
                    }
                    // The empty slot at yakuCount serves as a flag: id 4 is written there for
                    // pungs with seatWind above 0 and kept only if set.
                    yakus[yakuCount] = 0;
                    for (int i5 = 0; i5 < groupCounts[2]; i5++) {
                        if ((GameScreen3.constants[48 + pungTiles[i5]] & 0xf) == 3 && seatWind(pungTiles[i5]) > 0) {
                            yakus[yakuCount] = 4;
                            doraCount += seatWind(pungTiles[i5]);
                        }
                    }

                    if (yakus[yakuCount] == 4) {
                        yakuCount++;
                    }
                    if (!justDrew && groupCounts[0] == 7) {
                        yakus[yakuCount++] = 13;
                    }
                    if (typeCounts[5] == drawTotal) {
                        yakus[yakuCount++] = 5;
                    } else if (typeCounts[5] == 0) {
                        if (typeCounts[3] == 0) {
                            yakus[yakuCount++] = 35;
                            yakumanCount++;
                        } else {
                            yakus[yakuCount++] = 25;
                        }
                    }
                    if (groupCounts[1] > 0) {
                        int j5;
                        int l3;
                        for (j5 = 0; j5 < groupCounts[1] && ((l3 = (chowTiles[j5] - 1) % 9) <= 0 || l3 >= 6); j5++) {
                            ;
                        }
                        // Chows all starting at rank 1 or 7, with typeCounts[5] equal to twice
                        // their number, add id 15 when typeCounts[3] is zero, else id 11.
                        if (j5 == groupCounts[1] && 2 * groupCounts[1] == typeCounts[5]) {
                            if (typeCounts[3] == 0) {
                                yakus[yakuCount++] = 15;
                            } else {
                                yakus[yakuCount++] = 11;
                            }
                        }
                    }
                    // Han comes from constants at 83 + 2 * id, one entry further when justDrew is
                    // set; id 4 adds doraCount instead.
                    int justDrewInt = justDrew ? 1 : 0;
                    yakuScore = 0;
                    for (int k4 = 0; k4 < yakuCount; k4++) {
                        if (yakus[k4] == 4) {
                            yakuScore += doraCount;
                        } else if (yakus[k4] == 38) {
                            if (!fromDeal && table.seats[MahjongRound.currentSeat].callState == 0) {
                                yakuScore += 13;
                            } else {
                                yakuScore++;
                            }
                        } else {
                            yakuScore += GameScreen3.constants[83 + (2 * yakus[k4]) + justDrewInt];
                        }
                    }

                    // Only a strictly higher han replaces the best, so the first split reaching it
                    // is kept and saved.
                    if (yakuScore > bestHan) {
                        bestHan = yakuScore;
                        bestYakuCount = yakuCount;
                        bestYakuman = yakumanCount;
                        System.arraycopy(yakus, 0, bestYakus, 0, bestYakuCount);
                        saveState();
                    }
                    return 2;
                }
                break;
        }
        return 0;
    }
}
