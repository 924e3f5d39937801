/*
 * Draws every screen of a mahjong game for a MIDP canvas, reads keys, settles and records results,
 * keeps titles and statistics, plays music and saves progress in a record store. A game thread
 * works through shared static state: it calls loadFrame (or showLoading) to queue a start offset
 * into the pcmd command list, and it waits in MahjongRound.awaitSync while cleanup fills keyCode
 * and keyFlags for it. drawFrame runs the queued lists through runScript, whose opcodes read
 * table, players, cursor, animStep and the stats and records arrays to draw menus, the table,
 * scores and results. settleRound, countYakuUse and recordRound update points, counters and
 * titles; saveGame and saveEmpty write them into the two records of the "UUDATA" store. initialize
 * must run before any of this, since it allocates every shared array and loads or creates the
 * store. loadResources must finish before any list is drawn, since it fills constants, strings,
 * pcmd and the sprite sheets.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Registered with MidiPlayer as a PlayerListener in the constructor, so device availability events
 * reach playerUpdate.
 */
public final class GameScreen3 extends GameScreen2 implements PlayerListener {
   /**
    * Read and cleared by the first drawFrame call, which then applies the sound setting from
    * GameScreen.soundOn once.
    */
   public static boolean firstFrame = true;
   public static boolean loading = false;
   /**
    * Highest loading-bar value drawn so far; opcode 26 never draws a smaller value, so the bar
    * cannot move backward between frames.
    */
   private int loadProgress = 0;
   /**
    * 0 makes drawTitle and drawSeatButtons return at once; opcode 104 paints its title screen for
    * 0 and only a plain fill for 1.
    */
   public static int screenState = 0;
   /**
    * Set when a key press dismisses the pause screen; cleanup then lets music run again, but only
    * if resumeRequested is also set.
    */
   private boolean pendingResume = false;
   /**
    * Indexed by the track number passed to playMusic, so valid tracks are 0..5.
    */
   private static String[] musicPaths = new String[]{"/s0.mid", "/s1.mid", "/s2.mid", "/s3.mid", "/s4.mid", "/s5.mid"};
   /**
    * Drawing command words read as signed shorts from /pcmd.dat; the entry numbers passed to
    * loadFrame are indices of words that hold start offsets into this same array.
    */
   public static int[] pcmd;
   /**
    * Exact number of shorts read from /pcmd.dat; a shorter resource makes loadResources stop with
    * an exception.
    */
   private static int pcmdSize = 2323;
   /**
    * 613 shorts from /constant.dat: title score thresholds sit at 225..323 and tile sheet
    * coordinates start at 325.
    */
   public static int[] constants;
   private static int constantsLength = 613;
   /**
    * 757 UTF strings from /string.bin; opcodes, titles, help pages and yaku names all index into
    * this array.
    */
   private static String[] strings;
   /**
    * Index 0..6 is the main list shown one at a time by drawTitle; 7..12 are the sub-page labels
    * reached through 4 + menuPage * 3.
    */
   private static String[] mainMenuLabels = new String[]{"开始游戏", "更多游戏", "设置", "帮助", "游戏记录", "关于", "退出", "普通模式", "挑战模式", "练习模式", "新游戏", "继续游戏", "返回"};
   /**
    * Soft command labels indexed by pendingLeft and pendingRight; index 0 is the empty label.
    */
   private static String[] optionLabels = new String[]{"", "选项", "确认", "返回", "下一页", "取消", "中断", "得分", "帮助", "网络", "等级", "跳过", "菜单", "退出", "确认", "继续", "返回"};
   private static int stringCount;
   /**
    * One cursor shared by all menus, grids and help pages; each screen loop resets or restores it
    * before reuse.
    */
   public static int cursor;
   /**
    * Two tile values picked by initSlotPositions and drawn on either side of the menu rows.
    */
   private static int[] slotPositions;
   /**
    * 0 shows the single main-menu label; 1 or 2 show three labels from mainMenuLabels, so larger
    * values overrun that array.
    */
   public static int menuPage = 0;
   public static int selectedCharacterCount;
   /**
    * One flag per character index (14 of them); 1 means chosen, and selectedCharacterCount counts
    * the ones.
    */
   public static int[] selectedCharacters;
   /**
    * The 14 selection flags followed by the cursor in slot 14, filled by saveSelection.
    */
   private static int[] savedSelection;
   /**
    * Title text for normal play, replaced in recordRound and buildNormalTitle and shown by opcodes
    * 85 and 94.
    */
   private static String normalTitle;
   /**
    * Per seat: non-zero draws the hand faces, zero draws backs (tile value 40 + direction) in
    * drawSeatTiles.
    */
   public static int[] playerOpen;
   /**
    * 18 rows of {tile, x, y, direction} rebuilt by each drawSeatTiles call; a tile of 0 draws
    * nothing.
    */
   private static int[][] spriteSlots;
   /**
    * When false, opcode 73 skips redrawing the hand and its cursor.
    */
   public static boolean drawEnabled = true;
   /**
    * Screen position of seat 0's first hand tile, taken from drawSeatTiles(0); drawHandCursor and
    * clearTable place themselves relative to it.
    */
   private static int anchorX;
   private static int anchorY;
   /**
    * Position of currentSeat's latest discard, set in drawSeatDiscards and outlined by opcode 74.
    */
   private static int highlightX;
   private static int highlightY;
   /**
    * Direction value of that discard: even means an upright 12x18 box, odd a sideways 18x12 box.
    */
   private static int highlightIndex;
   /**
    * Bits 0..3 are option switches read with isFlagSet; bits 16..23 hold 100 minus the volume. The
    * whole int is the 4-byte header record.
    */
   private static int flags = 0;
   /**
    * 1 after recordRound when the title text changed; opcode 94 then shows strings[375].
    */
   private static int resultFlag = 0;
   /**
    * First byte of the data record, written by saveGame and read back by restoreFromRecord.
    */
   public static int saveVersion = 0;
   /**
    * Non-zero turns off the AI hand shuffle in maybeSwapTile and all statistics in recordRound and
    * countYakuUse.
    */
   public static int practiceMode = 0;
   private static int reserved = 0;
   /**
    * Seat whose hand, yaku and payment the result opcodes 80, 81 and 82 show.
    */
   public static int selectedPlayer;
   /**
    * Copy of table.seatByRank[0], which recordRound treats as seat 0's place (0 is first); it
    * indexes placeBonus and the place counters in stats.
    */
   private static int playerRank;
   /**
    * Lifetime counters saved as 30 ints. Normal play uses 0..13 (place counts 0..3, best and
    * current win streak 4 and 5, scores 6..12, games 13); challenge play uses 15..29 the same way
    * (places 15..18, streaks 19 and 20, games 28).
    */
   static int[] stats;
   /**
    * 76 saved counters: games against each opponent level at 0..13, placed-above and placed-below
    * counts at 14..27 and 28..41, per-character values at 42..55, streaks at 56..69, totals at 70
    * and 71, an extra-character switch at 72 and best scores at 73 and 74.
    */
   static int[] records;
   /**
    * Chooses the animation run by opcode 78: 0..2 use the winner's portrait and label rows, 3..5
    * the character box rows.
    */
   static int screenMode;
   /**
    * Per seat, the position among that seat's placed discards that drawSeatDiscards turns sideways
    * while the seat has a call state.
    */
   static int[] riichiDiscardIndex;
   static int[] riichiPending;
   /**
    * bitCount, mask and bitValues describe the call options shown by drawHandPanel; setFlagMask
    * fills all three.
    */
   static int bitCount;
   static int mask;
   static int[] bitValues;
   /**
    * Tile that opcode 88 builds the three chow choices around.
    */
   static int chowTile;
   static int kanCandidateCount;
   /**
    * Candidate tiles for a kan; cursor picks the one drawKanMarkers marks in the hand.
    */
   static int[] kanCandidates;
   /**
    * 16 ints from table.saveState, written first in the data record.
    */
   static int[] handSnapshot;
   /**
    * Points copied by snapshotScores after each settlement; drawScoreResult shows them next to
    * scoreChanges.
    */
   private static int[] previousScores;
   private static int[] scoreChanges;
   /**
    * 16 means nothing is playing (stopMusic checks it), and cleanup sets -1 while the player is
    * released so the next playMusic call does not match the stored track.
    */
   public static int currentMusic;
   private static MahjongRound table;
   private static HandPlayer[] players = null;
   public static int keyCode;
   public static int keyFlags;
   /**
    * Both fonts start as the same small system font; setFont and drawTextSmall switch between
    * them.
    */
   private static Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private static Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private static Font currentFont = fontSmall;
   private static Image[] spriteImages;
   /**
    * Fixed 240x320 offscreen image that opcode 16 copies to the screen when no flash is pending.
    */
   private static Image screenBuffer;
   /**
    * Set at the start of each drawFrame; every static draw helper writes through it, so they may
    * only run inside a paint.
    */
   private static Graphics graphics;
   private static int screenWidth;
   private static int screenHeight;
   /**
    * dirtyPanel and dirtyMenu tell drawFrame which queued lists to run on the next paint.
    */
   public static boolean dirtyPanel = false;
   public static boolean dirtyMenu = false;
   /**
    * Four queue slots of {command array, start offset}: slot 0 is the full-screen list, slots 1..3
    * are overlays drawn after it.
    */
   private static int[][] pendingImages;
   static int[] pendingOffsets;
   /**
    * Set by opcode 78 from layout bits; the next opcode 16 paints the screen black for 1 or white
    * for 2 instead of copying screenBuffer, then clears it.
    */
   private static int flashMode = 0;
   /**
    * Incremented once per cleanup call; picks the highlight colour and the blink phase in
    * drawWinCounts.
    */
   private static int frameTick = 0;
   private static int colorWhite = packRgb(255, 255, 255);
   private static int colorBlack = packRgb(0, 0, 0);
   private static int colorRed = packRgb(255, 0, 0);
   private static int colorYellow = packRgb(255, 255, 0);
   private static int colorDimYellow = packRgb(159, 159, 0);
   private static int colorLightBlue = packRgb(192, 192, 255);
   /**
    * [0] is the normal-play title and [1] the challenge title, each a zero-based index into
    * yakuScores, or -1 for none.
    */
   private static int[] titleYaku;
   private static int[] bestTitleYaku;
   private static int[] lastTitleYaku;
   private static int[] yakuCounts;
   /**
    * 18 entries, all empty except 7..10; only 7 (seat 0 outside challenge) and 8 (level 12) are
    * read here.
    */
   private static String[] playerNames;
   /**
    * [7] holds the rank points earned by the last normal game; [6] and [15] are shown as the
    * current positions.
    */
   private static int[] rankScores;
   /**
    * Two values per character level: [2 * level] is the rank points awarded by recordRound, [2 *
    * level + 1] picks a text from strings[384..].
    */
   private static int[] characterValues;
   public static int[] characterGridA;
   public static int[] characterGridB;
   public static boolean pauseRequested;
   public static boolean resumeRequested;
   /**
    * Score per yaku, indexed by yaku number - 1 (yaku 1..39). The values 30 and 200 split the
    * title tiers in chooseTitle.
    */
   private final int[] yakuScores = new int[]{2, 5, 4, 2, 3, 15, 20, 20, 15, 15, 20, 45, 35, 35, 40, 50, 35, 40, 80, 60, 60, 65, 80, 95, 80, 180, 250, 200, 350, 300, 750, 800, 400, 600, 500, 900, 700, 999, 999};
   /**
    * Four entries, so playerRank must stay in 0..3.
    */
   private final int[] placeBonus;
   private static Image titleImage;
   private static Image hbImage;
   private static Image bjImage;
   private static Image zmImage;
   private static Image jtImage;
   /**
    * Index into cycleOffsets for the growing discard outline; opcode 74 steps it and wraps it at
    * 5.
    */
   private static int colorCycle;
   private static int[] cycleOffsets;
   /**
    * Four-entry groups per seat, read as seatLayout[group * 4 + seat]: dealer marker x, y, frame
    * x, text centre x, ranking x and ranking y.
    */
   private static final int[] seatLayout;
   /**
    * Frame counter advanced by the animated opcodes and drawing helpers; each screen reads it to
    * decide how far its animation has got.
    */
   public static int animStep;
   /**
    * Raised when an animation reads past the end of its layout table or its frame limit, so the
    * caller can move on.
    */
   public static boolean overflow;
   private static int[] seatOffsets;
   /**
    * x, y pairs per animStep for the opcode 78 animations; the rows are described where the table
    * is built.
    */
   private static final int[][] layoutTables;
   /**
    * Base string index per character level; drawPlayerPanel adds seatOffsets[seat] to it.
    */
   private static final int[] rankNameOffsets;
   /**
    * Sheet row per animation frame for the drawRoundEnd banner; the last entry is held once the
    * frames run out.
    */
   private static final int[] pageFrames;
   /**
    * Ranking layout for drawWinCounts: x for ranks 0..3 in the first four entries, y in the last
    * four.
    */
   private static final int[] columnPos;
   private final short[][] helpTileRows;
   /**
    * First string of help pages 0..4; pages 0..3 hold 12 lines per cursor step, page 4 is handled
    * separately.
    */
   private static final int[] textRowStart;
   /**
    * Number of cursor pages in each of the five help sections; drives wrapping in resetScreen and
    * the n/m counter of opcode 83.
    */
   private final int[] menuPageCounts;
   /**
    * The 37 yaku numbers in the order drawYakuCounts lists them.
    */
   private static int[] yakuOrder;
   /**
    * Per direction: start x, y, step between hand tiles, gap before the melds, and step after a
    * sideways meld tile.
    */
   private static final int[][] tileLayout;
   /**
    * A three-word command list {26, value, 0}: opcode 26 with its progress operand, then the end
    * marker; showLoading writes the value.
    */
   private static int[] progressValues;
   /**
    * lastLeft and lastRight hold the labels on screen now, pendingLeft and pendingRight the wanted
    * ones; drawFrame rebuilds the commands only when they differ.
    */
   private static int lastLeft;
   private static int lastRight;
   private static int pendingLeft;
   private static int pendingRight;
   private Command leftCommand;
   private Command rightCommand;
   /**
    * Last track asked for, kept even when playback is skipped, so replayMusic can start it later.
    */
   private static int musicTrack;
   private static MidiPlayer musicPlayer;
   /**
    * Maps a page number to the number in the /p<n>.png name read by loadPageImage.
    */
   private static final int[] pageIdx;
   /**
    * [0] is the 4-byte header record (flags) and [1] the 1000-byte data record of the "UUDATA"
    * store.
    */
   private static byte[][] saveBlocks;
   /**
    * 0 shows the exit prompt in opcode 87; runExitScreen sets 1, which drops those images and
    * shows the final picture.
    */
   private int exitPhase;
   private Image exitImage;
   private Image leftIcon;
   private Image rightIcon;
   private Image finalImage;
   private Image moreImage;

   public GameScreen3(MIDlet owner) {
      super(owner);
      // Bonus per final place 0..3, added in chooseTitle.
      this.placeBonus = new int[]{60, 30, 14, 0};
      // One row per help page; drawHelpText reads helpTileRows[cursor], so cursor must stay below
      // 12 on that page.
      this.helpTileRows = new short[][]{
            {1, 1, 3, 4, 16, 17, 18, 22, 23, 24, 24, 25, 26, 5, 0, 0, 5, 6, 16, 17, 18, 21, 21, 22, 22, 23, 23, 31, 31, 4, 0, 0},
            {2, 4, 8, 8, 8, 13, 14, 15, 21, 22, 23, 26, 26, 3, 0, 0},
            {2, 3, 3, 9, 9, 15, 15, 22, 22, 23, 23, 29, 29, 2, 0, 0},
            {4, 5, 6, 13, 14, 15, 22, 23, 24, 27, 27, 30, 30, 27, 0, 0, 1, 2, 7, 8, 9, 10, 10, 10, 25, 26, 27, 31, 31, 3, 0, 0, 1, 2, 3, 4, 5, 6, 8, 9, 13, 13, 30, 30, 30, 7, 0, 0},
            {1, 1, 1, 5, 5, 30, 30, 5, 50, 12, 112, 12, 27, 27, 127, 0, 4, 4, 4, 10, 10, 10, 30, 30, 31, 31, 30, 50, 125, 26, 27, 0, 4, 5, 19, 19, 19, 33, 33, 6, 50, 32, 132, 32, 134, 34, 34, 0, 8, 8, 8, 10, 11, 17, 17, 17, 32, 32, 12, 50, 26, 126, 26, 0},
            {5, 6, 29, 29, 4, 50, 35, 18, 35, 8, 208, 8, 15, 15, 215, 0, 1, 1, 9, 9, 9, 10, 10, 1, 50, 129, 29, 29, 27, 127, 27, 0},
            {3, 3, 4, 5, 5, 19, 19, 20, 20, 21, 21, 30, 30, 4, 0, 0},
            {1, 2, 2, 3, 3, 4, 6, 7, 8, 9, 31, 31, 31, 9, 0, 0, 1, 1, 1, 7, 8, 9, 16, 18, 19, 20, 21, 27, 27, 17, 0, 0},
            {10, 10, 12, 13, 13, 14, 14, 15, 16, 17, 18, 18, 18, 10, 0, 0},
            {1, 1, 1, 3, 11, 11, 11, 17, 17, 17, 30, 30, 30, 3, 0, 0, 1, 9, 10, 18, 18, 19, 27, 28, 30, 31, 32, 33, 34, 29, 0, 0, 2, 2, 13, 14, 33, 33, 33, 12, 50, 32, 132, 32, 134, 34, 34, 0, 28, 28, 28, 29, 29, 31, 31, 31, 34, 34, 29, 50, 33, 133, 33, 0},
            {20, 20, 21, 21, 22, 22, 24, 24, 26, 26, 24, 50, 133, 33, 33, 0, 4, 5, 6, 28, 28, 29, 29, 29, 30, 30, 28, 50, 31, 31, 131, 0, 3, 28, 28, 28, 29, 29, 29, 3, 50, 130, 30, 30, 31, 131, 31, 0, 1, 1, 9, 9, 9, 10, 10, 18, 18, 18, 10, 50, 19, 19, 119, 0},
            {5, 5, 50, 35, 4, 35, 28, 228, 28, 201, 1, 1, 17, 217, 17, 0, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 9, 1, 0, 0}};
      // Entry 4 (12 pages) is the help section drawn with tile pictures.
      this.menuPageCounts = new int[]{3, 3, 1, 3, 12};
      this.exitPhase = 0;
      this.moreImage = null;
      (new Thread(this)).start();
      // One MidiPlayer instance serves all tracks; playMusic loads each file into its slot 0.
      musicPlayer = new MidiPlayer();
      // Lets playerUpdate hear device availability changes and clear the released state.
      MidiPlayer.setPlayerListener(this);
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      // Only a "deviceAvailable" event changes anything; every other event leaves the released
      // state as it is.
      if (!event.equals("deviceUnavailable") && event.equals("deviceAvailable")) {
         MidiPlayer.setReleased(false);
      }
   }

   public final void attachMidlet(YuyuMahjong2Ph3 app) {
      // Stores the MIDlet in the shared midlet field used by vibrate, hideNotify and the exit
      // screens.
      midlet = app;
      app.getAppProperty("MIDlet-1");
      midlet.getAppProperty("MIDlet-X-AllowURL-1");
   }

   public final void update() {
      this.repaint();
   }

   /**
    * Allocates the shared arrays at the sizes the save layout expects, starts the table, then
    * loads or creates the store; the arrays must exist before restoreFromRecord reads into them.
    */
   public final void initialize() {
      loading = true;
      this.repaint();
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      System.gc();
      // The buffer is always 240x320, whatever size getWidth and getHeight report.
      screenBuffer = Image.createImage(240, 320);
      slotPositions = new int[2];
      selectedCharacters = new int[14];
      savedSelection = new int[15];
      titleYaku = new int[2];
      bestTitleYaku = new int[2];
      lastTitleYaku = new int[2];
      // -1 means no title, which formatScore and formatWinCount show as the no-title text.
      titleYaku[1] = titleYaku[0] = -1;
      bestTitleYaku[1] = bestTitleYaku[0] = -1;
      lastTitleYaku[1] = lastTitleYaku[0] = -1;
      playerOpen = new int[4];
      spriteSlots = new int[18][4];
      stats = new int[30];
      records = new int[76];
      riichiDiscardIndex = new int[4];
      riichiPending = new int[4];
      bitValues = new int[4];
      kanCandidates = new int[8];
      pendingImages = new int[4][];
      pendingOffsets = new int[4];
      yakuCounts = new int[156];
      handSnapshot = new int[16];
      previousScores = new int[4];
      scoreChanges = new int[4];
      // Starts at the stopped value, so the first playMusic call never matches it.
      currentMusic = 16;
      playerNames = new String[18];

      for(int index = playerNames.length - 1; index >= 0; --index) {
         playerNames[index] = "";
      }

      playerNames[7] = "玩家";
      playerNames[8] = "阴影";
      playerNames[9] = "九莲宝灯";
      playerNames[10] = "国士无双";
      rankScores = new int[16];
      // The round object is created with this screen and started before players is read, so
      // players refers to its seats.
      table = new MahjongRound(this);
      table.start();
      // players and table.seats are the same array, so seat data changed through one is seen
      // through the other.
      players = table.seats;
      // A medium font taller than 24 px is replaced by the small system font.
      if (fontMedium.getHeight() > 24) {
         fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      }

      // saveBlocks must exist before restoreFromRecord, since loadRecord stores into it even when
      // the store is new.
      saveBlocks = new byte[2][];
      // On a readable store the header's flags are loaded by verifyRecord; otherwise saveRecord
      // creates the store with two default records.
      if (this.restoreFromRecord(true)) {
         verifyRecord();
         return;
      }
      saveRecord("UUDATA", true);
   }

   /**
    * Polls one key per tick, handles the pause screen, and builds keyFlags from the held keys
    * before signalling MahjongRound.
    */
   public final void cleanup() {
      keyCode = this.pollKey();
      // -1 from pollKey means no key; it becomes 0 so the menus see no input.
      if (keyCode == -1) {
         keyCode = 0;
      } else if (pauseRequested && (keyCode == 1048576 || keyCode == 4194304 || keyCode == 32)) {
         pauseRequested = false;
         keyCode = 0;
         this.pendingResume = true;
      }

      // Music is released again only when the pause was dismissed and playback had been running
      // when the screen was hidden.
      if (this.pendingResume && resumeRequested) {
         this.pendingResume = false;
         MidiPlayer.setReleased(false);
         resumeRequested = false;
      }

      // Marks the stored track as unknown while the player is released, so playMusic reloads on
      // the next call.
      if (MidiPlayer.released) {
         currentMusic = -1;
      }

      int heldKeys = getHeldKeys();
      keyFlags = 0;
      // Any held key in mask 0x4040 sets 0x40000 and any in 0x2010 sets 0x10000; both may be set
      // together.
      if ((heldKeys & 0x4040) > 0) {
         keyFlags |= 0x40000;
      }

      if ((heldKeys & 0x2010) > 0) {
         keyFlags |= 0x10000;
      }

      // Signalled after keyCode and keyFlags are written, so the values are in place before
      // MahjongRound is signalled.
      MahjongRound.signal();
      ++frameTick;
   }

   public final void hideNotify() {
      // When a URL launch has asked to exit, hiding the screen ends the MIDlet; otherwise the game
      // pauses and music is released, remembering to resume it.
      if (!UrlLaunchThread.exitPending) {
         super.hideNotify();
         pauseRequested = true;
         if (MidiPlayer.player != null && !MidiPlayer.released) {
            resumeRequested = true;
            MidiPlayer.setReleased(true);
         }
      } else {
         midlet.notifyDestroyed();
      }
   }

   public final void resetInput() {
      // Clears the polled key and the queue, so a press already handled by one loop is not seen
      // again by the next.
      keyCode = 0;
      keyFlags = 0;
      this.clearKeyQueue();
   }

   public static boolean moveCursorPrev(int max) {
      // Key 131072 steps back and 524288 steps forward, wrapping within 0..max inclusive; with max
      // 4, cursor 0 stepped back becomes 4. Returns true only when one of the two keys moved it.
      switch(keyCode) {
      case 131072:
         --cursor;
         if (cursor < 0) {
            cursor = max;
         }

         return true;
      case 524288:
         ++cursor;
         if (cursor > max) {
            cursor = 0;
         }

         return true;
      default:
         return false;
      }
   }

   public static boolean moveOptionCursor(int max) {
      // Keeps cursor in 1..3: stepping back from 1 gives 3, stepping forward from 3 gives 1.
      switch(keyCode) {
      case 131072:
         --cursor;
         if (cursor <= 0) {
            cursor = 3;
         }

         return true;
      case 524288:
         ++cursor;
         if (cursor > 3) {
            cursor = 1;
         }

         return true;
      default:
         return false;
      }
   }

   public static void setFlagMask(int value) {
      // Collects the set bits from 2 up to 64 (bit 1 is ignored) in ascending order; 0x2A gives
      // bitValues {2, 8, 32} and bitCount 3. bitValues has four entries, so at most four of these
      // bits may be set.
      mask = value;
      bitCount = 0;

      for(int bit = 2; bit <= 64; bit <<= 1) {
         if ((value & bit) > 0) {
            bitValues[bitCount++] = bit;
         }
      }
   }

   public static void initSlotPositions() {
      // The first value is 28 plus nextRandom(7); the second is the first plus nextRandom(6) + 1,
      // pulled back by 7 when above 34. With a first value of 33 and nextRandom giving 3, 37
      // becomes 30.
      slotPositions[0] = MahjongRound.nextRandom(7) + 28;
      slotPositions[1] = MahjongRound.nextRandom(6) + 1 + slotPositions[0];
      if (slotPositions[1] > 34) {
         slotPositions[1] -= 7;
      }
   }

   public static void saveSelection() {
      // Copies only the 14 flags; selectedCharacterCount is not saved, so restoreSelection leaves
      // it as it is.
      System.arraycopy(selectedCharacters, 0, savedSelection, 0, 14);
      savedSelection[14] = cursor;
   }

   public static void restoreSelection() {
      System.arraycopy(savedSelection, 0, selectedCharacters, 0, 14);
      cursor = savedSelection[14];
   }

   /**
    * Fills selectedCharacters until three are chosen, skipping ones already chosen and
    * MahjongRound.challengeCharacter. Index 7 may be taken only when the selection started empty,
    * and then only when nextRandom(10) is 4 or more.
    */
   public static void pickRandomCharacters() {
      // Only a pick made from an empty selection may take index 7; once any character is chosen,
      // index 7 is always skipped.
      boolean firstPick = selectedCharacterCount == 0;

      while(selectedCharacterCount < 3) {
         int character = MahjongRound.nextRandom(11);
         // The loop repeats until three new indices are found, so it needs at least three
         // choosable indices among 0..10.
         if (selectedCharacters[character] == 0 && MahjongRound.challengeCharacter != character && (character != 7 || MahjongRound.nextRandom(10) >= 4 && firstPick)) {
            selectedCharacters[character] = 1;
            ++selectedCharacterCount;
         }
      }
   }

   /**
    * Takes the first three selected indices in index order, swaps each position with a random one,
    * and assigns them to seats 1..3 as levels. At least three entries of selectedCharacters must be
    * non-zero, or the scan runs past the array.
    */
   public static void shuffleSeats() {
      int[] picked = new int[3];
      int count = 0;
      int index = 0;

      // Scans from index 0, so picked ends up in ascending index order before the swaps.
      while(count < 3) {
         if (selectedCharacters[index] != 0) {
            picked[count++] = index;
         }
         index++;
      }

      for(int i = 0; i < 3; ++i) {
         int other = MahjongRound.nextRandom(3);
         if (i != other) {
            int swap = picked[i];
            picked[i] = picked[other];
            picked[other] = swap;
         }
      }

      for(int i = 0; i < 3; ++i) {
         // Seat 0 is left alone; the three opponents get the shuffled character indices as levels.
         players[i + 1].setLevel(picked[i]);
      }
   }

   public static int maybeSwapTile(int seat, int index) {
      // The shuffle applies only to opponent seats outside practice mode with at least three
      // tiles, and never to the last tile; every other case returns index unchanged.
      if (practiceMode != 0) {
         return index;
      } else if (seat == 0) {
         return index;
      } else if (index == table.seats[seat].handSize - 1) {
         return index;
      } else if (table.seats[seat].handSize < 3) {
         return index;
      } else {
         // Swaps the chosen tile with one at position nextRandom(handSize - 2) and returns that
         // position, so the caller works on the tile's new place.
         int target = MahjongRound.nextRandom(table.seats[seat].handSize - 2);
         int swap = table.seats[seat].hand[target];
         table.seats[seat].hand[target] = table.seats[seat].hand[index];
         table.seats[seat].hand[index] = swap;
         return target;
      }
   }

   public static void snapshotScores() {
      for(int seat = 0; seat < 4; ++seat) {
         previousScores[seat] = table.seats[seat].points;
      }
   }

   public final void settleRound(boolean exhaustiveDraw) {
      // Every change starts at 0, so seats that neither pay nor win show no change.
      for(int seat = 0; seat < 4; ++seat) {
         scoreChanges[seat] = 0;
      }

      if (exhaustiveDraw) {
         int tenpaiCount = 0;
         int notenPenalty = 0;
         int tenpaiGain = 0;

         for(int seat = 0; seat < 4; ++seat) {
            if (table.seats[seat].waiting) {
               ++tenpaiCount;
            }
         }

         // One tenpai seat gets 3000 while each of three noten seats pays 1000; two and two
         // exchange 1500 each; three tenpai get 1000 from one noten seat paying 3000. With no
         // tenpai seat or all four, both amounts stay 0 and no points move.
         if (tenpaiCount == 1) {
            tenpaiGain = 3000;
            notenPenalty = 1000;
         } else if (tenpaiCount == 2) {
            tenpaiGain = 1500;
            notenPenalty = 1500;
         } else if (tenpaiCount == 3) {
            tenpaiGain = 1000;
            notenPenalty = 3000;
         }

         for(int seat = 0; seat < 4; ++seat) {
            if (table.seats[seat].waiting) {
               scoreChanges[seat] = tenpaiGain;
            } else {
               scoreChanges[seat] = 0 - notenPenalty;
            }

            table.seats[seat].points += scoreChanges[seat];
         }
      } else {
         int winnerGain;
         // activeSeat is the winner. When it equals currentSeat (a tsumo), all three others pay. If the
         // winner is seat roundInfo[3], each pays baseScore; otherwise seat roundInfo[3] pays
         // baseScore and the other two pay altScore. Every payment adds roundInfo[2] * 100.
         if (MahjongRound.activeSeat == MahjongRound.currentSeat) {
            if (MahjongRound.activeSeat == table.roundInfo[3]) {
               int payment = table.seats[MahjongRound.activeSeat].baseScore + table.roundInfo[2] * 100;
               winnerGain = payment * 3;

               for(int seat = (MahjongRound.activeSeat + 1) % 4; seat != MahjongRound.activeSeat; seat = (seat + 1) % 4) {
                  table.seats[seat].points -= payment;
                  scoreChanges[seat] = 0 - payment;
               }
            } else {
               int childPayment = table.seats[MahjongRound.activeSeat].altScore + table.roundInfo[2] * 100;
               int dealerPayment = table.seats[MahjongRound.activeSeat].baseScore + table.roundInfo[2] * 100;
               // With altScore 1000, baseScore 2000 and roundInfo[2] = 2, two seats pay 1200 each
               // and seat roundInfo[3] pays 2200, so the winner gains 4600.
               winnerGain = (childPayment << 1) + dealerPayment;

               for(int seat = (MahjongRound.activeSeat + 1) % 4; seat != MahjongRound.activeSeat; seat = (seat + 1) % 4) {
                  if (seat == table.roundInfo[3]) {
                     table.seats[seat].points -= dealerPayment;
                     scoreChanges[seat] = 0 - dealerPayment;
                  } else {
                     table.seats[seat].points -= childPayment;
                     scoreChanges[seat] = 0 - childPayment;
                  }
               }
            }
         } else if (table.seats[MahjongRound.activeSeat].bestYakus[0] == 27 && MahjongRound.honorSeat != -1 && MahjongRound.honorSeat != MahjongRound.currentSeat) {
            int share = table.seats[MahjongRound.activeSeat].payout / 2;
            table.seats[MahjongRound.honorSeat].points -= share;
            scoreChanges[MahjongRound.honorSeat] = 0 - share;
            int discarderShare = table.seats[MahjongRound.activeSeat].payout / 2 + table.roundInfo[2] * 300;
            table.seats[MahjongRound.currentSeat].points -= discarderShare;
            scoreChanges[MahjongRound.currentSeat] = 0 - discarderShare;
            winnerGain = table.seats[MahjongRound.activeSeat].payout + table.roundInfo[2] * 300;
         } else if (table.seats[MahjongRound.activeSeat].bestYakus[0] == 34 && MahjongRound.windSeat != -1 && MahjongRound.windSeat != MahjongRound.currentSeat) {
            int share = table.seats[MahjongRound.activeSeat].payout / 2;
            table.seats[MahjongRound.windSeat].points -= share;
            scoreChanges[MahjongRound.windSeat] = 0 - share;
            int discarderShare = table.seats[MahjongRound.activeSeat].payout / 2 + table.roundInfo[2] * 300;
            table.seats[MahjongRound.currentSeat].points -= discarderShare;
            scoreChanges[MahjongRound.currentSeat] = 0 - discarderShare;
            winnerGain = table.seats[MahjongRound.activeSeat].payout + table.roundInfo[2] * 300;
         } else {
            // Otherwise the discarder, currentSeat, alone pays the points plus 300 per roundInfo[2].
            winnerGain = table.seats[MahjongRound.activeSeat].payout + table.roundInfo[2] * 300;
            table.seats[MahjongRound.currentSeat].points -= winnerGain;
            scoreChanges[MahjongRound.currentSeat] = 0 - winnerGain;
         }

         // The winner's shown change also includes what table.collectHonba returns; the points
         // line below adds winnerGain.
         scoreChanges[MahjongRound.activeSeat] = winnerGain;
         scoreChanges[MahjongRound.activeSeat] += table.collectHonba(MahjongRound.activeSeat);
         table.seats[MahjongRound.activeSeat].points += winnerGain;
      }

      // previousScores then holds the points after this settlement, which drawScoreResult shows
      // beside scoreChanges.
      snapshotScores();
   }

   /**
    * Updates lifetime statistics after a game outside practice mode, then saves.
    * MahjongRound.challengeMode selects the challenge counters; otherwise the normal counters are
    * used.
    */
   public final void recordRound() {
      // Read before the practice check, so chooseTitle and the place counters use this round's
      // place.
      playerRank = table.seatByRank[0];
      resultFlag = 0;
      if (practiceMode == 0) {
         if (!MahjongRound.challengeMode) {
            // A first place extends the current streak in stats[5] and raises the best streak in
            // stats[4]; any other place resets the current streak to 0.
            if (playerRank == 0) {
               ++stats[5];
               if (stats[5] > stats[4]) {
                  stats[4] = stats[5];
               }
            } else {
               stats[5] = 0;
            }

            rankScores[7] = 0;

            // Counts one more game against each opponent's level in records[0..13].
            for(int i = 0; i < 3; ++i) {
               ++records[0 + players[i + 1].level];
            }

            // The player earns characterValues[2 * level] for every opponent placed below.
            // Finishing first against levels worth 7, 5 and 10 earns 22.
            for(int rank = 3; rank > 0; --rank) {
               // Only opponents at ranks below the player's place add their value, so a last place
               // earns nothing.
               if (playerRank < rank) {
                  rankScores[7] += characterValues[2 * players[table.ranking[rank]].level];
               }
            }

            // Under 30000 points the award is halved rounding up (7 becomes 4); over 50000 it
            // gains 2 per full 10000 above, so 73000 adds 4.
            if (table.seats[0].points < 30000) {
               rankScores[7] = (rankScores[7] + 1) / 2;
            } else if (table.seats[0].points > 50000) {
               rankScores[7] += (table.seats[0].points - 50000) / 10000 << 1;
            }

            stats[9] += rankScores[7];
            ++stats[playerRank];

            // records[14 + level] counts opponents that finished below the player, records[28 +
            // level] the others.
            for(int seat = 1; seat < 4; ++seat) {
               if (table.seatByRank[seat] > table.seatByRank[0]) {
                  ++records[14 + players[seat].level];
               } else {
                  ++records[28 + players[seat].level];
               }
            }

            ++stats[13];
         } else {
            // Challenge games keep their own streaks (stats[20] current, stats[19] best), copy the
            // streak into stats[24] for the title, and count places at 15..18 and games at 28.
            if (playerRank == 0) {
               ++stats[20];
               if (stats[20] > stats[19]) {
                  stats[19] = stats[20];
               }
            } else {
               stats[20] = 0;
            }

            stats[24] = stats[20];
            ++stats[playerRank + 15];
            ++stats[28];
         }

         // Cleared again below when the old and new title texts are equal, so it marks a visible
         // title change only.
         resultFlag = 1;
         String previous;
         String current;
         // The old challenge title is rebuilt from the current title and seat 0's streak record
         // before chooseTitle may replace it.
         if (MahjongRound.challengeMode) {
            previous = formatWinCount(titleYaku[1], records[56 + players[0].level]);
            // chooseTitle must run after the counters above, because it reads stats[24], stats[6]
            // and stats[7].
            current = this.chooseTitle(MahjongRound.challengeMode);
         } else {
            previous = normalTitle;
            normalTitle = current = this.chooseTitle(MahjongRound.challengeMode);
         }

         if (previous.equals(current)) {
            resultFlag = 0;
         }

         if (MahjongRound.challengeMode) {
            // A new best challenge streak also stores the title and capped streak seen with it;
            // the last-game values are stored every time.
            if (stats[24] > stats[27]) {
               stats[27] = stats[24];
               bestTitleYaku[1] = titleYaku[1];
               stats[26] = stats[21];
            }

            stats[25] = stats[24];
            stats[23] = stats[21];
            lastTitleYaku[1] = titleYaku[1];
         } else {
            // A new best rank-point total also stores its title and score; the last-game score and
            // total are stored every time.
            if (stats[9] > stats[12]) {
               stats[12] = stats[9];
               bestTitleYaku[0] = titleYaku[0];
               stats[11] = stats[6];
            }

            stats[8] = stats[6];
            stats[10] = stats[9];
            lastTitleYaku[0] = titleYaku[0];
         }
      }

      // Takes the snapshot and saves even in practice mode, when none of the counters above
      // changed.
      snapshotScores();
      this.saveGame(0);
   }

   /**
    * Each collected yaku numbered 1..39 adds its yakuScores value to the game's running total and
    * bumps two counters: the lifetime count and the weighting count used to pick the title.
    * yakuCounts holds four blocks of 39: normal lifetime (0), normal weighting (39), challenge
    * lifetime (78) and challenge weighting (117). Higher yaku numbers count nothing, and neither
    * does practice mode.
    */
   final void countYakuUse() {
      // computeScore fills bestYakus and bestYakuCount, which the loop below reads, so it must run
      // first.
      table.seats[0].computeScore();

      for(int i = 0; i < table.seats[0].bestYakuCount; ++i) {
         int yaku = table.seats[0].bestYakus[i];
         if (yaku <= 39 && practiceMode == 0) {
            if (MahjongRound.challengeMode) {
               // Yaku numbers start at 1, so yakuScores and each counter block are indexed with
               // yaku - 1.
               stats[22] += this.yakuScores[yaku - 1];
               ++yakuCounts[yaku + 78 - 1];
               ++yakuCounts[yaku + 117 - 1];
            } else {
               stats[7] += this.yakuScores[yaku - 1];
               ++yakuCounts[yaku + 0 - 1];
               ++yakuCounts[yaku + 39 - 1];
            }
         }
      }
   }

   public final void buildNormalTitle() {
      // Rebuilds the normal title from the stored title and score without changing any counters.
      normalTitle = formatScore(titleYaku[0], stats[6]);
   }

   /**
    * Picks the title for the mode and returns its text. Each yaku's weight is its yakuScores value
    * times its weighting count; 15 points seen 3 times weigh 45. A yaku worth 200 or more that
    * beats the current title's score wins outright. Otherwise a yaku worth 30..199 replaces a low
    * or missing title. Failing both, the heaviest weight wins, with ties going to the higher index
    * because of >=.
    */
   private String chooseTitle(boolean challenge) {
      int currentScore = -1;
      int currentTier = -1;
      int[] weighted = new int[39];
      int bestYaku = -1;
      int bestWeight = -1;
      int[] tierBest = new int[3];
      int mode = challenge ? 1 : 0;
      tierBest[0] = -1;
      tierBest[1] = -1;
      tierBest[2] = -1;
      // The current title sets the tier to beat: a score of 200 or more is tier 2, above 30 tier
      // 1, otherwise tier 0. With no title, currentTier stays -1 and currentScore -1.
      if (titleYaku[mode] >= 0) {
         currentScore = this.yakuScores[titleYaku[mode]];
         if (currentScore >= 200) {
            currentTier = 2;
         } else if (currentScore > 30) {
            currentTier = 1;
         } else {
            currentTier = 0;
         }

         // The current title starts as the best candidate with its own weight, so another yaku
         // must at least equal that weight to replace it.
         bestYaku = titleYaku[mode];
         if (challenge) {
            bestWeight = this.yakuScores[titleYaku[mode]] * yakuCounts[117 + titleYaku[mode]];
         } else {
            bestWeight = this.yakuScores[titleYaku[mode]] * yakuCounts[39 + titleYaku[mode]];
         }
      }

      for(int yaku = 0; yaku < 39; ++yaku) {
         if (challenge) {
            weighted[yaku] = this.yakuScores[yaku] * yakuCounts[yaku + 117];
         } else {
            weighted[yaku] = this.yakuScores[yaku] * yakuCounts[yaku + 39];
         }

         // Yaku with a zero weight are never seen this time and take part in no choice.
         if (weighted[yaku] != 0) {
            if (weighted[yaku] >= bestWeight) {
               bestYaku = yaku;
               bestWeight = weighted[yaku];
            }

            if (this.yakuScores[yaku] < 30) {
               if (tierBest[0] < 0) {
                  tierBest[0] = yaku;
               } else if (weighted[yaku] >= weighted[tierBest[0]]) {
                  tierBest[0] = yaku;
               }
            } else if (this.yakuScores[yaku] < 200) {
               if (tierBest[1] < 0) {
                  tierBest[1] = yaku;
               } else if (weighted[yaku] >= weighted[tierBest[1]]) {
                  tierBest[1] = yaku;
               }
            } else if (this.yakuScores[yaku] > currentScore) {
               tierBest[2] = yaku;
            }
         }
      }

      if (tierBest[2] != -1) {
         if (tierBest[2] != titleYaku[mode]) {
            selectTitle(tierBest[2], challenge);
         }
      } else if (tierBest[1] != -1) {
         // currentTier <= 0 also covers having no title at all, so the first middle-tier yaku seen
         // becomes the title straight away.
         if (currentTier <= 0) {
            selectTitle(tierBest[1], challenge);
         } else if (bestYaku != titleYaku[mode]) {
            selectTitle(bestYaku, challenge);
         }
      } else if (bestYaku != titleYaku[mode]) {
         selectTitle(bestYaku, challenge);
      }

      String title;
      if (challenge) {
         // The challenge title uses the win streak, capped at 50 to match the 50 suffixes of
         // formatWinCount.
         stats[21] = Math.min(50, stats[24]);
         title = formatWinCount(titleYaku[mode], stats[21]);
      } else {
         // placeBonus adds 60, 30, 14 or 0 by final place; stats[6] is capped at 99999.
         stats[7] += this.placeBonus[playerRank];
         // stats[7] collects yaku points through countYakuUse plus the place bonus; stats[6] is
         // the running total it feeds.
         stats[6] = Math.min(99999, stats[6] + stats[7]);
         title = formatScore(titleYaku[mode], stats[6]);
      }

      return title;
   }

   /**
    * Makes yaku the title and resets that mode's weighting block, so the new title starts at 1 and
    * every other yaku at 0. A negative yaku changes nothing.
    */
   private static void selectTitle(int yaku, boolean challenge) {
      int mode = challenge ? 1 : 0;

      if (yaku >= 0) {
         titleYaku[mode] = yaku;

         for(int i = 0; i < 39; ++i) {
            if (challenge) {
               yakuCounts[i + 117] = 0;
            } else {
               yakuCounts[i + 39] = 0;
            }
         }

         if (challenge) {
            yakuCounts[yaku + 117] = 1;
         } else {
            yakuCounts[yaku + 39] = 1;
         }
      }
   }

   /**
    * Title text is strings[182 + yaku] plus a rank suffix chosen from the ascending thresholds
    * constants[225..323]. A score up to constants[225] gives strings[221]; a score in
    * (constants[224 + n], constants[225 + n]] gives strings[221 + n]; a score above constants[323]
    * gives strings[320]. A negative yaku gives the no-title text.
    */
   private static String formatScore(int yaku, int score) {
      String result = "没有称号";
      if (yaku >= 0) {
         result = strings[yaku + 182];
         // Scores at or below the first threshold all take the first suffix, strings[221].
         if (score <= constants[225]) {
            result = result + strings[221];
         } else {
            if (score <= constants[323]) {
               // A score of exactly constants[226] lies in the interval for level 1 and gets
               // strings[222].
               for(int level = 1; level < 99; ++level) {
                  if (score > constants[level + 225 - 1] && score <= constants[level + 225]) {
                     return result + strings[level + 221];
                  }
               }

               return result;
            }

            result = result + strings[320];
         }
      }

      return result;
   }

   /**
    * Counts 1..50 select suffixes strings[321..370], and larger counts use the last one. A zero
    * count or a negative yaku gives the no-title text.
    */
   private static String formatWinCount(int yaku, int count) {
      String result = "没有称号";
      if (count > 0 && yaku >= 0) {
         String name = strings[yaku + 182];
         // A count of 3 selects strings[323]; a count of 75 is held at 50 and selects
         // strings[370].
         int idx = count - 1;
         if (idx > 49) idx = 49;
         result = name + strings[idx + 321];
      }
      return result;
   }

   public final synchronized void drawFrame(Graphics target) {
      // Every helper draws through this Graphics until the next paint replaces it.
      graphics = target;
      // The first paint sets volume 60 and unreleases music when sound is on, or volume 0 and
      // releases it when off.
      if (firstFrame) {
         if (!GameScreen.soundOn) {
            this.setVolume(0);
            MidiPlayer.setReleased(true);
            System.out.println("setSeVol(0);");
         } else {
            this.setVolume(60);
            MidiPlayer.setReleased(false);
            System.out.println("setSeVol(60);");
         }

         firstFrame = false;
      } else if (pauseRequested) {
         graphics.setColor(colorBlack);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(colorWhite);
         graphics.drawString("按确定键继续", this.getWidth() >> 1, this.getHeight() >> 1, Graphics.BOTTOM | Graphics.HCENTER);
         graphics.drawRegion(buttonImage, 0, 0, 55, 26, 0, 0, 294, Graphics.TOP | Graphics.LEFT);
         markDirty();
      } else {
         synchronized(this) {
            // Each flag is cleared before its lists run, so a markDirty called from inside a list
            // (drawSeatTiles does this) requests another pass instead of being lost.
            if (dirtyMenu) {
               dirtyMenu = false;
               if (pendingImages[0] != null) {
                  this.runScript(pendingImages[0], pendingOffsets[0]);
               }
            }

            // Overlay slots 1..3 run after slot 0 in slot order, so they draw on top of the
            // full-screen list.
            if (dirtyPanel) {
               dirtyPanel = false;

               for(int slot = 1; slot < 4; ++slot) {
                  if (pendingImages[slot] != null) {
                     this.runScript(pendingImages[slot], pendingOffsets[slot]);
                  }
               }
            }
         }
      }

      // New Command objects are made only when the wanted labels differ from the ones on screen.
      if (lastLeft != pendingLeft || lastRight != pendingRight) {
         String leftLabel = optionLabels[pendingLeft];
         String rightLabel = optionLabels[pendingRight];
         this.leftCommand = new Command(leftLabel, Command.SCREEN, 1);
         this.rightCommand = new Command(rightLabel, Command.SCREEN, 2);
         setSoftCommands(this.leftCommand, this.rightCommand);
         lastLeft = pendingLeft;
         lastRight = pendingRight;
      }
   }

   public final void loadFrame(int slot, int entry) {
      // A new full-screen list drops all overlays first, so old panels do not reappear over it.
      if (slot == 0) {
         this.clearPending();
      }

      synchronized(this) {
         // All slots share the pcmd array; pcmd[entry] is the start offset, so entry 29 means
         // "start at the offset stored in word 29".
         pendingImages[slot] = pcmd;
         pendingOffsets[slot] = pcmd[entry];
      }

      // Slot 0 marks the menu dirty and any other slot the panels, matching the order drawFrame
      // runs them.
      if (slot == 0) {
         dirtyMenu = true;
         return;
      }
      dirtyPanel = true;
   }

   public final void clearPending() {
      // Empties all four slots and marks the menu dirty, so the next paint draws nothing from old
      // lists.
      synchronized(this) {
         for(int slot = 0; slot < 4; ++slot) {
            pendingImages[slot] = null;
            pendingOffsets[slot] = 0;
         }
      }

      dirtyMenu = true;
   }

   public final void clearPendingSlot(int slot) {
      synchronized(this) {
         pendingImages[1] = null;
         pendingOffsets[1] = 0;
      }
   }

   public static void markDirty() {
      // Makes the next paint run every queued list again.
      dirtyPanel = true;
      dirtyMenu = true;
   }

   public final void paintIfDirty(boolean force) {
      // Asks for a repaint only when a list is waiting to run.
      if (dirtyPanel || dirtyMenu) {
         this.repaint();
      }
   }

   public final void flushPaint() {
      this.serviceRepaints();
   }

   // Interprets a drawing command list from pcmd.dat starting at the given offset.
   private void runScript(int[] script, int start) {
      // Each word is an opcode followed by its operands; the operands are read with pc++ inside
      // the calls, and Java evaluates arguments left to right, so their order in the list matches
      // the parameter order.
      int pc = start;
      int color = 0;
      int offsetX = 0;
      int offsetY = 0;
      // Return addresses for opcode 14; nesting deeper than eight calls runs past this array.
      int[] returnStack = new int[8];
      int depth = 0;

      while(true) {
         // A 0 at the outer level ends the list; inside a call it returns to the saved address
         // instead.
         if (script[pc] == 0 && depth <= 0) {
            return;
         }

         switch(script[pc++]) {
         case 0:
            if (depth > 0) {
               --depth;
               pc = returnStack[depth];
            }
            break;
         case 1:
            offsetX = script[pc++];
            offsetY = script[pc++];
            break;
         case 3:
            color = packRgb(script[pc++], script[pc++], script[pc++]);
            break;
         case 5:
            graphics.setColor(color);
            // When the full-screen list starts at the offset in pcmd[75], rectangles are shifted
            // down 10 px; opcode 98 shifts its items 13 px for the same screen.
            if (pendingOffsets[0] != pcmd[75]) {
               graphics.drawRect(script[pc++] + offsetX, script[pc++] + offsetY, script[pc++], script[pc++]);
            } else {
               graphics.drawRect(script[pc++] + offsetX, script[pc++] + offsetY + 10, script[pc++], script[pc++]);
            }
            break;
         case 6:
            graphics.setColor(color);
            if (pendingOffsets[0] != pcmd[75]) {
               graphics.fillRect(script[pc++] + offsetX, script[pc++] + offsetY, script[pc++], script[pc++]);
            } else {
               graphics.fillRect(script[pc++] + offsetX, script[pc++] + offsetY + 10, script[pc++], script[pc++]);
            }
            break;
         case 7:
            drawImageAt(spriteImages[script[pc++]], script[pc++] + offsetX, script[pc++] + offsetY);
            break;
         case 8:
            drawSpriteRegion(spriteImages[script[pc++]], script[pc++] + offsetX, script[pc++] + offsetY, script[pc++], script[pc++], script[pc++], script[pc++]);
            break;
         case 12:
            setFont(fontMedium);
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            break;
         case 14:
            // Saves the address after the one operand word, so the return skips the call target.
            returnStack[depth++] = pc + 1;
            pc = script[pc];
            break;
         case 15:
            // Opcode 15 carries one operand word that is skipped before the small font is
            // selected.
            ++pc;
            setFont(fontSmall);
            break;
         case 16:
            // A pending flash replaces the buffer copy for exactly one run and is then cleared.
            if (flashMode > 0) {
               if (flashMode == 1) {
                  graphics.setColor(colorBlack);
                  graphics.fillRect(0, 0, 240, 320);
               } else {
                  graphics.setColor(colorWhite);
                  graphics.fillRect(0, 0, 240, 320);
               }

               flashMode = 0;
            } else {
               drawImageAt(screenBuffer, 0, 0);
            }
            break;
         case 17:
            drawImageAt(zmImage, 0, 0);
            if (MahjongRound.declared) {
               drawSpriteRegion(spriteImages[2], 83, 124, 0, 150, 73, 73);
            } else {
               drawSpriteRegion(spriteImages[2], 83, 124, 74, 150, 73, 73);
            }
            break;
         case 23:
            drawImageAt(bjImage, 0, 0);
            break;
         case 26: {
            // The bar is 200 px wide, starting at (width - 200) / 2, 20 on a 240-wide screen.
            // Below 180 the fill is 20 + progress / 4 wide, so 120 gives 50; from 180 up it is 20
            // + progress, capped at 200 once that passes 200. showLoading's 101 draws 20 + 25 =
            // 45.
            int progress = script[pc++];
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, screenWidth, screenHeight);

            try {
               graphics.setColor(colorBlack);
               graphics.fillRect(0, 0, this.getWidth(), 280);
               graphics.setFont(fontMedium);
               graphics.setColor(colorRed);
               drawTextMiddle("载入中", this.getWidth() / 2, 140);
            } catch (Exception e) {
            }

            graphics.setColor(colorRed);
            graphics.drawRect((this.getWidth() - 200) / 2, 170, 200, 5);
            graphics.setColor(colorRed);
            if (progress < 180) {
               if (progress < this.loadProgress) {
                  progress = this.loadProgress;
               }

               graphics.fillRect((this.getWidth() - 200) / 2, 170, (this.getWidth() - 200) / 2 + progress / 4, 5);
            } else {
               if (progress < this.loadProgress) {
                  progress = this.loadProgress;
               }

               if ((this.getWidth() - 200) / 2 + progress > 200) {
                  graphics.fillRect((this.getWidth() - 200) / 2, 170, 200, 5);
               } else {
                  graphics.fillRect((this.getWidth() - 200) / 2, 170, (this.getWidth() - 200) / 2 + progress, 5);
               }
            }

            this.loadProgress = progress;
            break;
         }
         case 27:
            drawImageAt(bjImage, 0, 0);
            break;
         case 60:
            graphics.setColor(color);
            drawTextSmall(strings[script[pc++]], script[pc++] + offsetX, script[pc++] + offsetY);
            break;
         case 61:
            graphics.setColor(color);
            drawTextRight(strings[script[pc++]], script[pc++] + offsetX, script[pc++] + offsetY);
            break;
         case 62:
            graphics.setColor(color);
            drawTextMiddle(strings[script[pc++]], script[pc++] + offsetX, script[pc++] + offsetY);
            break;
         case 63:
            this.drawSeatButtons(script[pc++]);
            break;
         case 64: {
            // characterGridA lists the twelve character indices shown in the 4x3 grid for normal
            // play; characterGridB differs only in the last cell.
            int[] grid = characterGridA;
            if (MahjongRound.challengeMode) {
               grid = characterGridB;
            }

            // Once records[72] is set, cell 8 of both grids permanently shows character 13.
            if (records[72] > 0) {
               characterGridA[8] = 13;
               characterGridB[8] = 13;
            }

            if (MahjongRound.challengeMode) {
               drawSpriteRegion(spriteImages[2], 51, 1, 0, 50, 138, 25);
            } else {
               drawSpriteRegion(spriteImages[2], 16, 1, 0, 0, 210, 25);
               if (selectedCharacterCount <= 2) {
                  // Shows how many of the three picks remain, taking a 16-px column per remaining
                  // pick from x 128 of sheet 6.
                  drawSpriteRegion(spriteImages[6], 170, 1, 128 + (2 - selectedCharacterCount << 4), 206, 16, 23);
               }
            }

            // The grid is four columns of 54 px and three rows of 50 px from (19, 28); slot 5 sits
            // in column 1, row 1, at (73, 78).
            for(int slot = 0; slot < 12; ++slot) {
               if (selectedCharacters[grid[slot]] == 0) {
                  drawSpriteRegion(spriteImages[6], 19 + slot % 4 * 54, 28 + slot / 4 * 50, 135, 150, 43, 46);
               } else {
                  drawSpriteRegion(spriteImages[6], 19 + slot % 4 * 54, 28 + slot / 4 * 50, 177, 150, 43, 46);
               }

               // Portraits sit in sheet 6 in columns of 48 and rows of 50, five per row; character
               // 7 comes from (101, 53).
               drawSpriteRegion(spriteImages[6], 19 + slot % 4 * 54 + 2, 28 + slot / 4 * 50 + 1, grid[slot] % 5 * 48 + 5, grid[slot] / 5 * 50 + 3, 38, 42);
            }

            drawSpriteRegion(spriteImages[6], 19 + cursor % 4 * 54 - 3, 28 + cursor / 4 * 50 - 4, 86, 150, 50, 54);
            setFont(fontMedium);
            graphics.setColor(colorBlack);
            // Grid values 12 and 11 show fixed texts instead of a name and values.
            if (grid[cursor] == 12) {
               drawTextSmall(strings[392], 20, 197);
               break;
            }

            if (grid[cursor] != 11) {
               String name = strings[113 + grid[cursor]];
               if (MahjongRound.challengeMode) {
                  drawTextSmall(name, 20, 185);
                  drawTextSmall("连胜次数" + formatNumber(2, records[56 + grid[cursor]]), 20, 210);
                  break;
               }

               setFont(fontSmall);
               drawTextSmall(name, 20, 185);
               // The second line uses the text chosen by the character's second value; the third
               // shows its rank points.
               drawTextSmall(strings[391] + strings[384 + characterValues[(grid[cursor] << 1) + 1]], 20, 201);
               drawTextSmall("雀点：" + characterValues[grid[cursor] << 1] + "点", 20, 217);
               break;
            }

            drawTextSmall(strings[393], 20, 197);
            break;
         }
         case 65:
            this.drawTitle();
            break;
         case 67:
            this.drawRankings();
            break;
         case 68:
            this.drawTableCounters();
            break;
         case 69:
            this.drawDoraIndicators();
            break;
         case 70: {
            int[] markerPos = new int[]{218, 264, 224, 40, 0, 40, 0, 258};
            // markerPos holds an x, y pair per roundInfo[0], which also picks the icon, so
            // roundInfo[0] must be 0..3.
            this.drawIconAt(table.roundInfo[0], markerPos[table.roundInfo[0] << 1], markerPos[(table.roundInfo[0] << 1) + 1]);
            break;
         }
         case 71:
            this.drawAllSeats();
            break;
         case 72:
            this.drawAllDiscards();
            break;
         case 73:
            // The hand redraw also clears the cursor band, so with drawing disabled the old cursor
            // stays on screen.
            if (drawEnabled) {
               this.clearTable();
               this.drawHandCursor(MahjongRound.selection);
            }
            break;
         case 74: {
            int mode = script[pc++];
            int width;
            int height;
            // The outline box matches the discard's orientation: even direction upright 12x18, odd
            // sideways 18x12.
            if (highlightIndex % 2 == 0) {
               width = 12;
               height = 18;
            } else {
               width = 18;
               height = 12;
            }

            switch(mode) {
            case 0: {
               // colorCycle runs 0..4, so the outline grows through -1, 0, 1, 2 and 6 px, while
               // the colour steps through six hues by frameTick.
               int grow = cycleOffsets[colorCycle];
               int[] palette = new int[]{packRgb(0, 0, 255), packRgb(0, 255, 255), packRgb(0, 255, 0), packRgb(255, 255, 0), packRgb(255, 0, 0), packRgb(255, 0, 255)};
               graphics.setColor(palette[frameTick % 6]);
               graphics.setClip(highlightX - 1 - grow, highlightY - 1 - grow, width + 2 + grow * 2, height + 2 + grow * 2);
               graphics.drawRect(highlightX - 1 - grow, highlightY - 1 - grow, width + 2 + grow * 2, height + 2 + grow * 2);
               graphics.drawRect(highlightX - grow, highlightY - grow, width + grow * 2, height + grow * 2);
               if (++colorCycle >= 5) {
                  colorCycle = 0;
               }
               break;
            }
            default:
               break;
            }
            break;
         }
         case 75:
            this.drawHandPanel();
            break;
         case 76:
            this.drawScoreBoard();
            break;
         case 77: {
            graphics.setColor(colorBlack);
            setFont(fontSmall);
            String modeName;
            if (practiceMode > 0) {
               modeName = "练习模式";
            } else if (MahjongRound.challengeMode) {
               modeName = "挑战模式";
            } else {
               modeName = "普通模式";
            }

            drawTextMiddle(modeName, 120, 185);
            String roundName = strings[141 + table.roundInfo[1] - 1];
            if (table.roundInfo[2] != 0) {
               roundName = roundName + table.roundInfo[2] + strings[145];
            }

            drawTextMiddle(roundName, 120, 210);
            break;
         }
         case 78: {
            int winner = MahjongRound.activeSeat;
            switch(screenMode) {
            case 0:
            case 1:
            case 2: {
               // The winner's portrait is drawn unless the winner is seat 0 outside challenge
               // mode; each frame reads pair animStep from the row.
               if (winner != 0 || MahjongRound.challengeMode) {
                  if ((animStep << 1) + 1 < layoutTables[winner + 0].length) {
                     int x = layoutTables[winner + 0][animStep << 1];
                     int y = layoutTables[winner + 0][(animStep << 1) + 1];
                     if (players[winner].image != null) {
                        drawImageAt(players[winner].image, x, y);
                     }
                  } else {
                     overflow = true;
                  }
               }

               // Mode 0 follows row 17 + winner; modes 1 and 2 share row 12.
               int row = screenMode == 0 ? winner + 17 : 12;
               if ((animStep << 1) + 1 < layoutTables[row].length) {
                  int x = layoutTables[row][animStep << 1];
                  int y = layoutTables[row][(animStep << 1) + 1];
                  // A positive x with bits 0x3000 carries a flash: 8252 is 0x203C, giving
                  // flashMode 2 and x 60, and 4156 is 0x103C, giving flashMode 1 and x 60.
                  if (x > 0 && (x & 0x3000) > 0) {
                     flashMode = (x & 0x3000) / 4096;
                     x = 0x1ff & x;
                  }

                  int mode = screenMode;
                  // Each mode takes its own 53-px band of sheet 1 from y 50; mode 2's band is 57
                  // px tall.
                  drawSpriteRegion(spriteImages[1], x, y, 0, 50 + mode * 53, 120, mode != 2 ? 53 : 57);
                  break;
               }

               overflow = true;
               break;
            }
            case 3:
            case 4:
            case 5:
               if ((animStep << 1) + 1 < layoutTables[winner + 4].length) {
                  int x = layoutTables[winner + 4][animStep << 1];
                  int y = layoutTables[winner + 4][(animStep << 1) + 1];
                  int level = players[winner].level;
                  graphics.setColor(colorBlack);
                  graphics.fillRect(x, y, 40, 44);
                  // The winner's portrait is framed by a 40x44 black box and cut with the same
                  // 48x50 grid as the character select.
                  drawSpriteRegion(spriteImages[6], x + 1, y + 1, 48 * (level % 5) + 5, 50 * (level / 5) + 3, 38, 42);
               } else {
                  overflow = true;
               }

               if ((animStep << 1) + 1 < layoutTables[winner + 8].length) {
                  int x = layoutTables[winner + 8][animStep << 1];
                  int y = layoutTables[winner + 8][(animStep << 1) + 1];
                  // An x with bit 0x800 (the 2048 entries) hides the label for that frame.
                  if (x > 0 && (x & 0x800) > 0) {
                     break;
                  }

                  int mode = screenMode - 3;
                  drawSpriteRegion(spriteImages[1], x, y, 120, 80 + mode * 23, 50, 23);
                  break;
               }

               overflow = true;
               break;
            default:
               break;
            }

            // One step per run, so the length of the rows decides how many frames the animation
            // lasts before overflow is raised.
            ++animStep;
            break;
         }
         case 79:
            this.drawTenpaiMarkers();
            break;
         case 80:
            this.drawTileInfo();
            break;
         case 81:
            this.drawYakuList();
            break;
         case 82: {
            String name = currentPlayerName();
            graphics.setColor(colorWhite);
            setFont(fontSmall);
            drawTextSmall(name, 20, 12);
            // Lines appear one frame apart: base payout, then honba (300 each), riichi sticks
            // (1000 each), then the total. Payout 8000 with one honba and two sticks totals 10300.
            int rowY = 45;
            drawTextSmall(strings[148], 40, 45);
            drawTextRight(table.seats[selectedPlayer].payout + strings[149], 200, 45);
            int total = table.seats[selectedPlayer].payout;
            rowY += 25;
            if (table.roundInfo[2] != 0 && animStep > 0) {
               drawTextSmall(table.roundInfo[2] + strings[150], 40, 70);
               drawTextRight(table.roundInfo[2] * 300 + strings[149], 200, 70);
               total += table.roundInfo[2] * 300;
               rowY += 25;
            }

            if (table.roundInfo[4] != 0 && animStep > 1) {
               drawTextSmall(strings[151], 40, rowY);
               drawTextRight(table.roundInfo[4] * 1000 + strings[149], 200, rowY);
               total += table.roundInfo[4] * 1000;
               rowY += 25;
            }

            if (animStep > 2) {
               drawTextSmall(strings[152], 40, rowY);
               drawTextRight(total + strings[149], 200, rowY);
               // Pinned at 3 before the increment, so the finished breakdown stays on screen.
               animStep = 3;
            }

            ++animStep;
            break;
         }
         case 83: {
            int page = script[pc++];
            // The n/m counter and its arrows appear only for sections with more than one page; the
            // left arrow is placed by the measured text width.
            if (this.menuPageCounts[page] > 1) {
               setFont(fontSmall);
               graphics.setColor(packRgb(215, 235, 255));
               String pageText = Integer.toString(cursor + 1) + "/" + this.menuPageCounts[page];
               drawSpriteRegion(spriteImages[1], 220, 12, 132, 12, 10, 15);
               drawTextRight(pageText, 216, 10);
               drawSpriteRegion(spriteImages[1], 202 - fontSmall.stringWidth(pageText), 12, 110, 12, 10, 15);
            }
            break;
         }
         case 84:
            this.drawHelpText(script[pc++]);
            break;
         case 85: {
            int mode = script[pc++];
            if (mode == 0) {
               setFont(fontMedium);
               this.drawBanner(80);
               graphics.setColor(colorYellow);
               drawTextMiddle(normalTitle, 120, 88);
               setFont(fontSmall);
               graphics.setColor(colorBlack);
               drawTextRight(Integer.toString(stats[13]), 96, 132);
               // Win rate is first places times 100 divided by games, truncated: 7 wins in 20
               // games shows 35; with no games it shows 0.
               int winRate = 0;
               if (stats[13] != 0) {
                  winRate = stats[0] * 100 / stats[13];
               }

               drawTextRight(Integer.toString(winRate), 96, 152);
               drawTextRight(Integer.toString(stats[4]), 96, 172);
               drawTextRight(Integer.toString(stats[14]), 84, 192);
               drawTextRight(Integer.toString(stats[0]), 198, 132);
               drawTextRight(Integer.toString(stats[1]), 198, 152);
               drawTextRight(Integer.toString(stats[2]), 198, 172);
               drawTextRight(Integer.toString(stats[3]), 198, 192);
               drawTextMiddle("最高" + records[73] + "分", 120, 212);
               break;
            }

            setFont(fontMedium);
            graphics.setColor(colorYellow);
            drawTextMiddle(formatWinCount(titleYaku[1], stats[21]), 120, 88);
            this.drawBanner(80);
            setFont(fontSmall);
            graphics.setColor(colorBlack);
            drawTextRight(Integer.toString(stats[28]), 96, 132);
            int winRate = 0;
            if (stats[28] != 0) {
               winRate = stats[15] * 100 / stats[28];
            }

            drawTextRight(Integer.toString(winRate), 96, 152);
            drawTextRight(Integer.toString(stats[19]), 96, 172);
            drawTextRight(Integer.toString(stats[29]), 84, 192);
            drawTextRight(Integer.toString(stats[15]), 198, 132);
            drawTextRight(Integer.toString(stats[16]), 198, 152);
            drawTextRight(Integer.toString(stats[17]), 198, 172);
            drawTextRight(Integer.toString(stats[18]), 198, 192);
            drawTextMiddle("最高" + records[74] + "分", 120, 212);
            break;
         }
         case 86: {
            System.out.println("  >>>>PC_DRAWMoreGame");
            Graphics screen = graphics;
            // The three images are loaded on the first draw and kept until runCreditsScreen drops
            // them.
            if (this.moreImage == null) {
               try {
                  this.moreImage = Image.createImage("/204.png");
                  this.leftIcon = Image.createImage("/200.png");
                  this.rightIcon = Image.createImage("/201.png");
               } catch (Exception e) {
               }
            }

            screen.setColor(colorBlack);
            screen.fillRect(0, 0, 240, 320);
            screen.drawImage(this.moreImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            screen.drawImage(this.leftIcon, 0, 318, Graphics.BOTTOM | Graphics.LEFT);
            screen.drawImage(this.rightIcon, 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
            break;
         }
         case 87: {
            System.out.println("  >>>>PC_DRAWEXIT");
            Graphics screen = graphics;
            // Phase 0 shows the exit prompt with the two soft icons swapped compared with the
            // credits screen.
            if (this.exitPhase == 0) {
               if (this.exitImage == null) {
                  try {
                     this.exitImage = Image.createImage("/130.png");
                     this.leftIcon = Image.createImage("/200.png");
                     this.rightIcon = Image.createImage("/201.png");
                  } catch (Exception e) {
                  }
               }

               screen.setColor(colorBlack);
               screen.fillRect(0, 0, 240, 320);
               screen.drawImage(this.exitImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
               screen.drawImage(this.rightIcon, 0, 318, Graphics.BOTTOM | Graphics.LEFT);
               screen.drawImage(this.leftIcon, 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
               break;
            }

            // Phase 1 frees the prompt images before loading the final picture.
            this.exitImage = null;
            this.leftIcon = null;
            this.rightIcon = null;
            if (this.finalImage == null) {
               try {
                  this.finalImage = Image.createImage("/203.png");
               } catch (Exception e) {
               }
            }

            drawImageAt(this.finalImage, 0, 0);
            break;
         }
         case 88: {
            this.clearTable();
            int first;
            int second;
            if (cursor == 0) {
               // Cursor 0 marks hand tiles chowTile-2 and chowTile-1, cursor 1 marks -1 and +1,
               // cursor 2 marks +1 and +2.
               first = table.seats[0].indexOf(chowTile - 2);
               second = table.seats[0].indexOf(chowTile - 1);
            } else if (cursor == 1) {
               first = table.seats[0].indexOf(chowTile - 1);
               second = table.seats[0].indexOf(chowTile + 1);
            } else {
               first = table.seats[0].indexOf(chowTile + 1);
               second = table.seats[0].indexOf(chowTile + 2);
            }

            this.drawHandCursor(first);
            this.drawHandCursor(second);
            break;
         }
         case 89:
            this.drawKanMarkers();
            break;
         case 90:
            this.drawScoreResult();
            break;
         case 91:
            this.drawWinCounts();
            break;
         case 92:
            this.drawYakuCounts(script[pc++]);
            break;
         case 93:
            this.drawRecords();
            break;
         case 94:
            graphics.setColor(packRgb(0, 255, 0));
            setFont(fontMedium);
            // Place text is strings[371 + place] for seat 0's place 0..3.
            drawTextMiddle(strings[371 + table.seatByRank[0]], 120, 48);
            graphics.setColor(colorBlack);
            setFont(fontMedium);
            if (resultFlag != 0) {
               graphics.setColor(colorRed);
               drawTextMiddle(strings[375], 123, 120);
            }

            this.drawBanner(142);
            graphics.setColor(colorYellow);
            drawTextMiddle(normalTitle, 120, 150);
            graphics.setColor(colorBlack);
            // Shows the running rank-point total from stats[9] and this game's award from
            // rankScores[7].
            drawTextMiddle(strings[376] + stats[9] + strings[377] + rankScores[7] + strings[378], 120, 80);
            setFont(fontSmall);
            drawTextMiddle("总局数" + formatNumber(5, records[71]), 120, 200);
            drawTextMiddle("最高分" + formatNumber(5, stats[4]), 120, 220);
            break;
         case 95:
            this.drawOptionsPage(script[pc++]);
            break;
         case 96:
            setFont(fontSmall);
            graphics.setColor(colorBlack);
            // Seat panels appear 27 frames apart: seat 3, then 2, then 1, and seat 0 only when
            // MahjongRound.challengeMode is set. overflow is raised after frame 89, or 116 with seat 0
            // included.
            if (!MahjongRound.challengeMode && animStep > 89) {
               overflow = true;
            }

            if (MahjongRound.challengeMode && animStep > 116) {
               overflow = true;
            }

            if (animStep > 25) {
               this.drawSeatFrame(3, 5, 79, false);
            }

            if (animStep > 52) {
               this.drawSeatFrame(2, 96, 35, false);
            }

            if (animStep > 79) {
               this.drawSeatFrame(1, 187, 79, false);
            }

            if (MahjongRound.challengeMode && animStep > 106) {
               this.drawSeatFrame(0, 96, 126, false);
            }

            if (animStep <= 25) {
               this.drawPlayerPanel(3);
            } else if (animStep >= 27 && animStep <= 52) {
               this.drawPlayerPanel(2);
            } else if (animStep >= 54 && animStep <= 79) {
               this.drawPlayerPanel(1);
            } else if (MahjongRound.challengeMode && animStep >= 81 && animStep <= 106) {
               this.drawPlayerPanel(0);
            }

            ++animStep;
            break;
         case 97:
            this.drawRoundEnd();
            break;
         case 98:
            // Same 13-px shift as the rectangle opcodes when the full-screen list starts at
            // pcmd[75].
            if (pendingOffsets[0] != pcmd[75]) {
               this.drawMenuItem(script[pc++], script[pc++], script[pc++], strings[script[pc++]]);
            } else {
               this.drawMenuItem(script[pc++], script[pc++], script[pc++] + 13, strings[script[pc++]]);
            }
            break;
         case 99:
            this.drawWinStreak();
            break;
         case 100:
            this.drawRoundDetail(script[pc++]);
            break;
         case 101: {
            int mode = script[pc++];
            // Mode 0 shows normal-play history (last and best title, score and rank points); any
            // other mode shows the challenge streak history.
            if (mode == 0) {
               this.drawBanner(72);
               setFont(fontMedium);
               graphics.setColor(colorYellow);
               drawTextMiddle(formatScore(lastTitleYaku[0], stats[8]), 120, 88);
               graphics.setColor(colorBlack);
               drawTextMiddle("RP " + formatNumber(6, stats[10]), 120, 60);
               setFont(fontSmall);
               drawTextMiddle("现在排位：" + rankScores[6] + "位", 120, 124);
               drawTextMiddle(strings[109], 120, 156);
               setFont(fontMedium);
               drawTextMiddle("\uff63\uff68" + formatScore(bestTitleYaku[0], stats[11]) + "\uff63\uff69", 120, 212);
               graphics.setColor(colorYellow);
               drawTextMiddle("RP " + formatNumber(6, stats[12]), 120, 180);
               break;
            }

            this.drawBanner(72);
            setFont(fontMedium);
            graphics.setColor(colorYellow);
            drawTextMiddle(formatWinCount(lastTitleYaku[1], stats[23]), 120, 88);
            graphics.setColor(colorBlack);
            drawTextMiddle(Integer.toString(stats[25]) + "连胜数", 120, 60);
            setFont(fontSmall);
            drawTextMiddle("现在排位：" + rankScores[15] + "位", 120, 124);
            drawTextMiddle(strings[109], 120, 156);
            setFont(fontMedium);
            drawTextMiddle("\uff63\uff68" + formatWinCount(bestTitleYaku[1], stats[26]) + "\uff63\uff69", 120, 212);
            graphics.setColor(colorYellow);
            drawTextMiddle(Integer.toString(stats[27]) + "连胜数", 120, 180);
            break;
         }
         case 103: {
            ++pc;
            Font aboutFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(aboutFont);
            // Nine lines spaced font height + 4 apart, centred around y 140: the first at 140 -
            // 4.5 lines, the last at 140 + 3.5 lines.
            int lineHeight = aboutFont.getHeight() + 4;
            drawImageAt(bjImage, 0, 0);
            graphics.setColor(colorBlack);
            drawTextMiddle("游戏名称：", 120, 140 - lineHeight * 5 + lineHeight / 2);
            drawTextMiddle("雀王争霸赛-角色版", 120, 140 - lineHeight * 4 + lineHeight / 2);
            drawTextMiddle("公司名称：", 120, 140 - lineHeight * 3 + lineHeight / 2);
            drawTextMiddle("示例互动娱乐", 120, 140 - lineHeight * 2 + lineHeight / 2);
            drawTextMiddle("示例开发团队", 120, 140 - lineHeight * 1 + lineHeight / 2);
            drawTextMiddle("客服电话：", 120, 140 + lineHeight * 0 + lineHeight / 2);
            drawTextMiddle("000-00000000", 120, 140 + lineHeight * 1 + lineHeight / 2);
            drawTextMiddle("客服邮箱：", 120, 140 + lineHeight * 2 + lineHeight / 2);
            drawTextMiddle("support@studio.example", 120, 140 + lineHeight * 3 + lineHeight / 2);
            break;
         }
         case 104:
            switch(screenState) {
            case 0:
               graphics.translate(0, 0);
               graphics.setClip(0, 0, this.getWidth(), 320);
               graphics.setColor(623188);
               graphics.fillRect(0, 0, this.getWidth(), 320);

               try {
                  // The title image is loaded, drawn and released in the same frame, so this
                  // screen holds no image between paints.
                  spriteImages[7] = Image.createImage("/title.png");
               } catch (Exception e) {
               }

               drawImageAt(spriteImages[7], 30, 5);
               graphics.setColor(colorRed);
               drawTextMiddle("请按5键继续", this.getWidth() / 2, 120);
               spriteImages[7] = null;
               System.gc();
               break;
            case 1:
               graphics.translate(0, 0);
               graphics.setClip(0, 0, this.getWidth(), 320);
               graphics.setColor(623188);
               graphics.fillRect(0, 0, this.getWidth(), 320);
               break;
            default:
               break;
            }
            break;
         default:
            // Unknown opcodes are taken to have exactly one operand word, which is skipped.
            ++pc;
            break;
         }
      }
   }

   private static void drawTextSmall(String text, int x, int y) {
      // Always switches to fontSmall, so a font chosen before by setFont does not apply to this
      // call or the calls after it.
      graphics.setFont(fontSmall);
      graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }

   private static void drawTextMiddle(String text, int x, int y) {
      graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
   }

   private static void drawTextRight(String text, int x, int y) {
      graphics.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
   }

   private static void drawImageAt(Image image, int x, int y) {
      graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
   }

   // Draws a sub-rectangle of an image, clipped to the 240x320 screen.
   private static void drawSpriteRegion(Image image, int x, int y, int sourceX, int sourceY, int width, int height) {
      // Trims the left and right edges first: x -5 with width 20 becomes x 0 with width 15. The
      // source offset is applied to the image position, so trimming keeps the picture aligned.
      if (x < 0) {
         width += x;
         x = 0;
      }

      if (240 <= x + width) {
         width = 240 - x;
      }

      if (width <= 0) {
         return;
      }

      if (y < 0) {
         height += y;
         y = 0;
      }

      if (320 <= y + height) {
         height = 320 - y;
      }

      if (height <= 0) {
         return;
      }

      // Draws the whole sheet shifted by the source offset through a clip, then restores the
      // full-screen clip, so any clip set earlier is lost.
      graphics.setClip(x, y, width, height);
      drawImageAt(image, x - sourceX, y - sourceY);
      graphics.setClip(0, 0, 240, 320);
   }

   private void drawSeatButtons(int row) {
      if (screenState == 0) {
         return;
      }
      // The two tiles chosen by initSlotPositions flank menu row row, 22 px per row from y 120.
      this.drawTile(slotPositions[0], 30, 120 + row * 22, 0);
      this.drawTile(slotPositions[1], 195, 120 + row * 22, 0);
   }

   private void drawTitle() {
      if (screenState == 0) {
         return;
      }

      // The five title images are loaded together on the first title draw and kept after that.
      if (titleImage == null) {
         try {
            titleImage = Image.createImage("/title.png");
            hbImage = Image.createImage("/hb.png");
            bjImage = Image.createImage("/bj.png");
            zmImage = Image.createImage("/zm.png");
            jtImage = Image.createImage("/jt.png");
         } catch (Exception e) {
         }
      }

      drawImageAt(bjImage, 0, 0);
      drawImageAt(hbImage, 0, 6);
      drawImageAt(titleImage, 1, 185);
      graphics.drawRegion(jtImage, 0, 0, 12, 11, 0, 60, 290, Graphics.TOP | Graphics.LEFT);
      graphics.drawRegion(jtImage, 12, 0, 12, 11, 0, 170, 290, Graphics.TOP | Graphics.LEFT);
      if (screenState == 0) {
         return;
      }

      setFont(fontMedium);
      // The main list shows only the entry under the cursor; entry 1 is drawn in red, every other
      // entry in yellow.
      if (menuPage == 0) {
         setStatusIndex(0, 0);
         if (cursor != 1) {
            graphics.setColor(colorYellow);
            drawTextMiddle(mainMenuLabels[cursor], 120, 284);
            return;
         }

         graphics.setColor(colorRed);
         drawTextMiddle(mainMenuLabels[cursor], 120, 284);
         return;
      }

      if (menuPage != 0) {
         drawImageAt(bjImage, 0, 0);
         setStatusIndex(16, 14);

         // Sub-pages show three entries from mainMenuLabels[4 + menuPage * 3]; menuPage 2 uses
         // indices 10..12.
         for(int item = 0; item < 3; ++item) {
            graphics.setColor(item == cursor ? colorYellow : colorBlack);
            drawTextMiddle(mainMenuLabels[item + 4 + menuPage * 3], 120, 120 + item * 22);
         }

         this.drawSeatButtons(cursor);
      }
   }

   private void drawTableCounters() {
      if (MahjongRound.declared) {
         return;
      }

      // The round-wind picture is one of 17-px columns chosen by roundInfo[1] - 1.
      drawSpriteRegion(spriteImages[1], 110, 130, 0 + (table.roundInfo[1] - 1) * 17, 21, 17, 13);
      int digitX = 107;
      int riichiCount = 0;

      // Sticks held by seats still in a call state are left out of the count, and the result never
      // goes below 0.
      for(int seat = 0; seat < 4; ++seat) {
         if (table.seats[seat].callState != 0) {
            ++riichiCount;
         }
      }

      int sticks = table.roundInfo[4] - riichiCount;
      if (sticks < 0) {
         sticks = 0;
      }

      // Counts up to 99 show as one or two 7-px digits; a second digit pushes the units digit
      // right by 7.
      if (sticks > 9) {
         drawSpriteRegion(spriteImages[1], 107, 149, 0 + sticks / 10 * 7, 0, 7, 9);
         digitX += 7;
      }

      drawSpriteRegion(spriteImages[1], digitX, 149, 0 + sticks % 10 * 7, 0, 7, 9);
      int honbaX = 142;
      int honba = table.roundInfo[2];
      if (honba > 9) {
         drawSpriteRegion(spriteImages[1], 142, 149, 0 + honba / 10 * 7, 0, 7, 9);
         honbaX += 7;
      }

      drawSpriteRegion(spriteImages[1], honbaX, 149, 0 + honba % 10 * 7, 0, 7, 9);
      // The wall count is shown only below 70: one digit at x 119 below 10, otherwise two digits,
      // so 45 draws 4 at x 114 and 5 at x 125.
      if (table.tilesLeft < 70) {
         if (table.tilesLeft < 10) {
            drawSpriteRegion(spriteImages[1], 119, 159, 0 + table.tilesLeft * 11, 9, 11, 12);
            return;
         }

         drawSpriteRegion(spriteImages[1], 114, 159, 0 + table.tilesLeft / 10 * 11, 9, 11, 12);
         drawSpriteRegion(spriteImages[1], 125, 159, 0 + table.tilesLeft % 10 * 11, 9, 11, 12);
      }
   }

   private void drawDoraIndicators() {
      // doraTiles holds pairs: the even entry is drawn in the upper row, and the odd entry only
      // when MahjongRound.declared is set, in the lower row at y 174.
      int rowY = 139;
      if (!MahjongRound.declared) {
         rowY = 174;
      }

      for(int i = 0; i < table.doraIndicatorCount; ++i) {
         this.drawSmallTile(table.doraTiles[i * 2], 85 + i * 13, rowY);
         if (MahjongRound.declared) {
            this.drawSmallTile(table.doraTiles[i * 2 + 1], 85 + i * 13, 174);
         }
      }
   }

   private void drawAllSeats() {
      for(int seat = 0; seat < 4; ++seat) {
         this.drawSeatTiles(seat);
      }
   }

   private void drawAllDiscards() {
      for(int seat = 0; seat < 4; ++seat) {
         this.drawSeatDiscards(seat);
      }
   }

   private void drawKanMarkers() {
      this.clearTable();

      // Every hand tile equal to kanCandidates[cursor] gets a marker.
      for(int i = 0; i < table.seats[0].handSize; ++i) {
         if (table.seats[0].hand[i] == kanCandidates[cursor]) {
            this.drawHandCursor(i);
         }
      }
   }

   private void drawHandCursor(int index) {
      // Tiles are 13 px apart, so the marker for hand index 3 sits 40 px right of anchorX.
      drawSpriteRegion(spriteImages[1], anchorX + index * 13 + 1, anchorY - 11, 110, 0, 11, 11);
   }

   private void clearTable() {
      // Repaints the band above the hand, then redraws seat 0's hand and discards, which also
      // refreshes anchorX and anchorY.
      graphics.setColor(1536824);
      graphics.fillRect(anchorX + 1, anchorY - 11, 181, 11);
      this.drawSeatTiles(0);
      this.drawSeatDiscards(0);
   }

   public final void openMenu(int item) {
      // Writes item into the word after the first opcode of entry 31's list, so that list's first
      // operand becomes the menu item before it runs.
      this.loadFrame(0, 29);
      pcmd[pcmd[31] + 1] = item;
      this.loadFrame(1, 31);
      colorCycle = 0;
   }

   private void drawHandPanel() {
      int labelIndex = 0;
      // The panel is 26 px plus 16 per option, cut into two halves drawn from separate sheet
      // parts; with three options each half is 37 px and the top sits at 181, keeping the bottom
      // at 255.
      int halfHeight = (26 + (bitCount << 4)) / 2;
      int top = 255 - (halfHeight << 1);
      drawSpriteRegion(spriteImages[5], 1, top, 0, 176, 56, halfHeight);
      drawSpriteRegion(spriteImages[5], 8, top + halfHeight, 184, 240 - halfHeight, 56, halfHeight);
      drawSpriteRegion(spriteImages[5], 1, top + halfHeight, 0, 240 - halfHeight, 7, halfHeight);
      drawSpriteRegion(spriteImages[5], 57, top, 233, 176, 7, halfHeight);
      int textY = 13 + top;
      setFont(fontSmall);

      for(int i = 0; i < bitCount; ++i) {
         if (i == cursor) {
            graphics.setColor(colorYellow);
            drawSpriteRegion(spriteImages[1], 7, textY + 2 + (i << 4), 122, 0, 11, 11);
         } else {
            graphics.setColor(colorDimYellow);
         }

         // Each option bit 2..64 maps to one of strings[41..46].
         switch(bitValues[i]) {
         case 2:
            labelIndex = 41;
            break;
         case 4:
            labelIndex = 42;
            break;
         case 8:
            labelIndex = 43;
            break;
         case 16:
            labelIndex = 44;
            break;
         case 32:
            labelIndex = 45;
            break;
         case 64:
            labelIndex = 46;
            break;
         default:
            break;
         }

         // Each label is drawn twice, one pixel apart, to make it bolder.
         drawTextSmall(strings[labelIndex], 19, textY + 16 * i);
         drawTextSmall(strings[labelIndex], 20, textY + 16 * i);
      }
   }

   private void drawScoreBoard() {
      setFont(fontSmall);
      this.drawPlayerFrames();
      // The dealer marker goes beside the seat in roundInfo[3], whose name is also drawn in
      // yellow.
      int x = seatLayout[table.roundInfo[3]];
      int y = seatLayout[4 + table.roundInfo[3]];
      drawSpriteRegion(spriteImages[1], x, y + 32, 66, 218, 15, 15);

      for(int seat = 0; seat < 4; ++seat) {
         graphics.setColor(table.roundInfo[3] == seat ? colorYellow : colorBlack);
         drawTextMiddle(currentPlayerNameOf(seat), seatLayout[seat + 12], seatLayout[seat + 4] + 4);
         drawTextMiddle(Integer.toString(table.seats[seat].points), seatLayout[seat + 12], seatLayout[seat + 4] + 18);
      }
   }

   private void drawPlayerFrames() {
      for(int seat = 0; seat < 4; ++seat) {
         // Seat 0 outside challenge gets a fixed frame instead of a character portrait.
         if (seat == 0 && !MahjongRound.challengeMode) {
            drawSpriteRegion(spriteImages[6], seatLayout[seat + 8], seatLayout[seat + 4], 96, 100, 48, 50);
         } else {
            drawSpriteRegion(spriteImages[6], seatLayout[seat + 8], seatLayout[seat + 4], players[seat].level % 5 * 48, players[seat].level / 5 * 50, 48, 50);
         }

         // A seat below zero points gets a warning overlay that blinks with bit 4 of animStep,
         // which this method advances on each call.
         if (players[seat].points < 0 && (animStep & 4) > 0) {
            drawSpriteRegion(spriteImages[1], seatLayout[seat + 8] - 4, seatLayout[seat + 4] + 5, 123, 34, 57, 40);
         }
      }

      ++animStep;
   }

   private void drawScoreResult() {
      setFont(fontSmall);
      this.drawPlayerFrames();

      for(int seat = 0; seat < 4; ++seat) {
         graphics.setColor(colorBlack);
         drawTextMiddle(currentPlayerNameOf(seat), seatLayout[seat + 12], seatLayout[seat + 4] + 4);
         drawTextMiddle(Integer.toString(previousScores[seat]), seatLayout[seat + 12], seatLayout[seat + 4] + 18);
         if (scoreChanges[seat] != 0) {
            // Gains are drawn in yellow and losses in light blue; a zero change draws nothing.
            graphics.setColor(scoreChanges[seat] > 0 ? colorYellow : colorLightBlue);
            drawTextMiddle(Integer.toString(scoreChanges[seat]), seatLayout[seat + 12], seatLayout[seat + 4] + 32);
         }
      }
   }

   private void drawRankings() {
      setFont(fontSmall);
      graphics.setColor(colorBlack);

      // Seat 0 is listed only in challenge mode, with its portrait on the left and its texts
      // beside it.
      for(int seat = MahjongRound.challengeMode ? 0 : 1; seat < 4; ++seat) {
         if (seat > 0) {
            setFont(fontSmall);
            drawTextMiddle(strings[113 + players[seat].level], seatLayout[seat + 16] + 21, 78);
            drawTextMiddle(strings[127 + players[seat].level], seatLayout[seat + 16] + 21, 94);
         } else {
            drawSpriteRegion(spriteImages[6], 60, 128, 177, 150, 43, 46);
            setFont(fontSmall);
            drawTextSmall(strings[113 + players[seat].level], seatLayout[seat + 16] + 43 + 2, 136);
            drawTextSmall(strings[127 + players[seat].level], seatLayout[seat + 16] + 43 + 2, 152);
         }

         drawSpriteRegion(spriteImages[6], seatLayout[seat + 16] + 3, seatLayout[seat + 20] + 2, players[seat].level % 5 * 48 + 5, players[seat].level / 5 * 50 + 3, 38, 42);
      }
   }

   private void drawSeatFrame(int seat, int x, int y, boolean unused) {
      int level = players[seat].level;
      drawSpriteRegion(spriteImages[6], x + 1, y + 1, 48 * (level % 5), 50 * (level / 5), 48, 50);
   }

   private void drawPlayerPanel(int seat) {
      this.drawSeatFrame(seat, 96, 126, false);
      drawTextSmall(strings[113 + players[seat].level], 6, 190);
      // seatOffsets is all zeros, so each seat uses the base string of its level.
      drawTextSmall(strings[rankNameOffsets[players[seat].level] + seatOffsets[seat]], 6, 210);
   }

   private void drawRoundEnd() {
      int level = players[0].level;
      // Best streak shown is the largest of records[56] and records[43..55].
      int bestStreak = records[56];

      for(int i = 1; i < 14; ++i) {
         if (records[i + 42] > bestStreak) {
            bestStreak = records[i + 42];
         }
      }

      this.drawSeatFrame(0, 136, 40, false);
      // The banner starts moving 10 frames in and holds its last picture once pageFrames runs out.
      int frame = animStep - 10;
      if (frame < 0) {
         frame = 0;
      }

      if (frame >= pageFrames.length) {
         frame = pageFrames.length - 1;
      }

      drawSpriteRegion(spriteImages[4], 120, 76, MahjongRound.playerWon ? 0 : 80, 0 + 40 * pageFrames[frame], 80, 40);
      // The streak text appears after frame 30 and the totals after frame 40.
      if (animStep > 30) {
         this.drawBanner(133);
         setFont(fontMedium);
         if (MahjongRound.playerWon) {
            graphics.setColor(colorBlack);
            drawTextMiddle(Integer.toString(records[level + 56]) + "连胜次数", 120, 120);
            drawSpriteRegion(spriteImages[4], 22, 116, 160, 0, 38, 15);
            graphics.setColor(colorYellow);
            drawTextMiddle(formatWinCount(titleYaku[1], records[level + 56]), 120, 146);
         } else {
            graphics.setColor(colorYellow);
            drawTextMiddle("再次尝试", 120, 146);
         }

         if (animStep > 40) {
            setFont(fontSmall);
            graphics.setColor(colorBlack);
            drawTextMiddle("总局数" + formatNumber(5, records[70]), 120, 187);
            drawTextMiddle("最大连胜" + formatNumber(5, bestStreak), 120, 205);
            drawTextMiddle("最高" + records[74] + "分", 120, 223);
         }
      }

      ++animStep;
   }

   private void drawBanner(int y) {
      drawSpriteRegion(spriteImages[4], 8, y, 162, 15, 30, 48);
      drawSpriteRegion(spriteImages[4], 200, y, 208, 15, 30, 48);
      // Three lines of 1, 2 and 1 px form the banner's base under the text.
      graphics.setColor(identity(16745861));
      graphics.fillRect(38, y + 48 - 4, 162, 1);
      graphics.setColor(identity(16711680));
      graphics.fillRect(38, y + 48 - 3, 162, 2);
      graphics.setColor(identity(7929856));
      graphics.fillRect(38, y + 48 - 1, 162, 1);
   }

   private void drawTenpaiMarkers() {
      // Pairs of x, y per seat: the tenpai sprite or the noten sprite is drawn at each.
      int[] markerPos = new int[]{94, 235, 163, 150, 94, 70, 25, 150};

      for(int seat = 0; seat < 4; ++seat) {
         if (table.seats[seat].waiting) {
            drawSpriteRegion(spriteImages[1], markerPos[seat << 1], markerPos[(seat << 1) + 1], 121, 209, 52, 15);
         } else {
            drawSpriteRegion(spriteImages[1], markerPos[seat << 1], markerPos[(seat << 1) + 1], 121, 225, 52, 15);
         }
      }
   }

   private void drawTileInfo() {
      graphics.setColor(colorYellow);
      setFont(fontSmall);
      String prefix;
      if (selectedPlayer == table.roundInfo[3]) {
         prefix = strings[153];
      } else {
         prefix = strings[154];
      }

      String summary;
      // A hand with no yakuman shows han and fu; a yakuman shows a single fixed text instead.
      if (table.seats[selectedPlayer].bestYakuman == 0) {
         String withHan = prefix + table.seats[selectedPlayer].bestHan + strings[155];
         summary = withHan + table.seats[selectedPlayer].fu + strings[156];
      } else {
         summary = prefix + strings[157];
      }

      drawTextSmall(summary + table.seats[selectedPlayer].payout + strings[149], 20, 160);
      graphics.setColor(packRgb(255, 63, 63));
      drawTextSmall(strings[158], 20, 180);
      int tileX = 60;

      for(int i = 0; i < table.doraIndicatorCount; ++i) {
         this.drawTile(table.doraTiles[i << 1], tileX, 183, 0);
         tileX += 13;
      }

      // The second dora row is shown only when the seat has a call state, 6 px after the first
      // row.
      if (table.seats[selectedPlayer].callState != 0) {
         tileX += 6;

         for(int i = 0; i < table.doraIndicatorCount; ++i) {
            this.drawTile(table.doraTiles[(i << 1) + 1], tileX, 183, 0);
            tileX += 13;
         }
      }

      // View selectedPlayer + 4 draws that seat's hand face-up in the result layout.
      this.drawSeatTiles(selectedPlayer + 4);
   }

   private void drawYakuList() {
      String text = currentPlayerName();
      graphics.setColor(colorWhite);
      setFont(fontSmall);
      drawTextSmall(text, 20, 12);
      int columnX = 40;
      int rowY = 30;
      // Reveals one more yaku each frame, capped at the seat's yaku count.
      if (animStep > table.seats[selectedPlayer].bestYakuCount) {
         animStep = table.seats[selectedPlayer].bestYakuCount;
      }

      for(int i = 0; i < animStep; ++i) {
         int yaku = table.seats[selectedPlayer].bestYakus[i];
         // Yaku 40 and yaku 4 show a count after their name; the other yaku up to 39 use
         // strings[182 + yaku - 1], and higher numbers reuse the previous text.
         if (yaku == 40) {
            text = strings[39] + " " + table.seats[selectedPlayer].pendingValue;
         } else if (yaku == 4) {
            text = strings[9] + " " + table.seats[selectedPlayer].doraCount;
         } else if (yaku <= 39) {
            text = strings[yaku + 182 - 1];
         }

         drawTextSmall(text, columnX, rowY);
         rowY += 17;
         // After the sixth entry the list moves to a second column at x 140.
         if (i == 5) {
            columnX = 140;
            rowY = 30;
         }
      }

      ++animStep;
   }

   private static String currentPlayerName() {
      String name;
      // Seat 0 outside challenge uses the player name, level 12 the fixed name, and every other
      // level the character name.
      if (selectedPlayer == 0 && !MahjongRound.challengeMode) {
         name = playerNames[7];
      } else if (players[selectedPlayer].level != 12) {
         name = strings[113 + players[selectedPlayer].level];
      } else {
         name = playerNames[8];
      }

      return name;
   }

   private void drawWinCounts() {
      graphics.setColor(colorBlack);
      setFont(fontSmall);

      for(int rank = 0; rank < 4; ++rank) {
         int seat = table.ranking[rank];
         int level = players[seat].level;
         // Seat 0 outside challenge is drawn with the level-12 portrait.
         if (seat == 0 && !MahjongRound.challengeMode) {
            level = 12;
         }

         drawSpriteRegion(spriteImages[6], columnPos[rank] + 3, columnPos[rank + 4] + 2, level % 5 * 48 + 5, level / 5 * 50 + 3, 38, 42);
         if (players[seat].points < 0 && (frameTick & 4) > 0) {
            drawSpriteRegion(spriteImages[1], columnPos[rank] + 3 - 9, columnPos[rank + 4] + 2 + 1, 123, 34, 57, 40);
         }

         // The winner's points and name go beside the portrait; the other ranks go under theirs.
         if (rank == 0) {
            setFont(fontSmall);
            drawTextSmall(Integer.toString(players[seat].points) + "分", columnPos[rank] + 43 + 8, columnPos[rank + 4]);
            setFont(fontSmall);
            drawTextSmall(currentPlayerNameOf(seat), columnPos[rank] + 43 + 8, columnPos[rank + 4] + 24);
         } else {
            drawTextMiddle(Integer.toString(players[seat].points) + "分", columnPos[rank] + 21, columnPos[rank + 4] + 46 + 4);
            drawTextMiddle(currentPlayerNameOf(seat), columnPos[rank] + 21, columnPos[rank + 4] + 46 + 22);
         }
      }
   }

   private static String currentPlayerNameOf(int seat) {
      if (seat == 0 && !MahjongRound.challengeMode) {
         return playerNames[7];
      }
      if (players[seat].level == 12) {
         return playerNames[8];
      }
      return strings[113 + players[seat].level];
   }

   private void drawHelpText(int page) {
      graphics.setFont(fontSmall);
      graphics.setColor(colorYellow);
      int rowY = 35;

      // Pages 0..3 show up to 12 lines for the current cursor page and stop at the first line
      // beginning with '@'.
      if (page != 4) {
         for(int line = 0; line < 12; ++line) {
            char first = strings[textRowStart[page] + line + cursor * 12].charAt(0);
            if (first == '@') {
               return;
            }

            if (first == '@') {
               graphics.setColor(colorYellow);
            } else {
               graphics.setColor(colorBlack);
            }

            drawTextSmall(strings[textRowStart[page] + line + cursor * 12], 8, rowY);
            rowY += 20;
         }
         return;
      }

      // Page 4 uses nine strings per cursor page from 552: the first is the heading, the other
      // eight are text or picture rows.
      drawTextSmall(strings[552 + cursor * 9], 8, 35);
      graphics.setColor(colorBlack);
      int lineY = 55;
      int tileRow = 0;

      for(int line = 1; line < 9; ++line) {
         // A line starting with '@' is replaced by a row of tile pictures.
         if (strings[line + 552 + cursor * 9].charAt(0) == '@') {
            int tileX = 20;
            lineY += 3;
            short tile;

            // helpTileRows[cursor] holds 16 words per picture row, ending at the first 0. Values up
            // to 35 are upright tiles 13 px apart, and 50 is a 5-pixel gap. Values 101..199 are
            // one sideways tile (value - 100); values 201..299 are two sideways tiles stacked.
            for(int i = 0; i < 16 && (tile = this.helpTileRows[cursor][(tileRow << 4) + i]) != 0; ++i) {
               if (tile <= 35) {
                  this.drawTile(tile, tileX, lineY, 0);
                  tileX += 13;
               } else if (tile == 50) {
                  tileX += 5;
               } else if (tile < 200) {
                  this.drawTile(tile - 100, tileX, lineY + 6, 1);
                  tileX += 19;
               } else if (tile < 300) {
                  this.drawTile(tile - 200, tileX, lineY - 7, 1);
                  this.drawTile(tile - 200, tileX, lineY + 6, 1);
                  tileX += 19;
               }
            }

            // Each '@' line uses the next 16-word block of the cursor's row, so the number of '@'
            // lines must match the blocks.
            ++tileRow;
            lineY += 25;
         } else {
            drawTextSmall(strings[line + 552 + cursor * 9], 25, lineY);
            lineY += 20;
         }
      }
   }

   private void drawRecords() {
      // Rows 0..10 show records for levels 0..10; row 13 is added only once the extra character is
      // unlocked.
      for(int row = 0; row <= 10; ++row) {
         drawTextRight(Integer.toString(records[row + 0]), 127, 20 + row * 17);
         drawTextRight(Integer.toString(records[row + 14]), 167, 20 + row * 17);
         drawTextRight(Integer.toString(records[row + 28]), 207, 20 + row * 17);
      }

      if (records[72] > 0) {
         drawTextRight(Integer.toString(records[13]), 127, 207);
         drawTextRight(Integer.toString(records[27]), 167, 207);
         drawTextRight(Integer.toString(records[41]), 207, 207);
      }
   }

   private void drawYakuCounts(int offset) {
      graphics.setColor(packRgb(0, 255, 255));
      // cursor + offset picks the page: 0 and 1 show normal counts, 2 and 3 challenge counts;
      // pages 0 and 2 list yakuOrder[0..19], pages 1 and 3 yakuOrder[20..36].
      switch(cursor + offset) {
      case 0:
         for(int row = 0; row < 10; ++row) {
            drawTextRight(yakuCountText(yakuOrder[row]), 100, 30 + row * 20);
         }

         for(int row = 0; row < 10; ++row) {
            drawTextRight(yakuCountText(yakuOrder[row + 10]), 220, 30 + row * 20);
         }
         return;
      case 1:
         for(int row = 0; row < 9; ++row) {
            drawTextRight(yakuCountText(yakuOrder[row + 20]), 100, 30 + row * 20);
         }

         for(int row = 0; row < 8; ++row) {
            drawTextRight(yakuCountText(yakuOrder[row + 29]), 220, 30 + row * 20);
         }
         return;
      case 2:
         for(int row = 0; row < 10; ++row) {
            drawTextRight(challengeYakuCountText(yakuOrder[row]), 100, 30 + row * 20);
         }

         for(int row = 0; row < 10; ++row) {
            drawTextRight(challengeYakuCountText(yakuOrder[row + 10]), 220, 30 + row * 20);
         }
         return;
      case 3:
         for(int row = 0; row < 9; ++row) {
            drawTextRight(challengeYakuCountText(yakuOrder[row + 20]), 100, 30 + row * 20);
         }

         for(int row = 0; row < 8; ++row) {
            drawTextRight(challengeYakuCountText(yakuOrder[row + 29]), 220, 30 + row * 20);
         }
         break;
      default:
         break;
      }
   }

   private static String yakuCountText(int yaku) {
      // Yaku numbers start at 1; a zero count shows "-".
      if (yakuCounts[yaku + 0 - 1] == 0) {
         return "-";
      }
      return Integer.toString(yakuCounts[yaku + 0 - 1]);
   }

   private static String challengeYakuCountText(int yaku) {
      if (yakuCounts[yaku + 78 - 1] == 0) {
         return "-";
      }
      return Integer.toString(yakuCounts[yaku + 78 - 1]);
   }

   private void drawOptionsPage(int page) {
      setFont(fontMedium);
      switch(page) {
      case 0:
         // The marker moves 25 px per cursor step over the six entries.
         drawSpriteRegion(spriteImages[1], 27, 40 + 25 * cursor, 81, 218, 23, 19);

         for(int item = 0; item < 6; ++item) {
            graphics.setColor(item == cursor ? colorYellow : colorBlack);
            if (item == 1) {
               // The labels of items 1 and 2 switch with flag bits 0 and 1. Bit 1 also suppresses
               // vibration in vibrate.
               drawTextSmall(strings[60 + (isFlagSet(0) ? 7 : 1)], 60, 65);
            } else if (item == 2) {
               // The option screens show the setting texts for bits 2 and 3 and for bit 1, each
               // with arrows on both sides.
               drawTextSmall(strings[60 + (isFlagSet(1) ? 8 : 2)], 60, 90);
            } else {
               drawTextSmall(strings[item + 60], 60, 40 + item * 25);
            }
         }

         System.out.println("-----------quan bu she zhe");
         return;
      case 2:
         graphics.setColor(colorBlack);
         this.drawSettingText(!isFlagSet(2), 733, 168, 45);
         this.drawSettingText(!isFlagSet(3), 733, 168, 119);
         graphics.drawRegion(jtImage, 0, 0, 12, 11, 0, 148, 46, Graphics.TOP | Graphics.LEFT);
         graphics.drawRegion(jtImage, 12, 0, 12, 11, 0, 198, 46, Graphics.TOP | Graphics.LEFT);
         graphics.drawRegion(jtImage, 0, 0, 12, 11, 0, 148, 120, Graphics.TOP | Graphics.LEFT);
         graphics.drawRegion(jtImage, 12, 0, 12, 11, 0, 198, 120, Graphics.TOP | Graphics.LEFT);
         System.out.println("--------you xi she zhe");
         return;
      case 3:
         graphics.setColor(colorBlack);
         // The music line shows the player's released state rather than a stored flag.
         if (MidiPlayer.released) {
            drawTextMiddle("关", 135, 83);
         } else {
            drawTextMiddle("开", 135, 83);
         }

         this.drawSettingText(!isFlagSet(1), 733, 128, 115);
         graphics.drawRegion(jtImage, 0, 0, 12, 11, 0, 100, 85, Graphics.TOP | Graphics.LEFT);
         graphics.drawRegion(jtImage, 12, 0, 12, 11, 0, 170, 85, Graphics.TOP | Graphics.LEFT);
         graphics.drawRegion(jtImage, 0, 0, 12, 11, 0, 100, 117, Graphics.TOP | Graphics.LEFT);
         graphics.drawRegion(jtImage, 12, 0, 12, 11, 0, 170, 117, Graphics.TOP | Graphics.LEFT);
         break;
      default:
         break;
      }
   }

   private void drawSettingText(boolean on, int stringIndex, int x, int y) {
      // strings[733] is shown for on and strings[734] for off.
      if (on) {
         drawTextSmall(strings[733], x, y);
         return;
      }
      drawTextSmall(strings[734], x, y);
   }

   private void drawMenuItem(int item, int x, int y, String label) {
      // The selected item gets a marker and yellow text; the text starts 24 px right of x.
      if (item == cursor) {
         drawSpriteRegion(spriteImages[1], x, y - 6, 81, 218, 23, 19);
         graphics.setColor(colorYellow);
      } else {
         graphics.setColor(colorBlack);
      }

      drawTextSmall(label, x + 32 - 8, y - 6);
   }

   private void drawWinStreak() {
      setFont(fontSmall);
      graphics.setColor(colorBlack);

      for(int row = 0; row < 12; ++row) {
         // Twelve rows, one for each record in records[56..67].
         drawTextRight(Integer.toString(records[row + 56]) + "连胜中。。。", 207, 40 + row * 17);
      }
   }

   private void drawRoundDetail(int half) {
      int[] order = new int[12];
      setFont(fontSmall);

      // Each entry packs a count in the high bits and 15 - i in the low 4 bits; a count of 3 at i
      // 3 packs to 60, and 60 & 0xf gives back 15 - 12 = 3.
      for(int i = 0; i < 11; ++i) {
         order[i] = (records[i + 42] << 4) + 15 - i;
      }

      order[11] = (records[55] << 4) + 15 - 11;
      MahjongRound.sortDescending(order, 12);
      int rank = 1;
      int tied = 0;
      int lastCount = 999999;

      for(int i = 11; i >= 0; --i) {
         int character = 15 - (order[i] & 0xf);
         // Slot 11 stands for character 13 and is skipped until records[72] unlocks it.
         if (character == 11) {
            if (records[72] == 0) {
               continue;
            }

            character = 13;
         }

         // Equal counts share a rank: counts 5, 5, 3 give ranks 1, 1, 3.
         if (lastCount != records[character + 42]) {
            rank += tied;
            tied = 1;
            lastCount = records[character + 42];
         } else {
            ++tied;
         }

         int rowY;
         // Half 0 shows the top entry with its portrait and the next rows; half 1 shows the
         // entries with i below 7.
         if (i == 11 && half == 0) {
            drawSpriteRegion(spriteImages[4], 120, 76, 0, 120, 80, 40);
            drawSpriteRegion(spriteImages[6], 137, 41, 48 * (character % 5), 50 * (character / 5), 48, 50);
            graphics.setColor(colorYellow);
            rowY = 124;
         } else {
            graphics.setColor(colorBlack);
            if (half == 0) {
               rowY = 24 * (11 - i) + 128 - 4;
               if (i >= 7) {
                  drawTextSmall(Integer.toString(rank) + "分", 20, rowY);
               }
            } else {
               rowY = 24 * (6 - i) + 64 - 4;
               if (i < 7) {
                  drawTextSmall(Integer.toString(rank) + "分", 20, rowY);
               }
            }
         }

         if (half == 0 && i >= 7 || half == 1 && i < 7) {
            drawTextRight(Integer.toString(lastCount) + "连胜数", 114, rowY);
            drawTextRight("(" + Integer.toString(records[character + 56]) + ")", 140, rowY);
            drawTextSmall(strings[character + 113], 144, rowY);
         }
      }
   }

   // Draws one tile (or tile back / marker) facing the given direction.
   private void drawTile(int tile, int x, int y, int direction) {
      // Upright tiles are 15x21 and sideways tiles 21x15; the direction is taken modulo 4.
      int width = 15;
      int height = 21;
      int facing = direction % 4;
      // Values are taken modulo 63, so 63 and 0 both draw nothing.
      int face = tile % 63;
      if (face != 0 && face < 35) {
         // Each face has eight constants, an x, y pair per direction; face 3 in direction 1 reads
         // constants[343] and constants[344].
         int sourceX = constants[325 + 8 * (face - 1) + (facing << 1)];
         int sourceY = constants[325 + 8 * (face - 1) + (facing << 1) + 1];
         if (facing % 2 != 0) {
            width = 21;
            height = 15;
         }

         drawSpriteRegion(spriteImages[0], x, y, sourceX, sourceY, width, height);
         return;
      }

      // Face 35 draws icon 10 upright or icon 9 sideways; faces 41..45 map to icons 6..10.
      if (face == 35) {
         this.drawIconAt(10 - facing % 2, x, y);
         return;
      }

      if (face > 40) {
         this.drawIconAt(face - 35, x, y);
      }
   }

   private void drawSmallTile(int tile, int x, int y) {
      // Uses the upright coordinates of the face but cuts a narrower 12-px strip.
      if (tile != 0 && tile < 35) {
         int sourceX = constants[325 + 8 * (tile - 1)];
         int sourceY = constants[325 + 8 * (tile - 1) + 1];
         drawSpriteRegion(spriteImages[0], x, y, sourceX, sourceY, 12, 21);
      }
   }

   final void vibrate() {
      // Flag bit 1 turns vibration off; otherwise the device vibrates for 500 ms.
      if (isFlagSet(1)) {
         return;
      }
      Display.getDisplay(midlet).vibrate(500);
   }

   private void drawIconAt(int icon, int x, int y) {
      // Each entry is x, y, width, height of an icon in sheet 0; eleven entries, so icon must be
      // 0..10.
      int[][] regions = new int[][]{{147, 140, 22, 16}, {169, 140, 16, 22}, {185, 140, 22, 16}, {207, 140, 16, 22}, {225, 105, 6, 44}, {147, 134, 44, 6}, {147, 118, 12, 16}, {159, 118, 15, 13}, {174, 118, 12, 16}, {186, 118, 21, 15}, {207, 118, 15, 21}};
      drawSpriteRegion(spriteImages[0], x, y, regions[icon][0], regions[icon][1], regions[icon][2], regions[icon][3]);
   }

   // Lays out and draws a seat's hand and melds; views 4..7 draw that seat's hand in the result layout.
   private void drawSeatTiles(int view) {
      int slot = 0;

      // Clears the tile of all 18 slots, so slots left over from a longer hand draw nothing.
      for(int i = 0; i < 18; ++i) {
         spriteSlots[i][0] = 0;
      }

      int direction;
      int seat;
      int x;
      int y;
      if (view < 4) {
         direction = view;
         seat = view;
         x = tileLayout[view][0];
         y = tileLayout[view][1];
      } else {
         direction = 0;
         seat = view % 4;
         // The result layout starts at seat 0's row and moves 4 px right per full set of three
         // tiles: 14 tiles give 25 + 16 - 19 = 22.
         x = tileLayout[0][0] + (table.seats[seat].handSize / 3 << 2) - 19;
         y = tileLayout[0][1] - 5;
      }

      // Tile backs sit a few pixels further in on the side seats; the same shift is removed again
      // before the melds.
      if (playerOpen[seat] == 0) {
         if (direction == 1) {
            x += 4;
         } else if (direction == 2) {
            y += 5;
         } else if (direction == 3) {
            x += 5;
         }
      }

      int handIndex = 0;

      for(int i = 0; i < table.seats[seat].handSize; ++i) {
         // In the result layout the last tile stands 3 px apart from the rest.
         if (view >= 4 && handIndex == table.seats[seat].handSize - 1) {
            x += 3;
         }

         // A hand entry outside 1..34 leaves its slot empty and steps the loop counter back, so
         // handSize valid tiles are placed while handIndex moves past the invalid one.
         if (table.seats[seat].hand[handIndex] < 35 && table.seats[seat].hand[handIndex] > 0) {
            if (playerOpen[seat] != 0) {
               spriteSlots[slot][0] = table.seats[seat].hand[handIndex];
            } else {
               spriteSlots[slot][0] = direction + 40;
            }

            spriteSlots[slot][1] = x;
            spriteSlots[slot][2] = y;
         } else {
            spriteSlots[slot][0] = 0;
            --i;
         }

         spriteSlots[slot][3] = direction;
         x += tileLayout[direction][2];
         y += tileLayout[direction][3];
         ++slot;
         ++handIndex;
      }

      // Adds a gap before the melds unless the slot count leaves a remainder of 2 after dividing
      // by 3.
      if (slot % 3 != 2) {
         x += tileLayout[direction][2];
         y += tileLayout[direction][3];
      }

      if (playerOpen[seat] == 0) {
         if (direction == 1) {
            x -= 4;
         } else if (direction == 2) {
            y -= 5;
         } else if (direction == 3) {
            x -= 5;
         }
      }

      if (table.seats[seat].meldCount != 0) {
         int meldX = x + tileLayout[direction][4];
         int meldY = y + tileLayout[direction][5];
         // Meld tiles are stored in hand after the concealed tiles, one further when handSize % 3
         // is 1; melds are drawn from last to first.
         int tileIndex = table.seats[seat].handSize;
         if (table.seats[seat].handSize % 3 == 1) {
            ++tileIndex;
         }

         for(int meld = table.seats[seat].meldCount - 1; meld >= 0; --meld) {
            int part = 0;

            while(part < 3) {
               // Meld type 12 shows its first and third tiles face-down (tile 35) and only the
               // middle one face-up.
               if (table.seats[seat].meldTypes[meld] == 12 && part != 1) {
                  setSpriteSlot(slot++, 35, meldX, meldY, direction);
                  meldX += tileLayout[direction][2];
                  meldY += tileLayout[direction][3];
               } else if (table.seats[seat].meldTiles[meld] == part + 1) {
                  if (table.seats[seat].meldTypes[meld] == 8 || table.seats[seat].meldTypes[meld] == 16) {
                     if (direction % 2 != 0) {
                        setSpriteSlotRight(slot++, table.seats[seat].hand[tileIndex], meldX, meldY, direction);
                        setSpriteSlotLeft(slot++, table.seats[seat].hand[tileIndex], meldX, meldY, direction);
                     } else {
                        setSpriteSlotLeft(slot++, table.seats[seat].hand[tileIndex], meldX, meldY, direction);
                        setSpriteSlotRight(slot++, table.seats[seat].hand[tileIndex], meldX, meldY, direction);
                     }
                  } else {
                     setSpriteSlotRight(slot++, table.seats[seat].hand[tileIndex], meldX, meldY, direction);
                  }

                  meldX += tileLayout[direction][6];
                  meldY += tileLayout[direction][7];
               } else {
                  setSpriteSlot(slot++, table.seats[seat].hand[tileIndex], meldX, meldY, direction);
                  meldX += tileLayout[direction][2];
                  meldY += tileLayout[direction][3];
               }

               ++part;
               ++tileIndex;
            }
         }
      }

      // Directions 1 and 2 draw the slots in reverse, so overlapping tiles stack the same way on
      // every side.
      if (direction != 0 && direction != 3) {
         for(int i = 17; i >= 0; --i) {
            this.drawTile(spriteSlots[i][0], spriteSlots[i][1], spriteSlots[i][2], spriteSlots[i][3]);
         }
      } else {
         for(int i = 0; i < 18; ++i) {
            this.drawTile(spriteSlots[i][0], spriteSlots[i][1], spriteSlots[i][2], spriteSlots[i][3]);
         }
      }

      // Only the seat 0 table view sets the anchor used by the hand cursor.
      if (view == 0) {
         anchorX = spriteSlots[0][1];
         anchorY = spriteSlots[0][2];
      }

      markDirty();
   }

   private static void setSpriteSlot(int slot, int tile, int x, int y, int direction) {
      spriteSlots[slot][0] = tile;
      spriteSlots[slot][1] = x;
      spriteSlots[slot][2] = y;
      spriteSlots[slot][3] = direction;
   }

   private static void setSpriteSlotRight(int slot, int tile, int x, int y, int direction) {
      // Per direction x, y pairs; the turned tile takes the next direction clockwise.
      int[] shift = new int[]{0, 6, 6, -6, -6, 0, 0, 0};
      spriteSlots[slot][0] = tile;
      spriteSlots[slot][1] = x + shift[direction << 1];
      spriteSlots[slot][2] = y + shift[(direction << 1) + 1];
      spriteSlots[slot][3] = (direction + 1) % 4;
   }

   private static void setSpriteSlotLeft(int slot, int tile, int x, int y, int direction) {
      // Same layout as setSpriteSlotRight but with its own offsets, so two stacked sideways tiles
      // do not cover each other.
      int[] shift = new int[]{0, -7, -7, -6, -6, 13, 13, 0};
      spriteSlots[slot][0] = tile;
      spriteSlots[slot][1] = x + shift[direction << 1];
      spriteSlots[slot][2] = y + shift[(direction << 1) + 1];
      spriteSlots[slot][3] = (direction + 1) % 4;
   }

   // Lays out a seat's discards in rows of six and draws them in a back-to-front order.
   private void drawSeatDiscards(int seat) {
      int[][] discards = new int[26][4];
      // rowStarts gives each seat the start of its three rows and the step between tiles;
      // riichiStick gives an icon and its x, y per seat.
      int[][] rowStarts = new int[][]{{67, 198, 67, 217, 67, 236, 13, 0}, {158, 198, 177, 198, 196, 198, 0, -13}, {158, 101, 158, 82, 158, 63, -13, 0}, {61, 107, 42, 107, 23, 107, 0, 13}};
      // Per seat: offset and direction of the turned riichi tile (0..2), the extra push for the
      // rest of its row (3..4), then start and count of three draw passes (5..9) and the index
      // step (10).
      int[][] drawOrder = new int[][]{{0, 6, 1, 6, 0, 0, 6, 6, 12, 14, 1}, {6, -6, 2, 0, -6, 5, 6, 11, 25, 14, -1}, {-6, 0, 3, -6, 0, 25, 14, 11, 5, 6, -1}, {0, 0, 0, 0, 6, 12, 14, 6, 0, 6, 1}};
      int[] riichiStick = new int[]{5, 98, 192, 4, 152, 138, 5, 98, 122, 4, 82, 138};
      int x = rowStarts[seat][0];
      int y = rowStarts[seat][1];
      int count = 0;

      for(int i = 0; i < table.seats[seat].discardCount; ++i) {
         if (table.seats[seat].discards[i] < 35 && table.seats[seat].discards[i] > 0) {
            discards[count][0] = table.seats[seat].discards[i];
            discards[count][1] = x;
            discards[count][2] = y;
            discards[count][3] = seat;
            // For a riichi seat, the discard at index riichiDiscardIndex[seat] is turned to the
            // drawOrder direction and the rest of its row is pushed along.
            if (table.seats[seat].callState != 0 && riichiDiscardIndex[seat] == count) {
               // Turned tile offset, direction and push come from drawOrder for that seat.
               discards[count][1] += drawOrder[seat][0];
               discards[count][2] += drawOrder[seat][1];
               discards[count][3] = drawOrder[seat][2];
               x += drawOrder[seat][3];
               y += drawOrder[seat][4];
            }

            // The latest discard of currentSeat becomes the highlight target for opcode 74.
            if (MahjongRound.currentSeat == seat && discards[table.seats[seat].discardCount - 1][1] > 0) {
               // Reads the last placed discard's position; highlightIndex takes the direction of
               // the entry placed in this pass.
               highlightX = discards[table.seats[seat].discardCount - 1][1];
               highlightY = discards[table.seats[seat].discardCount - 1][2];
               highlightIndex = discards[count][3];
            }

            x += rowStarts[seat][6];
            y += rowStarts[seat][7];
            // Rows hold six tiles; the second and third rows start at the positions in rowStarts.
            if (i == 5) {
               x = rowStarts[seat][2];
               y = rowStarts[seat][3];
            } else if (count == 11) {
               x = rowStarts[seat][4];
               y = rowStarts[seat][5];
            }

            ++count;
         } else {
            discards[count][0] = 0;
         }
      }

      int drawn = 0;
      int index = drawOrder[seat][5];
      // Three passes draw the rows in the order set by drawOrder, so nearer tiles are drawn over
      // farther ones.
      while(drawn < drawOrder[seat][6]) {
         this.drawTile(discards[index][0], discards[index][1], discards[index][2], discards[index][3]);
         ++drawn;
         index += drawOrder[seat][10];
      }

      drawn = 0;
      index = drawOrder[seat][7];
      while(drawn < 6) {
         this.drawTile(discards[index][0], discards[index][1], discards[index][2], discards[index][3]);
         ++drawn;
         index += drawOrder[seat][10];
      }

      drawn = 0;
      index = drawOrder[seat][8];
      while(drawn < drawOrder[seat][9]) {
         this.drawTile(discards[index][0], discards[index][1], discards[index][2], discards[index][3]);
         ++drawn;
         index += drawOrder[seat][10];
      }

      // A seat with a call state also gets its riichi stick icon.
      if (table.seats[seat].callState != 0) {
         this.drawIconAt(riichiStick[seat * 3], riichiStick[seat * 3 + 1], riichiStick[seat * 3 + 2]);
      }
   }

   private static void setFont(Font font) {
      // currentFont records the font chosen; drawTextSmall switches the Graphics font back to
      // fontSmall on its own.
      currentFont = font;
      graphics.setFont(currentFont);
   }

   private void showLoading(int value) {
      this.clearPending();
      // The bar value is written into the shared three-word list, then that list is queued as the
      // full-screen slot at offset 0.
      progressValues[1] = value;
      synchronized(this) {
         pendingImages[0] = progressValues;
         pendingOffsets[0] = 0;
      }

      dirtyMenu = true;
   }

   private static String formatNumber(int width, int value) {
      // Pads on the left with spaces to width: width 5 and value 42 give "   42". Longer text is
      // returned as it is.
      String text = Integer.toString(value);
      if (text.length() < width) {
         text = "        ".substring(0, width - text.length()) + text;
      } else {
         text.substring(0, width);
      }

      return text;
   }

   public final void resetScreen() {
      cursor = 0;

      while(true) {
         // Outer loop: the help list has five entries; keys 1048576 and 4194304 open the selected
         // section and 2097152 leaves.
         this.loadFrame(0, 61);
         setStatusIndex(16, 14);

         do {
            MahjongRound.awaitSync();
            int previous = cursor;
            moveCursorPrev(4);
            if (previous != cursor) {
               dirtyMenu = true;
            }
         } while(keyCode != 1048576 && keyCode != 2097152 && keyCode != 4194304);

         if (keyCode == 2097152) {
            this.resetInput();
            this.clearPending();
            return;
         }

         // The section index becomes the page list's base offset, 62 + page.
         int page = cursor;
         cursor = 0;
         this.loadFrame(0, page + 62);
         if (page != 2) {
            setStatusIndex(16, 4);
         } else {
            setStatusIndex(16, 0);
         }

         do {
            MahjongRound.awaitSync();
            int previous = cursor;
            int pageCount = this.menuPageCounts[page];
            // Keys 1048576, 262144, 4194304 and 524288 go to the next page and 65536 or 131072 to
            // the previous one, wrapping within the section's page count.
            if (keyCode != 1048576 && keyCode != 262144 && keyCode != 4194304 && keyCode != 524288) {
               if (keyCode == 65536 || keyCode == 131072) {
                  --cursor;
                  if (cursor < 0) {
                     cursor = pageCount - 1;
                  }

                  this.resetInput();
               }
            } else {
               ++cursor;
               if (cursor >= pageCount) {
                  cursor = 0;
               }

               this.resetInput();
            }

            if (previous != cursor) {
               markDirty();
            }
         } while(keyCode != 2097152);

         // Restores the cursor to the section just closed, so the list keeps its selection.
         this.resetInput();
         cursor = page;
      }
   }

   public static void setStatusIndex(int left, int right) {
      // Values index optionLabels; drawFrame applies them on the next paint.
      pendingLeft = left;
      pendingRight = right;
   }

   public static void setFlag(int bit) {
      flags |= 1 << bit;
   }

   public static void clearFlag(int bit) {
      flags &= ~(1 << bit);
   }

   public static boolean isFlagSet(int bit) {
      return (flags & 1 << bit) > 0;
   }

   public final void setVolume(int volume) {
      // Clamps to 0..100 and stores 100 minus the value in bits 16..23: volume 60 is stored as 40,
      // and loadImages restores 100 - 40 = 60.
      int clamped = volume < 0 ? 0 : volume > 100 ? 100 : volume;
      MidiPlayer.setVolume(clamped);
      flags &= ~0xff0000;
      flags |= (100 - clamped & 0xff) << 16;
   }

   public static void playMusic(int track) {
      // Skips playback while released, or when the track is already current, but remembers the
      // track for replayMusic.
      musicTrack = track;
      if (MidiPlayer.released) {
         return;
      }

      int loop;
      // Tracks 0 and 1 pass 0 to MidiPlayer.play and the others 1.
      if (track <= 1) {
         loop = 0;
      } else {
         loop = 1;
      }

      if (track == currentMusic) {
         return;
      }

      try {
         // Only tracks 2..5 stop the current music before loading.
         if (track > 1 && track <= 5) {
            MidiPlayer.stop();
            currentMusic = track;
         }
      } catch (Exception e) {
      }

      try {
         musicPlayer.loadMidi(0, musicPaths[track]);
         MidiPlayer.play(0, loop);
      } catch (Exception e) {
      }

      currentMusic = track;
   }

   public static void replayMusic() {
      playMusic(musicTrack);
   }

   public static void stopMusic() {
      // 16 is the stopped value, so a second call does nothing.
      if (currentMusic == 16) {
         return;
      }

      try {
         MidiPlayer.stop();
      } catch (Exception e) {
      }

      currentMusic = 16;
   }

   public final void loadResources() {
      // The loading screen is queued before reading, so progress is shown while the resources
      // load.
      this.showLoading(101);

      try {
         // The three files are read in order as counts of 16-bit values or UTF strings; an
         // exception stops the remaining reads, is printed, and loadImages still runs.
         InputStream constantStream = this.getClass().getResourceAsStream("/constant.dat");
         DataInputStream constantData = new DataInputStream(constantStream);
         constants = new int[constantsLength];

         for(int i = 0; i < constantsLength; ++i) {
            constants[i] = constantData.readShort();
         }
         constantData.close();

         InputStream stringStream = this.getClass().getResourceAsStream("/string.bin");
         DataInputStream stringData = new DataInputStream(stringStream);
         stringCount = 757;
         strings = new String[757];

         for(int i = 0; i < stringCount; ++i) {
            strings[i] = stringData.readUTF();
         }
         stringData.close();

         InputStream commandStream = this.getClass().getResourceAsStream("/pcmd.dat");
         DataInputStream commandData = new DataInputStream(commandStream);
         pcmd = new int[pcmdSize];

         for(int i = 0; i < pcmdSize; ++i) {
            pcmd[i] = commandData.readShort();
         }
         commandData.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.loadImages();
   }

   private void loadImages() {
      int failures = 0;

      do {
         try {
            spriteImages = new Image[8];

            // Sheets p0..p6 are loaded except p3; each one moves the bar from 101 by 50/8 steps
            // (107 after p0), waiting for a game tick between them.
            for(int i = 0; i < 7; ++i) {
               if (i != 3) {
                  spriteImages[i] = Image.createImage("/p" + i + ".png");
                  System.gc();
                  this.showLoading(101 + 50 * (i + 1) / 8);
                  MahjongRound.awaitSync();
               }
            }

            // Sixteen further steps carry the bar from 154 to 201 with no loading.
            for(int i = 0; i < 16; ++i) {
               this.showLoading(151 + 50 * (i + 1) / 16);
               MahjongRound.awaitSync();
            }

            // Any exception repeats the whole load from the start until one pass succeeds.
            failures = 0;
         } catch (Exception e) {
            ++failures;
         }
      } while(failures > 0);

      // Applies the volume saved in flags bits 16..23 once the images are in.
      MidiPlayer.setStoredVolume(100 - (flags >> 16 & 0xff));
      System.gc();
   }

   public static Image loadPageImage(int page) {
      Image image = null;

      try {
         // Returns null when the image cannot be made.
         image = Image.createImage("/p" + pageIdx[page] + ".png");
         System.gc();
      } catch (Exception e) {
      }

      return image;
   }

   private static boolean saveRecord(String name, boolean includeData) {
      System.gc();
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         // A store with fewer than two records gets new default blocks (header bytes 1 and 2 set
         // to 40, a zeroed data block) in place of the current ones.
         if (store.getNumRecords() < 2) {
            saveBlocks[0] = new byte[4];
            saveBlocks[1] = new byte[1000];
            saveBlocks[0][1] = 40;
            saveBlocks[0][2] = 40;
            store.addRecord(saveBlocks[0], 0, saveBlocks[0].length);
            store.addRecord(saveBlocks[1], 0, saveBlocks[1].length);
         } else {
            // Record 1 is the header and record 2 the data; includeData false rewrites only the
            // header.
            store.setRecord(1, saveBlocks[0], 0, saveBlocks[0].length);
            if (includeData) {
               store.setRecord(2, saveBlocks[1], 0, saveBlocks[1].length);
            }
         }

         store.closeRecordStore();
         return true;
      } catch (Exception e) {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception closeError) {
            }
         }
         return false;
      }
   }

   private static boolean loadRecord(String name, boolean includeData) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         // A store without both records is deleted and default blocks are prepared, and false
         // tells the caller to create it.
         if (store.getNumRecords() < 2) {
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
            saveBlocks[0] = new byte[4];
            saveBlocks[1] = new byte[1000];
            saveBlocks[0][1] = 40;
            saveBlocks[0][2] = 40;
            return false;
         }

         saveBlocks[0] = store.getRecord(1);
         saveBlocks[1] = store.getRecord(2);
         store.closeRecordStore();
      } catch (Exception e) {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception closeError) {
            }
         }
      }

      return true;
   }

   /**
    * Data layout, read back in the same order by restoreFromRecord: a version byte, 16 ints of
    * table snapshot, 30 ints of stats, 156 shorts of yakuCounts, four title bytes, three seat
    * levels, practiceMode, two last-title bytes, then 76 ints of records. That is 811 bytes,
    * inside the 1000-byte block; the rest stays zero.
    */
   public final void saveGame(int version) {
      // The table snapshot is taken at save time, so saving records the current round state.
      handSnapshot = table.saveState();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(1000);
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeByte(version);
         saveVersion = version;

         for(int i = 0; i < 16; ++i) {
            out.writeInt(handSnapshot[i]);
         }

         for(int i = 0; i < 30; ++i) {
            out.writeInt(stats[i]);
         }

         for(int i = 0; i < 156; ++i) {
            out.writeShort(yakuCounts[i]);
         }

         // Titles are written as single bytes, so -1 is stored and read back as -1.
         out.writeByte(titleYaku[0]);
         out.writeByte(titleYaku[1]);
         out.writeByte(bestTitleYaku[0]);
         out.writeByte(bestTitleYaku[1]);

         // Three seat levels are written to keep the layout; restoreFromRecord reads and discards
         // them.
         for(int seat = 1; seat < 4; ++seat) {
            if (players != null && players[seat] != null) {
               out.writeByte(players[seat].level);
            } else {
               out.writeByte(0);
            }
         }

         out.writeByte(practiceMode);
         out.writeByte(lastTitleYaku[0]);
         out.writeByte(lastTitleYaku[1]);

         for(int i = 0; i < 76; ++i) {
            out.writeInt(records[i]);
         }

         out.flush();
         // A new zeroed block is filled with the written bytes, so the bytes past the end are
         // always zero.
         saveBlocks[1] = new byte[1000];
         byte[] data = bytes.toByteArray();
         System.arraycopy(data, 0, saveBlocks[1], 0, data.length);
         out.close();
      } catch (Exception e) {
      } finally {
         try {
            out.close();
         } catch (Exception e) {
         }
      }

      saveRecord("UUDATA", true);
   }

   /**
    * Rewrites the header record with the settings in flags and leaves the data record as it is.
    */
   public final void saveEmpty() {
      // Only the flags are written, as a 4-byte big-endian int.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(1000);
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         out.writeInt(flags);
         out.flush();
         saveBlocks[0] = new byte[4];
         byte[] data = bytes.toByteArray();
         System.arraycopy(data, 0, saveBlocks[0], 0, 4);
         out.close();
      } catch (Exception e) {
      } finally {
         try {
            out.close();
         } catch (Exception e) {
         }
      }

      saveRecord("UUDATA", false);
   }

   private boolean restoreFromRecord(boolean includeData) {
      DataInputStream in = null;

      try {
         // Reads the fields in the order saveGame writes them; a new or empty store returns false
         // before any field changes.
         if (!loadRecord("UUDATA", true)) {
            return false;
         }

         ByteArrayInputStream bytes = new ByteArrayInputStream(saveBlocks[1]);
         in = new DataInputStream(bytes);
         saveVersion = in.readByte();

         for(int i = 0; i < 16; ++i) {
            handSnapshot[i] = in.readInt();
         }

         for(int i = 0; i < 30; ++i) {
            stats[i] = in.readInt();
         }

         for(int i = 0; i < 156; ++i) {
            yakuCounts[i] = in.readShort();
         }

         titleYaku[0] = in.readByte();
         titleYaku[1] = in.readByte();
         // Stored titles above 39 are read back as no title.
         if (titleYaku[0] > 39) {
            titleYaku[0] = -1;
         }

         if (titleYaku[1] > 39) {
            titleYaku[1] = -1;
         }

         bestTitleYaku[0] = in.readByte();
         bestTitleYaku[1] = in.readByte();

         for(int seat = 1; seat < 4; ++seat) {
            in.readByte();
         }

         practiceMode = in.readByte();
         lastTitleYaku[0] = in.readByte();
         lastTitleYaku[1] = in.readByte();

         for(int i = 0; i < 76; ++i) {
            records[i] = in.readInt();
         }

         in.close();
         return true;
      } catch (Exception e) {
         try {
            in.close();
         } catch (Exception closeError) {
         }
      }

      return true;
   }

   private static void verifyRecord() {
      DataInputStream in = null;

      try {
         ByteArrayInputStream bytes = new ByteArrayInputStream(saveBlocks[0]);
         in = new DataInputStream(bytes);
         // The header's four bytes become flags, restoring the option bits and the volume.
         flags = in.readInt();
         in.close();
      } catch (Exception e) {
         try {
            in.close();
         } catch (Exception closeError) {
         }
      }
   }

   public final void waitForKey() {
      setStatusIndex(16, 0);
      // Shows entry 78's list and waits for key 2097152, then resets the cursor.
      this.loadFrame(0, 78);

      do {
         MahjongRound.awaitSync();
         if (keyCode == 2097152) {
            cursor = 0;
            return;
         }
      } while(keyCode != 2097152);

      cursor = 0;
   }

   public final void runExitScreen() {
      // First stage: key 4194304 returns to the caller and 2097152 moves on to the final picture.
      setStatusIndex(0, 0);
      this.loadFrame(0, 81);

      do {
         MahjongRound.awaitSync();
         if (keyCode == 4194304) {
            cursor = 0;
            return;
         }
      } while(keyCode != 2097152);

      // Second stage: key 4194304 starts a UrlLaunchThread and 2097152 ends the MIDlet.
      this.exitPhase = 1;
      setStatusIndex(0, 0);
      this.loadFrame(0, 81);

      do {
         MahjongRound.awaitSync();
         if (keyCode == 4194304) {
            (new UrlLaunchThread(true)).start();
         } else if (keyCode == 2097152) {
            midlet.notifyDestroyed();
         }
      } while(keyCode != 4194304 && keyCode != 2097152);

      this.finalImage = null;
   }

   public final void runCreditsScreen() {
      setStatusIndex(0, 0);
      // Shows entry 1's list; key 4194304 starts a UrlLaunchThread and 2097152 leaves, dropping
      // the images opcode 86 loaded.
      this.loadFrame(0, 1);

      do {
         MahjongRound.awaitSync();
         if (keyCode == 4194304) {
            (new UrlLaunchThread(true)).start();
         } else if (keyCode == 2097152) {
            cursor = 0;
            this.moreImage = null;
            this.leftIcon = null;
            this.rightIcon = null;
            return;
         }
      } while(keyCode != 4194304 && keyCode != 2097152);
   }

   static {
      // Fourteen levels of two values each; level 7 is worth 5 rank points and uses text offset 0.
      characterValues = new int[]{7, 2, 7, 2, 8, 3, 5, 0, 6, 1, 5, 0, 7, 2, 10, 4, 6, 1, 9, 4, 8, 3, 10, 4, 10, 4, 10, 4};
      // characterGridB shows character 7 in the last cell where characterGridA shows 11.
      characterGridA = new int[]{0, 1, 2, 3, 4, 8, 9, 10, 12, 6, 5, 11};
      characterGridB = new int[]{0, 1, 2, 3, 4, 8, 9, 10, 12, 6, 5, 7};
      pauseRequested = false;
      resumeRequested = false;
      (new int[2])[0] = 16;
      colorCycle = 0;
      // Growth in pixels for the outline; colorCycle wraps at 5, so the sixth entry is never
      // reached.
      cycleOffsets = new int[]{-1, 0, 1, 2, 6, 12};
      // Built but never used.
      int[] unusedOffsets = new int[]{0, 104, 0, 188, 188, 66, 66, 0, 0, 105, 0, 48, 104, 136, 104, 84, 66, 48, 36, 32, 24, 104, 84, 66, 48, 36, 32, 24};
      int[] unusedPositions = new int[]{158, 87, 0, 85, 155, 171, 82, 77, 60, 90, 91, 60};
      // Groups of four per seat, in the order given where seatLayout is declared.
      seatLayout = new int[]{116, 181, 109, 44, 126, 68, 0, 68, 72, 192, 120, 0, 150, 162, 90, 78, 60, 175, 100, 25, 128, 30, 30, 30, 93, 184, 93, 2, 123, 76, 32, 76};
      // Starts raised, so nothing treats an animation as running before the first one begins.
      overflow = true;
      seatOffsets = new int[4];
      // Rows 0..3 are the winner portraits for modes 0..2, rows 4..7 the character boxes and rows
      // 8..11 the labels for modes 3..5, row 12 the label for modes 1 and 2, and rows 17..20 the
      // label for mode 0. 2048 entries hide a label; x values carrying 0x1000 or 0x2000 also start
      // a flash.
      layoutTables = new int[][]{
            {72, 180, 72, 120, 72, 60, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 60, 72, 120, 72, 180},
            {198, 0, 156, 0, 114, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 114, 0, 156, 0, 198, 0},
            {72, -180, 72, -120, 72, -60, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, -60, 72, -120, 72, -180},
            {-54, 0, -12, 0, 30, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 72, 0, 30, 0, -12, 0, -54, 0},
            {156, 200, 156, 160, 156, 160, 156, 160, 156, 160, 156, 160, 156, 160, 156, 160, 156, 180, 156, 200, 156, 220},
            {206, 24, 172, 24, 172, 24, 172, 24, 172, 24, 172, 24, 172, 24, 172, 24, 189, 24, 206, 24, 223, 24},
            {40, -2, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40, 19, 40, -2, 40, -23},
            {-14, 148, 22, 148, 22, 148, 22, 148, 22, 148, 22, 148, 22, 148, 22, 148, 4, 148, -14, 148, -32, 148},
            {2048, 0, 151, 204, 151, 204, 151, 204, 151, 204, 151, 204, 151, 204, 151, 204, 2048, 0, 2048, 0, 2048, 0},
            {2048, 0, 167, 68, 167, 68, 167, 68, 167, 68, 167, 68, 167, 68, 167, 68, 2048, 0, 2048, 0, 2048, 0},
            {2048, 0, 35, 64, 35, 64, 35, 64, 35, 64, 35, 64, 35, 64, 35, 64, 2048, 0, 2048, 0, 2048, 0},
            {2048, 0, 19, 192, 19, 192, 19, 192, 19, 192, 19, 192, 19, 192, 19, 192, 2048, 0, 2048, 0, 2048, 0},
            {2048, 0, 2048, 0, 2048, 0, 60, -30, 60, -10, 60, 15, 60, 45, 60, 80, 8252, 120, 4156, 80, 8252, 50, 60, 30, 60, 35, 60, 30, 60, 30, 60, 30, 60, 0},
            {2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, 60, 210, 60, 150, 60, 90, 60, 30, 60, 30, 8252, 30, 4156, 30, 8252, 30, 60, 90, 60, 150, 60, 210},
            {2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, 186, 30, 144, 30, 102, 30, 60, 30, 60, 30, 8252, 30, 4156, 30, 8252, 30, 102, 30, 144, 30, 186, 30},
            {2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, 60, -90, 60, -60, 60, -10, 60, 30, 60, 30, 8252, 30, 4156, 30, 8252, 30, 60, -10, 60, -60, 60, -60},
            {2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, 2048, 0, -66, 30, -24, 30, 18, 30, 60, 30, 60, 30, 8252, 30, 4156, 30, 8252, 30, 18, 30, -24, 30, -66, 30},
            {8252, 210, 4156, 150, 8252, 90, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 90, 60, 150, 60, 210},
            {8390, 30, 4252, 30, 8306, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 114, 30, 156, 30, 198, 30},
            {8252, -150, 4156, -90, 8252, -30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, -30, 60, -90, 60, -150},
            {8138, 30, 4084, 30, 8222, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 60, 30, 30, 30, -12, 30, -54, 30}};
      // Levels 11..15 all share the base string 704.
      rankNameOffsets = new int[]{660, 664, 668, 672, 676, 680, 684, 688, 692, 696, 700, 704, 704, 704, 704, 704};
      pageFrames = new int[]{0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 4};
      // Rank 0 is placed at (72, 25) and ranks 1..3 at x 18, 98 and 178 along y 140.
      columnPos = new int[]{72, 18, 98, 178, 25, 140, 140, 140};
      textRowStart = new int[]{420, 456, 504, 516, 552};
      yakuOrder = new int[]{1, 2, 7, 17, 5, 19, 8, 14, 12, 22, 6, 3, 16, 23, 4, 13, 11, 9, 21, 24, 25, 10, 18, 28, 29, 30, 35, 31, 37, 20, 15, 26, 27, 33, 34, 36, 32};
      // Seat 0's hand starts at (25, 259) and steps 13 px right; seat 1 starts at (219, 241) and
      // steps 13 px up.
      tileLayout = new int[][]{{25, 259, 13, 0, 3, 0, 19, 0}, {219, 241, 0, -13, 0, -3, 0, -19}, {200, 40, -13, 0, -3, 0, -19, 0}, {0, 65, 0, 13, 0, 3, 0, 19}};
      progressValues = new int[]{26, 0, 0};
      // Page 0 loads /p8.png; pages 9, 11 and 12 all load /p16.png.
      pageIdx = new int[]{8, 9, 10, 11, 12, 13, 14, 15, 17, 16, 18, 16, 16, 19};
   }
}
