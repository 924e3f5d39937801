/*
 * Runs the whole mahjong game on its own thread: the title menus, character selection, dealing,
 * the turn loop with calls and wins, settling between hands and the end of a game. The thread
 * moves forward only through awaitSync, which paints through the shared GameScreen3 object and
 * then yields until signal() sets syncFlag, so each prompt reads GameScreen3.keyCode once per
 * signal. The four seats are HandPlayer objects; each hand sets the tenpai flag on seat 0 only,
 * and the turn loop prompts that seat for input while the others decide through HandPlayer
 * methods. A win leaves the turn loop by throwing GameException with message "xx", and quitting
 * from the in-hand menu throws one with "yy"; the catch at the end of the hand handles both.
 * nextRandom supplies all randomness, shared by the wall shuffle and the seat and dealer choices.
 */
import javax.microedition.lcdui.Display;

public final class MahjongRound implements Runnable {
   /**
    * Shared screen object set by the constructor; every static helper draws and reads input
    * through it, so a MahjongRound must exist before start() or any wait method is used.
    */
   public static GameScreen3 game;
   /**
    * Set by signal() and cleared by awaitSync after each wait; volatile so the yielding spin in
    * awaitSync sees a write made by another thread. Being a boolean rather than a counter, two
    * signals that arrive before the round thread waits merge into one.
    */
   private static volatile boolean syncFlag = false;
   private static int syncCount = 0;
   /**
    * Hand state that is saved and restored: [0] is the seat that dealt the first hand, [1] counts
    * hands, [2] counts repeated hands, [3] is the current dealer and [4] counts 1000-point
    * deposits. saveState copies entries 0 to 7. As hands progress, [3] stays equal to ([0] + [1] -
    * 1) % 4, because [1] and [3] advance together when the deal passes.
    */
   public int[] roundInfo = new int[16];
   /**
    * Drawable tiles left in this hand: 122 before the deal (136 minus 14), lowered by each
    * takeWallTile and each drawTileFor. The turn loop ends at zero unless pendingRon is set.
    */
   public int tilesLeft;
   /**
    * Seat whose turn it is. After a pung, chi or kan it becomes the calling seat and the turn loop
    * continues from there without advancing.
    */
   static int currentSeat;
   /**
    * Loop index for scans over the other seats, and after a win the winning seat that the catch
    * block and announceCall work on.
    */
   static int activeSeat;
   /**
    * One HandPlayer per seat, indexed by seat number; each gets this round in its constructor.
    */
   public HandPlayer[] seats = new HandPlayer[4];
   /**
    * Filled by rankPlayers: ranking[rank] is a seat and seatByRank[seat] is that seat's rank, with
    * rank 0 holding the most points.
    */
   public int[] ranking = new int[4];
   public int[] seatByRank = new int[4];
   /**
    * Four copies of each tile 1 to 34, written once per game in run; shuffleWall only permutes the
    * slots, so those counts never change.
    */
   private int[] wall = new int[136];
   /**
    * wallIndex is the next live draw position and wraps at 136. Dora indicators and replacement
    * draws are read at offsets from wallStart, with wallTailOffset counting down from 135, one
    * step per replacement draw.
    */
   private int wallStart;
   private int wallIndex;
   private int wallTailOffset;
   /**
    * Ten indicator tiles read from the wall at hand start; doraTiles[i] holds the tile that
    * doraIndicators[i] points to. countNeighbours reads only even indices, one more for each kan.
    */
   public int[] doraIndicators = new int[10];
   public int[] doraTiles = new int[10];
   public int doraIndicatorCount;
   public int kanCount;
   public int doraCount;
   public int turnCount;
   public int penaltyCount;
   private int cursor;
   int phase = 1;
   public int[] tileCount = new int[35];
   /**
    * Allocated fresh by beginRound, so recordTileDiscard needs beginRound to have run first; it
    * counts the copies of each tile reported through recordTileDiscard.
    */
   private int[] tileSeen;
   /**
    * Set to true by beginRound and cleared by recordTileDiscard when a tile whose constants[tile +
    * 48] entry has any of the bits 0xf0 reaches four reported copies.
    */
   public boolean abortable;
   public static boolean challengeMode = false;
   public static int challengeCharacter = -1;
   public static boolean playerWon = false;
   private static boolean roundOver = false;
   /**
    * Chosen on the title menus: 0, 1 and 3 start new games and 4 or 5 resume a saved one.
    */
   private static int roundType = 0;
   /**
    * True once the turn loop runs out of tiles, false after a win; settleRound, the repeat counter
    * and the end-of-game check read it.
    */
   private static boolean wallExhausted = false;
   /**
    * Whether the dealer keeps the deal after this hand; playSound(0) also picks its track from it.
    */
   private boolean dealerRenchan;
   public static boolean declared;
   /**
    * Cleared at the top of every turn and set after any kan, so the turn loop's condition lets the
    * kan seat discard its replacement tile even when tilesLeft has reached 0.
    */
   private static boolean pendingRon;
   public static int selection;
   /**
    * Discarder whose tile was just claimed for a kan with a replacement draw, otherwise -1. It is
    * reset at every discard and after a seat's own kan, so it is set only when a win comes on that
    * replacement draw before the caller discards.
    */
   private static int previousSeat;
   /**
    * Discarders recorded by checkYakuman, otherwise -1; both are reset before each hand's turn
    * loop.
    */
   public static int honorSeat;
   public static int windSeat;
   /**
    * Tile most recently taken for the current seat: the dealer's 14th tile after the deal, each
    * normal draw and each replacement draw.
    */
   private int lastDraw = 0;
   /**
    * Title menu entry put back into the cursor every time the title menu is shown again.
    */
   private int lastChoice = 0;
   /**
    * State of the two generators that nextRandom combines; being static, all rounds share one
    * sequence, seeded by the most recent constructor.
    */
   private static long RANDOM_SEED_A;
   private static long RANDOM_SEED_B;

   MahjongRound(GameScreen3 screen) {
      int[] values = {20, 20, 20, 21, 21, 21, 22, 22, 22, 24, 24, 26, 26, 26};
      game = screen;
      // Seeds the first generator from the clock and the second from that value times the same
      // multiplier. A zero second state is moved to -1 because nextRandom's shift-and-xor step
      // turns 0 into 0 and would keep it there.
      if ((RANDOM_SEED_B = (RANDOM_SEED_A = System.currentTimeMillis()) * 25214903917L) == 0L) {
         RANDOM_SEED_B -= 1L;
      }

      // Seat numbers 0 to 3 are fixed for the life of the object; each HandPlayer keeps its seat
      // index.
      for (int seat = 0; seat < 4; seat++) {
         this.seats[seat] = new HandPlayer(this, seat);
      }
   }

   /**
    * Sets syncFlag, the only condition that lets awaitSync return, so each call releases at most
    * one wait of the round thread.
    */
   public static void signal() {
      syncFlag = true;
      ++syncCount;
   }

   /**
    * Runs run() on a new thread, so the blocking waits in run never hold up the caller.
    */
   public final void start() {
      new Thread(this).start();
   }

   /**
    * Marks the screen dirty and waits one sync per frame; being a do-while, a count of 0 or less
    * still waits once.
    */
   private static void waitFrames(int frames) {
      do {
         GameScreen3.markDirty();
         awaitSync();
      } while (--frames > 0);
   }

   /**
    * Waits the given number of syncs without marking anything dirty; like waitFrames, a count
    * below 1 still waits once.
    */
   private static void waitSteps(int steps) {
      do {
         awaitSync();
      } while (--steps > 0);
   }

   /**
    * Paints pending changes first, then yields until signal() sets syncFlag, then consumes it.
    * Input checks in this class come right after such a return, so GameScreen3.keyCode is examined
    * once per signal.
    */
   public static void awaitSync() {
      game.paintIfDirty(false);

      while (!syncFlag) {
         Thread.yield();
      }

      syncFlag = false;
      ++syncCount;
   }

   /**
    * Clears input, then waits until keyCode shares a bit with keyMask and returns that code; e.g.
    * mask 5242880 equals 4194304 | 1048576 and accepts either key.
    */
   private static int waitForInput(int keyMask) {
      game.resetInput();

      do {
         GameScreen3.dirtyPanel = true;
         awaitSync();
      } while ((GameScreen3.keyCode & keyMask) == 0);

      return GameScreen3.keyCode;
   }

   /**
    * Never returns. Each pass of mainLoop shows the title menus, sets up a new or resumed game and
    * plays hands until the game ends or the player quits, then goes back to the title with
    * challengeMode cleared.
    */
   public final void run() {
      GameScreen3.menuPage = 0;
      game.loadResources();
      game.buildNormalTitle();

      mainLoop:
      while (true) {
         // Becomes 1 once a menu entry starts or resumes a game; the do-while below shows the
         // title menus again until then.
         int startGame = 0;
         GameScreen3.initSlotPositions();
         challengeMode = false;
         GameScreen3.playMusic(3);

         do {
            GameScreen3.screenState = 1;
            game.loadFrame(0, 0);
            // Reopens the title menu on the entry chosen last time.
            GameScreen3.cursor = this.lastChoice;
            menu:
            switch (GameScreen3.screenState) {
            case 0:
            case 1:
               menuInput:
               while (true) {
                  // One key is handled per sync; the switch below moves the cursor and the check
                  // after it decides whether the key acts on the entry.
                  awaitSync();
                  switch (GameScreen3.keyCode) {
                  // Page 0 wraps over entries 0..6, pages 1 and 2 over 0..2.
                  case 65536:
                  case 131072:
                     --GameScreen3.cursor;
                     if (GameScreen3.menuPage == 0) {
                        if (GameScreen3.cursor < 0) {
                           GameScreen3.cursor = 6;
                        }
                     } else if (GameScreen3.menuPage != 0 && GameScreen3.cursor < 0) {
                        GameScreen3.cursor = 2;
                     }

                     // Cursor moves only set dirtyMenu; the loop keeps waiting on the same page.
                     GameScreen3.dirtyMenu = true;
                     break;
                  case 262144:
                  case 524288:
                     ++GameScreen3.cursor;
                     if (GameScreen3.menuPage == 0) {
                        if (GameScreen3.cursor > 6) {
                           GameScreen3.cursor = 0;
                        }
                     } else if (GameScreen3.menuPage != 0 && GameScreen3.cursor > 2) {
                        GameScreen3.cursor = 0;
                     }

                     GameScreen3.dirtyMenu = true;
                     break;
                  // Key 2097152 goes from pages 1 and 2 back to page 0 and is ignored on page 0.
                  case 2097152:
                     if (GameScreen3.menuPage == 0) {
                        break;
                     }
                     break menuInput;
                  default:
                     break;
                  }

                  // Only keys 1048576 and 4194304 act on the highlighted entry; any other key has
                  // been handled above, and the loop waits for the next sync.
                  if (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304) {
                     continue;
                  }

                  menuAction:
                  switch (GameScreen3.menuPage) {
                  case 0:
                     switch (GameScreen3.cursor) {
                     case 0:
                        this.lastChoice = GameScreen3.cursor;
                        // Entry 0 opens page 2 when saveVersion is 1 or 2 and page 1 otherwise. A
                        // break menu keeps menuPage as set here, while exits through menuInput
                        // reach the reset to page 0 below.
                        GameScreen3.menuPage = GameScreen3.saveVersion == 1 || GameScreen3.saveVersion == 2 ? 2 : 1;
                        break;
                     case 1:
                        this.lastChoice = GameScreen3.cursor;
                        game.runCreditsScreen();
                        break;
                     case 2:
                        this.lastChoice = GameScreen3.cursor;
                        selectSubMenu();
                        break;
                     case 3:
                        this.lastChoice = GameScreen3.cursor;
                        game.resetScreen();
                        break;
                     case 4: {
                        this.lastChoice = GameScreen3.cursor;
                        // A small state machine: option 0 shows a four-entry list, options 1 to 4
                        // show the chosen entry and return to option 0 with the cursor left on
                        // that entry, and cancelling the list with 2097152 leaves the whole menu.
                        int option = 0;
                        GameScreen3.cursor = 0;

                        while (true) {
                           switch (option) {
                           case 0:
                              GameScreen3.setStatusIndex(16, 14);
                              game.loadFrame(0, 73);

                              do {
                                 awaitSync();
                                 GameScreen3.dirtyMenu |= GameScreen3.moveCursorPrev(3);
                                 if (GameScreen3.keyCode == 2097152) {
                                    break menu;
                                 }
                              } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304);

                              switch (GameScreen3.cursor) {
                              case 0:
                                 option = 1;
                                 continue;
                              case 1:
                                 option = 2;
                                 continue;
                              case 2:
                                 option = 3;
                                 continue;
                              case 3:
                                 option = 4;
                                 continue;
                              default:
                                 break;
                              }
                              break;
                           case 1: {
                              int page = 0;
                              game.loadFrame(0, 11);
                              GameScreen3.setStatusIndex(16, 4);

                              do {
                                 awaitSync();
                                 if (GameScreen3.keyCode == 4194304 || GameScreen3.keyCode == 1048576 || GameScreen3.keyCode == 65536 || GameScreen3.keyCode == 262144) {
                                    if (GameScreen3.keyCode == 65536) {
                                       if (page == 0) {
                                          page = 1;
                                       } else {
                                          // With two pages, key 65536 steps back and wraps page 0
                                          // to 1, and (page - 1) % 2 is reached only from page 1,
                                          // giving 0. The other accepted keys step forward mod 2.
                                          page = (page - 1) % 2;
                                       }
                                    } else {
                                       page = (page + 1) % 2;
                                    }

                                    game.loadFrame(0, page + 11);
                                 }
                              } while (GameScreen3.keyCode != 2097152);

                              option = 0;
                              GameScreen3.cursor = 0;
                              continue;
                           }
                           case 2: {
                              int page = 0;
                              game.loadFrame(0, 14);
                              GameScreen3.setStatusIndex(16, 4);

                              do {
                                 awaitSync();
                                 if (GameScreen3.keyCode == 4194304 || GameScreen3.keyCode == 1048576 || GameScreen3.keyCode == 65536 || GameScreen3.keyCode == 262144) {
                                    if (GameScreen3.keyCode == 65536) {
                                       if (page == 0) {
                                          page = 2;
                                       } else {
                                          // With three pages, key 65536 steps back (0 wraps to 2,
                                          // 2 goes to 1, 1 to 0) and the other three keys step
                                          // forward mod 3; frames 14 to 16 show pages 0 to 2.
                                          page = (page - 1) % 3;
                                       }
                                    } else {
                                       page = (page + 1) % 3;
                                    }

                                    game.loadFrame(0, page + 14);
                                 }
                              } while (GameScreen3.keyCode != 2097152);

                              option = 0;
                              GameScreen3.cursor = 1;
                              continue;
                           }
                           case 3:
                              // Entries 2 and 3 each show a two-frame page through
                              // selectSubMenuStep, then the list comes back with the cursor on the
                              // entry just shown.
                              selectSubMenuStep(0);
                              option = 0;
                              GameScreen3.cursor = 2;
                              continue;
                           case 4:
                              selectSubMenuStep(1);
                              option = 0;
                              GameScreen3.cursor = 3;
                              continue;
                           default:
                              break;
                           }

                           // Reached only when the list's cursor held no entry 0 to 3; input is
                           // cleared before leaving the menu.
                           game.resetInput();
                           break menu;
                        }
                     }
                     case 5:
                        this.lastChoice = GameScreen3.cursor;
                        game.waitForKey();
                        break;
                     case 6:
                        this.lastChoice = GameScreen3.cursor;
                        game.runExitScreen();
                        break;
                     default:
                        break;
                     }
                     break menu;
                  case 1:
                     switch (GameScreen3.cursor) {
                     case 0:
                        // Types 0 and 1 run character selection before play; type 3 is practice
                        // with random characters.
                        roundType = 0;
                        startGame = 1;
                        break;
                     case 1:
                        roundType = 1;
                        challengeMode = true;
                        startGame = 1;
                        break;
                     case 2:
                        roundType = 3;
                        startGame = 1;
                        break;
                     default:
                        break;
                     }
                     break menu;
                  case 2:
                     switch (GameScreen3.cursor) {
                     case 0:
                        GameScreen3.menuPage = 1;
                        break;
                     case 1:
                        if (GameScreen3.saveVersion == 1) {
                           roundType = 4;
                        } else {
                           roundType = 5;
                        }

                        startGame = 1;
                        break;
                     case 2:
                        break menuAction;
                     default:
                        break;
                     }
                     break menu;
                  default:
                     break menu;
                  }
                  break;
               }

               GameScreen3.menuPage = 0;
               break;
            default:
               break;
            }
         } while (startGame == 0);

         // Every new or resumed game starts all seats at 25000; a resumed game overwrites this
         // from handSnapshot after beginRound.
         for (int seat = 0; seat < 4; seat++) {
            this.seats[seat].points = 25000;
         }

         // Tile t fills slots (t - 1) * 4 to (t - 1) * 4 + 3, since - binds tighter than <<; e.g.
         // tile 1 takes 0 to 3 and tile 34 takes 132 to 135, filling all 136.
         for (int tile = 1; tile < 35; tile++) {
            for (int copy = 0; copy < 4; copy++) {
               this.wall[(tile - 1 << 2) + copy] = tile;
            }
         }

         this.shuffleWall();
         // Hand counter, repeat counter and deposits start at zero; beginRound(true) below then
         // raises roundInfo[1] to 1, which makes roundInfo[0] the first dealer.
         this.roundInfo[1] = 0;
         this.roundInfo[2] = 0;
         this.roundInfo[4] = 0;
         this.doraCount = 0;
         GameScreen3.menuPage = 0;
         GameScreen3.practiceMode = 0;
         challengeMode = false;
         // roundType & 3 folds resumed games in: 4 & 3 = 0 joins the normal branch and 5 & 3 = 1
         // the challenge branch. Only 0 and 1 run character selection; resumed games load their
         // state after beginRound.
         if ((roundType & 3) == 0) {
            GameScreen3.practiceMode = 0;
            if (roundType == 0) {
               do {
                  int chosen;
                  // chooseCharacters returns -1 on cancel, which goes back to the title on page 1,
                  // and 0 when the random entry was picked, in which case opponents are drawn at
                  // random.
                  if ((chosen = chooseCharacters(3)) < 0) {
                     GameScreen3.menuPage = 1;
                     continue mainLoop;
                  }

                  if (chosen == 0) {
                     GameScreen3.pickRandomCharacters();
                  }

                  // Seat 0 gets level 12 and the first dealer is random; if confirmChoice rejects
                  // the line-up, the whole choice runs again.
                  GameScreen3.shuffleSeats();
                  this.seats[0].setLevel(12);
                  this.roundInfo[0] = nextRandom(4);
               } while (confirmChoice() < 0);
            }
         } else if ((roundType & 3) == 1) {
            GameScreen3.practiceMode = 0;
            challengeMode = true;
            if (roundType == 1) {
               do {
                  // records[75] is set to 2048 + challengeCharacter at the start of each challenge
                  // game, and it is cleared only after such a game reaches its end. Finding bit 0x800
                  // here means the last challenge game did not finish, so that level's win count
                  // records[56 + low byte] is reset. E.g. 2053 clears records[61].
                  if ((GameScreen3.records[75] & 0x800) > 0) {
                     GameScreen3.records[56 + (GameScreen3.records[75] & 0xff)] = 0;
                     GameScreen3.records[75] = 0;
                     game.saveGame(0);
                  }

                  // Exactly one character is chosen. The lowest selected index becomes
                  // challengeCharacter and seat 0's level, then the selection is cleared so
                  // pickRandomCharacters fills the opponents.
                  if (chooseCharacters(1) < 0) {
                     GameScreen3.menuPage = 1;
                     continue mainLoop;
                  }

                  for (int character = 0; character < 14; character++) {
                     if (GameScreen3.selectedCharacters[character] > 0) {
                        challengeCharacter = character;
                        this.seats[0].setLevel(challengeCharacter);
                        break;
                     }
                  }

                  game.clearPending();
                  GameScreen3.selectedCharacterCount = 0;

                  for (int character = 0; character < 14; character++) {
                     GameScreen3.selectedCharacters[character] = 0;
                  }

                  GameScreen3.pickRandomCharacters();
                  GameScreen3.shuffleSeats();
                  this.roundInfo[0] = nextRandom(4);
               } while (confirmChoice() < 0);
            }
         } else if (roundType == 3) {
            // Practice skips selection: opponents are random, seat 0 gets level 12, and
            // practiceMode 1 later shows every seat's hand.
            GameScreen3.practiceMode = 1;
            GameScreen3.selectedCharacterCount = 0;

            for (int character = 0; character < 14; character++) {
               GameScreen3.selectedCharacters[character] = 0;
            }

            GameScreen3.pickRandomCharacters();
            GameScreen3.shuffleSeats();
            this.seats[0].setLevel(12);
            this.roundInfo[0] = nextRandom(4);
         }

         // With roundOver false, beginRound(true) also assigns seats, reshuffles and resets the
         // per-hand counters.
         roundOver = false;
         this.beginRound(true);
         // handSnapshot uses saveState's layout: roundInfo[0..7], then points and level for seat s
         // at 8 + 2s and 9 + 2s. assignSeats runs again because roundInfo[0] and [1] have just
         // been replaced.
         if (roundType >= 4) {
            System.arraycopy(GameScreen3.handSnapshot, 0, this.roundInfo, 0, 8);

            for (int seat = 0; seat < 4; seat++) {
               this.seats[seat].points = GameScreen3.handSnapshot[8 + seat * 2];
               this.seats[seat].setLevel(GameScreen3.handSnapshot[8 + seat * 2 + 1]);
            }

            this.assignSeats();
            GameScreen3.setStatusIndex(0, 4);
            game.loadFrame(0, 42);

            do {
               awaitSync();
            } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304);

            game.saveGame(0);
            GameScreen3.setStatusIndex(0, 0);
         } else {
            // A new game starts without a dealer repeat. In challenge mode seat 0's starting
            // points come from constants at 174 plus the streak in records[56 +
            // challengeCharacter]; e.g. a streak of 2 reads constants[176].
            this.dealerRenchan = false;
            if (challengeMode) {
               this.seats[0].points = GameScreen3.constants[174 + GameScreen3.records[56 + challengeCharacter]];
               GameScreen3.records[75] = 2048 + challengeCharacter;
            }

            GameScreen3.stats[7] = 0;
         }

         game.saveGame(0);
         awaitSync();
         // Declared outside the hand loop so the catch block can still add the winning discard to
         // the winner's hand.
         int discardTile = 0;

         while (true) {
            declared = false;
            // In non-practice hands dealt by seat 0, the highest repeat counter seen is kept in
            // stats[29] for challenge games and in stats[14] otherwise.
            if (GameScreen3.practiceMode == 0 && this.roundInfo[3] == 0) {
               if (challengeMode) {
                  if (GameScreen3.stats[29] < this.roundInfo[2]) {
                     GameScreen3.stats[29] = this.roundInfo[2];
                  }
               } else if (GameScreen3.stats[14] < this.roundInfo[2]) {
                  GameScreen3.stats[14] = this.roundInfo[2];
               }
            }

            GameScreen3.setStatusIndex(0, 0);

            // Only seat 0 gets tenpai, which routes it through the prompted branches of the turn
            // loop. Other seats' hands are open only when practiceMode is 1.
            for (int seat = 0; seat < 4; seat++) {
               this.seats[seat].tenpai = seat == 0;
               if (seat == 0) {
                  GameScreen3.playerOpen[seat] = 1;
               } else {
                  GameScreen3.playerOpen[seat] = GameScreen3.practiceMode;
               }
            }

            // The hand starts with 122 drawable tiles and the tail offset at 135; live draws begin
            // at wallStart, taken from constants[161].
            this.tilesLeft = 122;
            this.wallTailOffset = 135;
            this.wallStart = this.wallIndex = GameScreen3.constants[161];
            int offset = 132;

            // Reads ten indicators at offsets 132 down to 123 past wallStart, storing entry dora
            // at index dora ^ 1; e.g. offset 132 lands at index 1 and 131 at index 0. The pointed
            // tile is the next in its group: 9, 18 and 27 go back by 8 (9 gives 1), 31 goes to 28,
            // 34 to 32, and anything else adds 1 (30 gives 31).
            for (int dora = 0; dora < 10; dora++) {
               this.doraIndicators[dora ^ 1] = this.wall[(this.wallStart + offset) % 136];
               int indicator;
               this.doraTiles[dora ^ 1] = ((indicator = this.doraIndicators[dora ^ 1]) - 1) % 9 == 8 ? indicator - 8
                     : indicator == 31 ? 28 : indicator == 34 ? 32 : indicator + 1;
               offset--;
            }

            GameScreen3.drawEnabled = false;
            game.loadFrame(0, 29);
            GameScreen3.snapshotScores();
            int dealRound = 0;

            // Three passes of four tiles per seat, starting at the dealer and going round;
            // activeSeat coming back to the dealer ends a pass.
            while (dealRound < 3) {
               activeSeat = this.roundInfo[3];

               while (true) {
                  HandPlayer player = this.seats[activeSeat];
                  int[] tiles = new int[4];

                  for (int tile = 0; tile < 4; tile++) {
                     tiles[tile] = this.takeWallTile();
                  }

                  player.addTiles(tiles);
                  GameScreen3.markDirty();
                  waitSteps(2);
                  if ((activeSeat = (activeSeat + 1) % 4) == this.roundInfo[3]) {
                     dealRound++;
                     break;
                  }
               }
            }

            // Each seat then takes one more tile and the dealer a second, kept in lastDraw. That
            // is 48 + 5 = 53 tiles, so tilesLeft goes from 122 to 69, the dealer holds 14 and the
            // others 13.
            activeSeat = this.roundInfo[3];

            do {
               this.seats[activeSeat].addTile(this.takeWallTile());
               if (activeSeat == this.roundInfo[3]) {
                  this.seats[activeSeat].addTile(this.lastDraw = this.takeWallTile());
               }

               this.seats[activeSeat].countWaits();
               this.seats[activeSeat].sortHand();
               GameScreen3.markDirty();
               awaitSync();
            } while ((activeSeat = (activeSeat + 1) % 4) != this.roundInfo[3]);

            // The first indicator counts as shown; each replacement draw raises
            // doraIndicatorCount.
            this.doraIndicatorCount = 1;
            previousSeat = -1;
            honorSeat = -1;
            windSeat = -1;
            GameScreen3.markDirty();
            awaitSync();
            currentSeat = this.roundInfo[3];
            int seatIndex = 0;

            try {
               // Pending declarations and their discard indexes are cleared per hand, so
               // collectRiichi never charges a declaration from an earlier hand.
               for (; seatIndex < 4; seatIndex++) {
                  GameScreen3.riichiDiscardIndex[seatIndex] = 0;
                  GameScreen3.riichiPending[seatIndex] = 0;
               }

               // -1 makes the first prompt rebuild seat 0's options.
               GameScreen3.screenMode = -1;

               turnLoop:
               do {
                  // pendingRon survives only from the kan that set it to this loop's condition
                  // check.
                  pendingRon = false;
                  this.playSound(0);
                  // (currentSeat + 3) % 4 is the seat before currentSeat in turn order, i.e. the
                  // seat that discarded last.
                  this.notifyDiscard((currentSeat + 3) % 4);
                  // A seat holding 13 tiles draws, since 13 % 3 == 1; the dealer's opening 14
                  // gives 2 and draws nothing. collectRiichi then settles other seats' pending
                  // declarations, so a declaration is charged only at the next draw or call, and a
                  // win on the declaring discard throws before that.
                  if (this.seats[currentSeat].handSize % 3 == 1) {
                     this.seats[currentSeat].drawTile(this.lastDraw = this.takeWallTile());
                     this.collectRiichi(currentSeat);
                     waitFrames(1);
                  }

                  if (this.seats[currentSeat].tenpai) {
                     int options = 0;
                     // Options are rebuilt only when screenMode is -1, 2 or 5; any other value
                     // leaves options at 0, so setFlagMask gets an empty set.
                     if (GameScreen3.screenMode == -1 || GameScreen3.screenMode == 2 || GameScreen3.screenMode == 5) {
                        GameScreen3.kanCandidateCount = 0;

                        for (int candidate = 0; candidate < 8; candidate++) {
                           GameScreen3.kanCandidates[candidate] = 0;
                        }

                        if (this.tilesLeft != 0 && this.kanCount != 4) {
                           // Meld m keeps its tile at hand[11 - m * 3], i.e. slots 11, 8, 5 and 2.
                           // A tile held four times becomes kind 12; a single tile matching a
                           // type-0 meld becomes kind 16. kanCandidates[i + 4] holds the kind of
                           // kanCandidates[i], so at most four candidates fit.
                           for (int index = 0; index < this.seats[0].handSize; index++) {
                              int tile = this.seats[0].hand[index];
                              if (this.seats[0].handCounts[tile] == 4) {
                                 // The slot checks stop a tile held four times from being listed
                                 // once per copy.
                                 if (GameScreen3.kanCandidates[0] != tile && GameScreen3.kanCandidates[1] != tile && GameScreen3.kanCandidates[2] != tile) {
                                    GameScreen3.kanCandidates[GameScreen3.kanCandidateCount] = tile;
                                    GameScreen3.kanCandidates[GameScreen3.kanCandidateCount + 4] = 12;
                                    GameScreen3.kanCandidateCount++;
                                 }
                              } else if (this.seats[0].handCounts[tile] == 1) {
                                 for (int meld = 0; meld < this.seats[0].meldCount; meld++) {
                                    if (this.seats[0].meldTypes[meld] == 0 && this.seats[0].hand[11 - meld * 3] == tile) {
                                       GameScreen3.kanCandidates[GameScreen3.kanCandidateCount] = tile;
                                       GameScreen3.kanCandidates[GameScreen3.kanCandidateCount + 4] = 16;
                                       GameScreen3.kanCandidateCount++;
                                    }
                                 }
                              }
                           }
                        }

                        // Option bits for seat 0: 2 when computeScore reports a win with the drawn
                        // tile, 8 when canDeclare allows a declaration, and 0x10 when a kan
                        // candidate exists, fewer than four kans were made, and either callState
                        // is 0 or dangerous is not set for the drawn tile.
                        if (this.seats[currentSeat].computeScore() != 0) {
                           options = 2;
                        }

                        this.seats[currentSeat].countWaits();
                        if (this.seats[currentSeat].canDeclare()) {
                           options |= 8;
                        }

                        if (GameScreen3.kanCandidateCount > 0 && this.kanCount < 4 && (this.seats[currentSeat].callState == 0 || !this.seats[currentSeat].dangerous[this.lastDraw])) {
                           options |= 0x10;
                        }
                     }

                     GameScreen3.screenMode = -1;
                     GameScreen3.setFlagMask(options);
                     // The selection starts on the last slot of the hand.
                     int lastIndex = this.seats[currentSeat].handSize - 1;
                     this.cursor = lastIndex;
                     awaitSync();
                     game.resetInput();
                     // Held-key repeat counter: the first repeat comes after 4 syncs and later
                     // ones every 2.
                     int repeatDelay = 4;
                     HandPlayer human = this.seats[0];
                     int pendingKey = 0;
                     // With any option available and flag 3 clear, pendingKey injects 2097152
                     // once, so the option prompt opens without a key press.
                     if (GameScreen3.mask > 0 && !GameScreen3.isFlagSet(3)) {
                        pendingKey = 2097152;
                     }

                     selectLoop:
                     while (true) {
                        selection = this.cursor;
                        game.loadFrame(1, 30);
                        GameScreen3.drawEnabled = true;
                        if (GameScreen3.riichiPending[0] > 0) {
                           // Once seat 0 has a pending declaration (riichiPending[0] set), bit 8 is
                           // removed. If only bits 1 and 8 were set, everything is cleared. E.g.
                           // 0x1A becomes 0x12, and 9 becomes 0.
                           if ((GameScreen3.mask & ~9) > 0) {
                              GameScreen3.mask &= ~8;
                           } else {
                              GameScreen3.mask = 0;
                           }
                        }

                        if (GameScreen3.mask == 0) {
                           GameScreen3.setStatusIndex(0, 12);
                        } else {
                           GameScreen3.setStatusIndex(1, 12);
                        }

                        GameScreen3.dirtyPanel = true;

                        do {
                           GameScreen3.dirtyPanel = true;
                           awaitSync();
                           this.playSound(0);
                           // in riichi with nothing to declare on the drawn tile, discard it automatically
                           if (this.seats[0].callState > 0 && !GameScreen3.isFlagSet(2) && human.canRon(this.lastDraw) == 0 && human.checkKan(this.lastDraw) < 12) {
                              waitSteps(5);
                              break;
                           }

                           // While keyFlags holds 65536 or 262144, repeatDelay counts down each
                           // sync; at zero the held key is copied into keyCode and the delay set
                           // to 2. Any other key state resets the delay to 4.
                           if (GameScreen3.keyFlags != 65536 && GameScreen3.keyFlags != 262144) {
                              repeatDelay = 4;
                           } else if (--repeatDelay == 0) {
                              repeatDelay = 2;
                              GameScreen3.keyCode = GameScreen3.keyFlags;
                           }

                           // The injected key is used once and merged with the real key code by |.
                           int key = pendingKey;
                           pendingKey = 0;
                           switch (GameScreen3.keyCode | key) {
                           case 65536:
                              // The selection moves only while callState is 0, wrapping between 0
                              // and lastIndex; otherwise it stays on the last slot.
                              if (this.seats[0].callState == 0 && --selection < 0) {
                                 selection = lastIndex;
                              }
                              break;
                           case 262144:
                              if (this.seats[0].callState == 0 && ++selection > lastIndex) {
                                 selection = 0;
                              }
                              break;
                           case 2097152: {
                              int result;
                              callBlock: {
                                 // result is 1 for nothing done, 2 for a self-drawn win, 8 for a
                                 // declaration and 16 for a kan.
                                 if (GameScreen3.mask != 0) {
                                    int choice = waitTileSelection(GameScreen3.mask);
                                    game.loadFrame(0, 29);
                                    game.loadFrame(1, 30);
                                    GameScreen3.setStatusIndex(1, 12);
                                    // Choice values are the option bits built above, returned by
                                    // waitTileSelection; 1 means cancelled.
                                    if (choice == 2) {
                                       if (this.seats[0].computeScore() != 0) {
                                          activeSeat = currentSeat;
                                          GameScreen3.screenMode = 1;
                                          result = 2;
                                       } else {
                                          // A self-drawn win needs computeScore non-zero; otherwise
                                          // message 39 is shown and the turn goes on.
                                          this.askCallChoice(39);
                                          game.loadFrame(0, 29);
                                          game.loadFrame(1, 30);
                                          GameScreen3.setStatusIndex(1, 12);
                                          result = 1;
                                       }
                                    } else if (choice == 8) {
                                       activeSeat = currentSeat;
                                       GameScreen3.screenMode = 2;
                                       this.announceCall();
                                       GameScreen3.riichiPending[currentSeat] = 1;
                                       GameScreen3.riichiDiscardIndex[currentSeat] = this.seats[currentSeat].discardCount;
                                       this.cursor = selection;
                                       result = 8;
                                    } else if (choice == 16) {
                                       int candidate = 0;
                                       // With one candidate, index 0 is used without asking.
                                       if (GameScreen3.kanCandidateCount > 1) {
                                          GameScreen3.setStatusIndex(5, 0);
                                          game.loadFrame(0, 29);
                                          game.loadFrame(1, 35);
                                          GameScreen3.cursor = 0;

                                          do {
                                             GameScreen3.dirtyPanel = true;
                                             awaitSync();
                                             if (GameScreen3.keyCode == 65536) {
                                                if (--GameScreen3.cursor < 0) {
                                                   GameScreen3.cursor = GameScreen3.kanCandidateCount - 1;
                                                }
                                             } else if (GameScreen3.keyCode == 262144 && ++GameScreen3.cursor >= GameScreen3.kanCandidateCount) {
                                                GameScreen3.cursor = 0;
                                             }
                                          } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 2097152);

                                          // Key 2097152 cancels the candidate choice and leaves
                                          // the turn as it was.
                                          candidate = GameScreen3.keyCode == 2097152 ? -1 : GameScreen3.cursor;
                                          game.loadFrame(0, 29);
                                          game.loadFrame(1, 30);
                                          GameScreen3.setStatusIndex(1, 12);
                                          GameScreen3.markDirty();
                                          awaitSync();
                                          if (candidate < 0) {
                                             result = 1;
                                             break callBlock;
                                          }
                                       }

                                       // Kind 12 adds a meld, kind 16 shrinks the hand by one;
                                       // either way previousSeat is cleared, because no discard
                                       // was claimed, and a replacement tile is drawn from the
                                       // tail.
                                       if (this.seats[currentSeat].callState == 0 || !this.seats[currentSeat].dangerous[GameScreen3.kanCandidates[candidate]]) {
                                          GameScreen3.screenMode = 5;
                                          this.announceCall();
                                          this.seats[currentSeat].performCall(GameScreen3.kanCandidates[candidate], GameScreen3.kanCandidates[candidate + 4]);
                                          this.seats[currentSeat].sortHand();
                                          if (GameScreen3.kanCandidates[candidate + 4] == 12) {
                                             this.seats[currentSeat].meldCount++;
                                          } else {
                                             this.seats[currentSeat].handSize--;
                                          }

                                          previousSeat = -1;
                                          this.seats[currentSeat].drawTile(this.drawTile());
                                          GameScreen3.screenMode = -1;
                                          result = 16;
                                       } else {
                                          this.askCallChoice(40);
                                          GameScreen3.setStatusIndex(1, 12);
                                          game.loadFrame(1, 30);
                                          GameScreen3.markDirty();
                                          result = 1;
                                       }
                                    } else {
                                       result = 1;
                                    }
                                 } else {
                                    result = 1;
                                 }
                              }

                              // Result 2 ends the hand through the catch below. Result 16 skips
                              // the seat advance so, with pendingRon set, the same seat discards
                              // its replacement tile. Result 8 restarts selectLoop. Result 1
                              // redraws the prompt and keeps waiting, since the break here leaves
                              // only the switch.
                              if (result == 2) {
                                 this.announceCall();
                                 throw new GameException(this, "xx");
                              }

                              if (result != 8) {
                                 if (result == 16) {
                                    pendingRon = true;
                                    continue turnLoop;
                                 }

                                 game.loadFrame(0, 29);
                                 game.loadFrame(1, 30);
                                 if (GameScreen3.mask == 0) {
                                    GameScreen3.setStatusIndex(0, 12);
                                 } else {
                                    GameScreen3.setStatusIndex(1, 12);
                                 }

                                 GameScreen3.markDirty();
                                 break;
                              }

                              continue selectLoop;
                           }
                           // Opens the in-hand menu; choosing to quit there throws "yy" out of the
                           // turn loop.
                           case 4194304:
                              this.selectPlayerAction();
                              game.loadFrame(0, 29);
                              game.loadFrame(1, 30);
                              GameScreen3.markDirty();
                              game.resetInput();
                              break;
                           default:
                              break;
                           }
                        } while (GameScreen3.keyCode != 1048576);

                        game.resetInput();
                        // The discard slot is the selection at the moment key 1048576 was read, or
                        // the last slot after an automatic discard.
                        this.cursor = selection;
                        GameScreen3.drawEnabled = false;
                        break;
                     }
                  } else {
                     // Other seats decide alone: a win on their own draw, a kan, or a discard
                     // chosen by chooseDiscard.
                     this.seats[currentSeat].countWaits();
                     GameScreen3.screenMode = -1;
                     GameScreen3.setStatusIndex(0, 0);
                     int drawn = this.lastDraw;
                     int previousCallState = this.seats[currentSeat].callState;
                     int result;
                     // canRon on the seat's own drawn tile decides a self-drawn win.
                     if (this.seats[currentSeat].canRon(drawn) > 0) {
                        activeSeat = currentSeat;
                        GameScreen3.screenMode = 1;
                        result = 2;
                     } else {
                        int decision;
                        // values above 200 mean a kan on the tile (decision - 200)
                        if ((decision = this.seats[currentSeat].chooseDiscard()) > 200) {
                           decision -= 200;
                           GameScreen3.screenMode = 5;
                           this.seats[currentSeat].performCall(decision, 12);
                           // A kan from the seat's own hand stores 0 in meldTiles; melds called
                           // from a discard store the discarder's offset, and chi stores its chow
                           // type.
                           this.seats[currentSeat].meldTiles[this.seats[currentSeat].meldCount] = 0;
                           this.seats[currentSeat].meldCount++;
                           this.seats[currentSeat].sortHand();
                           previousSeat = -1;
                           this.seats[currentSeat].drawTile(this.drawTile());
                           result = 16;
                        } else {
                           this.cursor = this.seats[currentSeat].indexOf(decision);
                           // A callState change from 0 during chooseDiscard is how another seat
                           // declares; the same bookkeeping as seat 0's declaration follows.
                           if (previousCallState == 0 && this.seats[currentSeat].callState != 0) {
                              activeSeat = currentSeat;
                              GameScreen3.riichiPending[currentSeat] = 1;
                              GameScreen3.riichiDiscardIndex[currentSeat] = this.seats[currentSeat].discardCount;
                              GameScreen3.screenMode = 2;
                              this.announceCall();
                           }

                           this.cursor = GameScreen3.maybeSwapTile(currentSeat, this.cursor);
                           result = 1;
                        }
                     }

                     if (result == 2) {
                        this.announceCall();
                        throw new GameException(this, "xx");
                     }

                     if (result == 16) {
                        this.announceCall();
                        pendingRon = true;
                        continue;
                     }
                  }

                  GameScreen3.setStatusIndex(0, 0);
                  previousSeat = -1;
                  game.clearPending();
                  game.loadFrame(0, 29);
                  // The discard is taken from the hand at cursor, then discard records it for this
                  // seat.
                  discardTile = this.seats[currentSeat].hand[this.cursor];
                  this.seats[currentSeat].removeTileAt(this.cursor);
                  this.seats[currentSeat].discard(discardTile);
                  // A 300 ms pause after painting, spun with yield, keeps the discard on screen
                  // before anyone reacts.
                  long waitUntil = System.currentTimeMillis() + 300L;
                  GameScreen3.markDirty();
                  game.paintIfDirty(false);
                  game.flushPaint();

                  while (waitUntil > System.currentTimeMillis()) {
                     Thread.yield();
                  }

                  HandPlayer.sort(this.seats[currentSeat].hand, this.seats[currentSeat].handSize + 1);
                  this.seats[currentSeat].countWaits();
                  boolean first = true;
                  activeSeat = (currentSeat + 1) % 4;

                  // Each other seat scores the discard by adding it, calling computeScore and
                  // removing it, then getCallOptions runs with first true only for the seat right
                  // after the discarder, the only seat checkChi is used on. The bonus bits read
                  // below come after this pass.
                  while (activeSeat != currentSeat) {
                     this.seats[activeSeat].addTile(discardTile);
                     this.seats[activeSeat].computeScore();
                     this.seats[activeSeat].removeTile(discardTile);
                     this.seats[activeSeat].getCallOptions(discardTile, first);
                     first = false;
                     activeSeat = (activeSeat + 1) % 4;
                  }

                  // Seat 0 discarded, so the others act in fixed priority, each scan going round
                  // from the seat after the discarder: any win ends the hand, then a pung (32) or
                  // kan (16) claims the tile, and only then may the next seat chi.
                  if (this.seats[currentSeat].tenpai) {
                     activeSeat = (currentSeat + 1) % 4;

                     while (activeSeat != currentSeat) {
                        if (this.checkChankanBlock(activeSeat, discardTile) == 4) {
                           throw new GameException(this, "xx");
                        }

                        activeSeat = (activeSeat + 1) % 4;
                     }

                     activeSeat = (currentSeat + 1) % 4;

                     while (activeSeat != currentSeat) {
                        int call;
                        // After a pung, continue goes straight to the loop condition; pendingRon
                        // is still false, so a pung with no tiles left ends the hand.
                        if ((call = this.checkCallOpportunity(activeSeat, discardTile)) == 32) {
                           continue turnLoop;
                        }

                        if (call == 16) {
                           pendingRon = true;
                           continue turnLoop;
                        }

                        activeSeat = (activeSeat + 1) % 4;
                     }

                     activeSeat = (currentSeat + 1) % 4;
                     // checkChi is asked only about the seat right after the discarder.
                     if (this.checkChi(activeSeat, discardTile) == 64) {
                        continue;
                     }
                  } else {
                     // When another seat discarded, seats with tenpai set never act on their own.
                     // Their bonus bits decide whether a prompt appears: 4 for a win (also
                     // set here when a declared seat waits on the tile), 0x30 for the calls from
                     // checkCallOpportunity, and 0x40 for chi from the next seat. Each scan stops
                     // at the first such bit, so a lower-ranked automatic call cannot take the
                     // tile first.
                     int humanCanCall = 0;
                     activeSeat = (currentSeat + 1) % 4;

                     while (activeSeat != currentSeat) {
                        if (this.seats[activeSeat].tenpai) {
                           if ((this.seats[activeSeat].bonus & 4) != 0) {
                              humanCanCall = 1;
                              break;
                           }

                           if (this.seats[activeSeat].callState > 0) {
                              for (int wait = 0; wait < this.seats[activeSeat].waitCount; wait++) {
                                 if (discardTile == this.seats[activeSeat].waitTiles[wait]) {
                                    this.seats[activeSeat].bonus |= 4;
                                    humanCanCall = 1;
                                    break;
                                 }
                              }
                           }
                        } else if (this.checkChankanBlock(activeSeat, discardTile) == 4) {
                           throw new GameException(this, "xx");
                        }

                        activeSeat = (activeSeat + 1) % 4;
                     }

                     // Calls are checked only when no win, neither automatic nor offered to seat
                     // 0, has been found.
                     if (humanCanCall == 0) {
                        activeSeat = (currentSeat + 1) % 4;

                        while (activeSeat != currentSeat) {
                           if (this.seats[activeSeat].tenpai) {
                              if ((this.seats[activeSeat].bonus & 0x30) != 0) {
                                 humanCanCall = 1;
                                 break;
                              }
                           } else {
                              int call;
                              if ((call = this.checkCallOpportunity(activeSeat, discardTile)) == 32) {
                                 continue turnLoop;
                              }

                              if (call == 16) {
                                 pendingRon = true;
                                 continue turnLoop;
                              }
                           }

                           activeSeat = (activeSeat + 1) % 4;
                        }
                     }

                     // Chi comes last and only for the next seat; a prompt already found for seat
                     // 0 skips it.
                     if (humanCanCall == 0) {
                        activeSeat = (currentSeat + 1) % 4;
                        if (this.seats[activeSeat].tenpai) {
                           if ((this.seats[activeSeat].bonus & 0x40) != 0) {
                              humanCanCall = 1;
                           }
                        } else if (this.checkChi(activeSeat, discardTile) == 64) {
                           continue;
                        }
                     }

                     if (humanCanCall != 0) {
                        game.vibrate();
                        awaitSync();
                        // The prompt offers exactly seat 0's bonus bits.
                        GameScreen3.setFlagMask(this.seats[0].bonus);
                        game.openMenu(0);
                        game.resetInput();
                        // As in the discard prompt, an available option with flag 3 clear opens
                        // the choice without a key press.
                        int pendingKey = 0;
                        if (GameScreen3.mask > 0 && !GameScreen3.isFlagSet(3)) {
                           pendingKey = 2097152;
                        }

                        callLoop:
                        while (true) {
                           GameScreen3.setStatusIndex(1, 12);
                           game.resetInput();
                           int done = 0;

                           do {
                              waitFrames(1);
                              this.playSound(0);
                              int key = pendingKey;
                              pendingKey = 0;
                              switch (GameScreen3.keyCode | key) {
                              // Key 1048576 passes: the other seats then get the tile in the same
                              // order as when seat 0 cannot call.
                              case 1048576:
                                 activeSeat = (currentSeat + 1) % 4;

                                 while (activeSeat != currentSeat) {
                                    if (this.checkChankanBlock(activeSeat, discardTile) == 4) {
                                       throw new GameException(this, "xx");
                                    }

                                    activeSeat = (activeSeat + 1) % 4;
                                 }

                                 activeSeat = (currentSeat + 1) % 4;

                                 while (activeSeat != currentSeat) {
                                    int call;
                                    if ((call = this.checkCallOpportunity(activeSeat, discardTile)) == 32) {
                                       continue turnLoop;
                                    }

                                    if (call == 16) {
                                       pendingRon = true;
                                       continue turnLoop;
                                    }

                                    activeSeat = (activeSeat + 1) % 4;
                                 }

                                 activeSeat = (currentSeat + 1) % 4;
                                 if (this.checkChi(activeSeat, discardTile) != 64) {
                                    done = 1;
                                    break;
                                 }

                                 continue turnLoop;
                              case 2097152: {
                                 int tile = discardTile;
                                 int result;
                                 callBlock: {
                                    if (GameScreen3.mask != 0) {
                                       int choice = waitTileSelection(GameScreen3.mask);
                                       game.openMenu(0);
                                       GameScreen3.setStatusIndex(1, 14);
                                       // A win by seat 0 on the discard is tested by adding the
                                       // tile, scoring and removing it again.
                                       if (choice == 4) {
                                          activeSeat = 0;
                                          this.seats[activeSeat].addTile(tile);
                                          int yaku = this.seats[activeSeat].computeScore();
                                          this.seats[activeSeat].removeTile(tile);
                                          this.seats[activeSeat].sortHand();
                                          // The win is allowed only if the seat is neither furiten
                                          // nor passed and the score is non-zero; otherwise
                                          // message 39 is shown for a zero score and 38 for the
                                          // other cases, and the prompt comes back.
                                          if (!this.seats[activeSeat].furiten && !this.seats[activeSeat].passed && yaku != 0) {
                                             GameScreen3.screenMode = 0;
                                             this.announceCall();
                                             result = 4;
                                          } else {
                                             if (yaku == 0) {
                                                this.askCallChoice(39);
                                             } else {
                                                this.askCallChoice(38);
                                             }

                                             game.loadFrame(0, 29);
                                             game.openMenu(0);
                                             GameScreen3.setStatusIndex(1, 14);
                                             result = 1;
                                          }
                                       } else if (choice == 16) {
                                          // Before seat 0's kan, pung or chi takes effect, the
                                          // other seats' wins are checked in turn order; any of
                                          // them ends the hand instead.
                                          activeSeat = (currentSeat + 1) % 4;

                                          while (activeSeat != currentSeat) {
                                             if (this.checkChankanBlock(activeSeat, tile) == 4) {
                                                result = 4;
                                                break callBlock;
                                             }

                                             activeSeat = (activeSeat + 1) % 4;
                                          }

                                          activeSeat = 0;
                                          this.collectRiichi(0);
                                          GameScreen3.screenMode = 5;
                                          this.announceCall();
                                          // popDiscard takes the tile back from the discarder;
                                          // after the replacement draw previousSeat names the
                                          // discarder, so a win on that draw is charged to it.
                                          this.seats[activeSeat].performCall(this.seats[currentSeat].popDiscard(), 8);
                                          // The stored offset is (0 - discarder + 4) % 4; e.g. a
                                          // call on seat 3's discard stores 1.
                                          this.seats[activeSeat].meldTiles[this.seats[activeSeat].meldCount] = (activeSeat - currentSeat + 4) % 4;
                                          this.seats[activeSeat].meldCount++;
                                          this.checkYakuman(0, tile);
                                          this.seats[activeSeat].drawTile(this.drawTile());
                                          previousSeat = currentSeat;
                                          currentSeat = activeSeat;
                                          GameScreen3.screenMode = -1;
                                          result = 16;
                                       } else if (choice == 32) {
                                          activeSeat = (currentSeat + 1) % 4;

                                          while (activeSeat != currentSeat) {
                                             if (this.checkChankanBlock(activeSeat, tile) == 4) {
                                                result = 4;
                                                break callBlock;
                                             }

                                             activeSeat = (activeSeat + 1) % 4;
                                          }

                                          activeSeat = 0;
                                          this.collectRiichi(0);
                                          GameScreen3.screenMode = 4;
                                          this.announceCall();
                                          this.seats[activeSeat].callPung(this.seats[currentSeat].popDiscard());
                                          this.seats[activeSeat].meldTiles[this.seats[activeSeat].meldCount] = (activeSeat - currentSeat + 4) % 4;
                                          this.seats[activeSeat].meldCount++;
                                          this.checkYakuman(0, tile);
                                          currentSeat = activeSeat;
                                          result = 32;
                                       } else if (choice == 64) {
                                          activeSeat = (currentSeat + 1) % 4;

                                          while (activeSeat != currentSeat) {
                                             if (this.checkChankanBlock(activeSeat, tile) == 4) {
                                                result = 4;
                                                break callBlock;
                                             }

                                             activeSeat = (activeSeat + 1) % 4;
                                          }

                                          // Chi also yields to another seat's pung or kan, whose
                                          // result ends seat 0's choice.
                                          activeSeat = (currentSeat + 1) % 4;

                                          while (activeSeat != currentSeat) {
                                             int call;
                                             if ((call = this.checkCallOpportunity(activeSeat, tile)) == 32) {
                                                result = 32;
                                                break callBlock;
                                             }

                                             if (call == 16) {
                                                result = 16;
                                                break callBlock;
                                             }

                                             activeSeat = (activeSeat + 1) % 4;
                                          }

                                          activeSeat = 0;
                                          this.collectRiichi(activeSeat);
                                          chiBlock: {
                                             int chiType;
                                             // getChiOptions gives bits 4, 2 and 1 for the
                                             // possible chi shapes; exactly one bit is used
                                             // directly, anything else opens a choice.
                                             if ((chiType = this.seats[activeSeat].getChiOptions(tile)) != 4 && chiType != 2 && chiType != 1) {
                                                int chiOptions = chiType;
                                                GameScreen3.setStatusIndex(5, 0);
                                                game.loadFrame(0, 29);
                                                game.loadFrame(1, 34);
                                                GameScreen3.chowTile = tile;
                                                // The cursor may rest on 0 only with bit 4 and on 2
                                                // only with bit 1; 1 is always reachable, so the
                                                // start is 0 when bit 4 is set and 1 otherwise.
                                                if ((chiOptions & 4) != 0) {
                                                   GameScreen3.cursor = 0;
                                                } else {
                                                   GameScreen3.cursor = 1;
                                                }

                                                do {
                                                   GameScreen3.dirtyPanel = true;
                                                   awaitSync();
                                                   if (GameScreen3.keyCode == 65536) {
                                                      if (GameScreen3.cursor == 2) {
                                                         GameScreen3.cursor = 1;
                                                      } else if (GameScreen3.cursor == 1 && (chiOptions & 4) != 0) {
                                                         GameScreen3.cursor = 0;
                                                      }
                                                   } else if (GameScreen3.keyCode == 262144) {
                                                      if (GameScreen3.cursor == 0) {
                                                         GameScreen3.cursor = 1;
                                                      } else if (GameScreen3.cursor == 1 && (chiOptions & 1) != 0) {
                                                         GameScreen3.cursor = 2;
                                                      }
                                                   }
                                                } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 2097152);

                                                // Cursor 0, 1 and 2 give types 4, 2 and 1;
                                                // cancelling gives 0, which returns result 1 and
                                                // falls through to the same scans as passing.
                                                chiType = GameScreen3.keyCode == 2097152 ? 0
                                                      : GameScreen3.cursor == 0 ? 4 : GameScreen3.cursor == 1 ? 2 : 1;
                                                game.loadFrame(0, 29);
                                                game.loadFrame(1, 31);
                                                GameScreen3.markDirty();
                                                GameScreen3.setStatusIndex(1, 12);
                                                awaitSync();
                                                if (chiType == 0) {
                                                   result = 1;
                                                   break chiBlock;
                                                }
                                             }

                                             if (chiType == 4 || chiType == 2 || chiType == 1) {
                                                GameScreen3.screenMode = 3;
                                                this.announceCall();
                                                // doChow takes 3 for option 4; 2 and 1 pass
                                                // through unchanged.
                                                if (chiType == 4) {
                                                   chiType = 3;
                                                } else if (chiType == 2) {
                                                   chiType = 2;
                                                } else if (chiType == 1) {
                                                   chiType = 1;
                                                }

                                                this.seats[activeSeat].doChow(chiType, this.seats[currentSeat].popDiscard());
                                                this.seats[activeSeat].meldTiles[this.seats[activeSeat].meldCount] = chiType;
                                                this.seats[activeSeat].meldCount++;
                                                currentSeat = activeSeat;
                                             }

                                             result = 64;
                                          }
                                       } else {
                                          result = 1;
                                       }
                                    } else {
                                       result = 1;
                                    }
                                 }

                                 // Result 4 means another seat won before seat 0's call; result 16
                                 // continues with seat 0 as the kan seat.
                                 if (result == 4) {
                                    throw new GameException(this, "xx");
                                 }

                                 if (result == 16) {
                                    pendingRon = true;
                                    continue turnLoop;
                                 }

                                 // After a pung or chi by seat 0, the turn loop continues with
                                 // seat 0 as currentSeat; after a declined choice the other seats
                                 // may still claim the tile before the turn passes.
                                 if (result != 32 && result != 64) {
                                    activeSeat = (currentSeat + 1) % 4;

                                    while (activeSeat != currentSeat) {
                                       if (this.checkChankanBlock(activeSeat, discardTile) == 4) {
                                          throw new GameException(this, "xx");
                                       }

                                       activeSeat = (activeSeat + 1) % 4;
                                    }

                                    activeSeat = (currentSeat + 1) % 4;

                                    while (activeSeat != currentSeat) {
                                       int call;
                                       if ((call = this.checkCallOpportunity(activeSeat, discardTile)) == 32) {
                                          continue turnLoop;
                                       }

                                       if (call == 16) {
                                          pendingRon = true;
                                          continue turnLoop;
                                       }

                                       activeSeat = (activeSeat + 1) % 4;
                                    }

                                    activeSeat = (currentSeat + 1) % 4;
                                    if (this.checkChi(activeSeat, discardTile) != 64) {
                                       done = 1;
                                       break;
                                    }
                                 }

                                 continue turnLoop;
                              }
                              // The in-hand menu can be opened while the call prompt waits;
                              // callLoop then redraws the prompt.
                              case 4194304:
                                 this.selectPlayerAction();
                                 game.loadFrame(0, 29);
                                 game.loadFrame(1, 30);
                                 GameScreen3.markDirty();
                                 game.resetInput();
                                 continue callLoop;
                              default:
                                 break;
                              }
                           } while (done == 0);

                           // Nobody claimed the tile: the prompt is closed and the turn passes to
                           // the next seat.
                           game.clearPending();
                           game.loadFrame(0, 29);
                           GameScreen3.markDirty();
                           game.resetInput();
                           break;
                        }
                     }
                  }

                  // Advanced only when no call redirected the turn.
                  currentSeat = (currentSeat + 1) % 4;
               } while (this.tilesLeft > 0 || pendingRon);

               // The wall ran out with no win.
               GameScreen3.stopMusic();
               wallExhausted = true;
               showExhaustiveDraw();
               // After an exhaustive draw the dealer keeps the deal only if it is waiting
               // (tenpai).
               if (this.seats[this.roundInfo[3]].waiting) {
                  this.dealerRenchan = true;
               } else {
                  this.dealerRenchan = false;
               }
            } catch (GameException exception) {
               // "xx" marks a win: activeSeat is the winner and screenMode tells a win on a
               // discard (0) from a win on the winner's own tile (1).
               if (exception.getMessage().indexOf("xx") >= 0) {
                  this.playSound(1);
                  // A win on the replacement draw after an open kan is scored as a self-drawn win
                  // by the caller, with currentSeat set back to the seat whose discard was
                  // claimed.
                  if (previousSeat != -1) {
                     activeSeat = currentSeat;
                     currentSeat = previousSeat;
                     GameScreen3.screenMode = 1;
                  }

                  // declared records that the winner had callState set.
                  if (this.seats[activeSeat].callState > 0) {
                     declared = true;
                     game.loadFrame(0, 29);
                  }

                  // A win on a discard puts the discard into the winner's hand so computeScore
                  // counts it.
                  if (GameScreen3.screenMode == 0) {
                     this.seats[activeSeat].addTile(discardTile);
                  }

                  // selectedPlayer tells the screen whose hand and yaku to show; yaku use is
                  // counted only for seat 0's wins.
                  GameScreen3.selectedPlayer = activeSeat;
                  this.seats[activeSeat].computeScore();
                  if (activeSeat == 0) {
                     game.countYakuUse();
                  }

                  wallExhausted = false;
                  // A dealer win keeps the deal; any other win passes it.
                  if (activeSeat == this.roundInfo[3]) {
                     this.dealerRenchan = true;
                  } else {
                     this.dealerRenchan = false;
                  }

                  // During the wait the hand count leaves out the added discard; it is restored
                  // before showWinnerResult.
                  if (GameScreen3.screenMode == 0) {
                     this.seats[activeSeat].handSize--;
                     game.openMenu(1);
                  }

                  GameScreen3.playerOpen[activeSeat] = 1;

                  do {
                     GameScreen3.markDirty();
                     awaitSync();
                     GameScreen3.setStatusIndex(0, 14);
                  } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304);

                  if (GameScreen3.screenMode == 0) {
                     this.seats[activeSeat].handSize++;
                  }

                  // Both result pages must be confirmed before settlement.
                  this.showWinnerResult();
                  // honorSeat and windSeat stay -1 unless checkYakuman recorded a discarder this
                  // hand. When the winner is currentSeat and its bestYakus[0] is 27 or 34, currentSeat
                  // is replaced by that recorded seat.
                  if (honorSeat != -1 && activeSeat == currentSeat && this.seats[activeSeat].bestYakus[0] == 27) {
                     currentSeat = honorSeat;
                  }

                  if (windSeat != -1 && activeSeat == currentSeat && this.seats[activeSeat].bestYakus[0] == 34) {
                     currentSeat = windSeat;
                  }
               } else if (exception.getMessage().indexOf("yy") >= 0) {
                  // "yy" comes from quitting in the in-hand menu: buffers are dropped and the hand
                  // loop ends, back to the title.
                  this.releaseBuffers();
                  break;
               }
            }

            // settleRound gets whether the hand ended in an exhaustive draw.
            GameScreen3.setStatusIndex(0, 4);
            game.settleRound(wallExhausted);
            game.clearPending();
            awaitSync();
            // Any seat below zero points ends the game after a confirmation screen that accepts
            // keys under mask 0x500000.
            int bankrupt = 0;

            for (int seat = 0; seat < 4; seat++) {
               if (this.seats[seat].points < 0) {
                  bankrupt++;
               }
            }

            endCheck: {
               if (bankrupt != 0) {
                  GameScreen3.animStep = 0;
                  game.loadFrame(0, 49);
                  game.loadFrame(1, 55);

                  do {
                     waitFrames(1);
                  } while ((GameScreen3.keyCode & 0x500000) == 0);

                  roundOver = true;
               } else {
                  // The dealer won and is the last seat to deal before the deal returns to
                  // roundInfo[0]; e.g. with roundInfo[0] = 1, dealer 0 gives (0 + 1) % 4 = 1. If
                  // that dealer also ranks first, the game ends, except that seat 0 as dealer may
                  // choose to go on.
                  if (this.dealerRenchan && !wallExhausted && (this.roundInfo[3] + 1) % 4 == this.roundInfo[0]) {
                     this.rankPlayers();
                     if (this.ranking[0] == this.roundInfo[3]) {
                        int finish = 1;
                        if (this.roundInfo[3] == 0) {
                           GameScreen3.setStatusIndex(0, 0);
                           game.clearPending();
                           game.loadFrame(0, 54);
                           GameScreen3.cursor = 0;

                           do {
                              awaitSync();
                              if (GameScreen3.moveCursorPrev(1)) {
                                 GameScreen3.dirtyMenu = true;
                              }
                           } while (GameScreen3.keyCode != 1048576);

                           // Cursor 0 on the choice screen keeps playing; cursor 1 ends the game.
                           if (GameScreen3.cursor == 0) {
                              finish = 0;
                           }
                        }

                        if (finish != 0) {
                           roundOver = true;
                           game.loadFrame(0, 49);
                           game.loadFrame(1, 56);
                           waitForInput(5242880);
                           break endCheck;
                        }
                     }
                  }

                  // The repeat counter rises after an exhaustive draw or a dealer win.
                  if (wallExhausted || this.dealerRenchan) {
                     this.roundInfo[2]++;
                  }

                  // When the deal passes, the hand counter rises, the repeat counter resets unless
                  // the hand was drawn, and the dealer moves to the next seat.
                  if (!this.dealerRenchan) {
                     this.roundInfo[1]++;
                     if (!wallExhausted) {
                        this.roundInfo[2] = 0;
                     }

                     // The game ends when the deal comes back to the first dealer; e.g. with
                     // roundInfo[0] = 2, dealer 1 losing the deal moves it to 2, which ends the
                     // game.
                     this.roundInfo[3] = (this.roundInfo[3] + 1) % 4;
                     if (this.roundInfo[3] == this.roundInfo[0]) {
                        roundOver = true;
                        game.loadFrame(0, 49);
                        game.loadFrame(1, 56);
                        waitForInput(5242880);
                        break endCheck;
                     }
                  }

                  // Between hands the player picks cursor 0 to continue or 1 to save and leave,
                  // using keys 131072 and 524288 and confirming with 1048576.
                  GameScreen3.setStatusIndex(0, 0);
                  game.loadFrame(0, 49);
                  game.loadFrame(1, 50);
                  GameScreen3.cursor = 0;
                  game.resetInput();

                  do {
                     awaitSync();
                     if (GameScreen3.keyCode == 131072 && GameScreen3.cursor != 0) {
                        GameScreen3.cursor = 0;
                        game.loadFrame(1, 50);
                        GameScreen3.markDirty();
                     } else if (GameScreen3.keyCode == 524288 && GameScreen3.cursor != 1) {
                        GameScreen3.cursor = 1;
                        game.loadFrame(1, 51);
                        GameScreen3.markDirty();
                     }
                  } while (GameScreen3.keyCode != 1048576);

                  GameScreen3.setStatusIndex(0, 0);
                  // The next hand is set up before the quit check, so a save made here already
                  // holds the next dealer and the new shuffle.
                  this.beginRound(false);
                  // Practice games are not saved; a normal game is saved with slot argument 1 and
                  // a challenge game with 2.
                  if (GameScreen3.cursor == 1) {
                     this.releaseBuffers();
                     if (GameScreen3.practiceMode == 0) {
                        game.saveGame(challengeMode ? 2 : 1);
                     }
                     break;
                  }
               }
            }

            if (roundOver) {
               this.rankPlayers();
               // The top seat also collects a bonus of 20000 plus 1000 for each deposit left on
               // the table.
               this.seats[this.ranking[0]].points += 20000 + this.roundInfo[4] * 1000;
               game.recordRound();
               this.playSound(2);
               // The best final score of seat 0 is kept in records[74] for challenge games and
               // records[73] otherwise.
               if (GameScreen3.practiceMode == 0) {
                  if (challengeMode) {
                     if (GameScreen3.records[74] < this.seats[0].points) {
                        GameScreen3.records[74] = this.seats[0].points;
                     }
                  } else if (GameScreen3.records[73] < this.seats[0].points) {
                     GameScreen3.records[73] = this.seats[0].points;
                  }
               }

               GameScreen3.setStatusIndex(0, 4);
               game.clearPending();
               game.loadFrame(0, 57);

               do {
                  waitFrames(1);
               } while (GameScreen3.keyCode != 4194304 && GameScreen3.keyCode != 1048576);

               // records[70] counts finished challenge games; only first place counts as a win.
               if (challengeMode && GameScreen3.practiceMode == 0) {
                  int level = this.seats[0].level;
                  GameScreen3.records[70]++;
                  this.rankPlayers();
                  if (this.ranking[0] == 0) {
                     playerWon = true;
                     // In challenge mode, records[level + 56] counts consecutive wins at this level
                     // and records[level + 42] keeps its best. A loss resets the current count.
                     GameScreen3.records[level + 56]++;
                     if (GameScreen3.records[level + 42] < GameScreen3.records[level + 56]) {
                        GameScreen3.records[level + 42] = GameScreen3.records[level + 56];
                     }

                     // records[72] is raised once, when records[42..52] all hold 3 or more.
                     if (GameScreen3.records[72] == 0) {
                        int cleared = 0;

                        // The loop stops at the first entry below 3, so cleared is 11 only if all
                        // eleven entries qualify; e.g. records[45] = 2 stops it at 3.
                        for (int entry = 0; entry <= 10 && GameScreen3.records[entry + 42] >= 3; entry++) {
                           cleared++;
                        }

                        if (cleared == 11) {
                           GameScreen3.records[72]++;
                        }
                     }
                  } else {
                     playerWon = false;
                     GameScreen3.records[level + 56] = 0;
                  }

                  GameScreen3.records[75] = 0;
                  this.releaseBuffers();
                  game.saveGame(0);
                  GameScreen3.setStatusIndex(3, 0);
                  GameScreen3.animStep = 0;
                  game.loadFrame(0, 70);

                  do {
                     waitFrames(1);
                  } while ((GameScreen3.keyCode & 0x300000) == 0);

                  GameScreen3.setStatusIndex(0, 0);
               } else if (GameScreen3.practiceMode == 0) {
                  GameScreen3.records[71]++;
                  GameScreen3.setStatusIndex(3, 0);
                  game.loadFrame(0, 58);
                  GameScreen3.cursor = 0;

                  do {
                     waitFrames(1);
                  } while ((GameScreen3.keyCode & 0x300000) == 0);

                  GameScreen3.setStatusIndex(0, 0);
                  this.releaseBuffers();
                  game.saveGame(0);
               }

               // Leaving the hand loop returns to mainLoop and the title menus.
               this.releaseBuffers();
               break;
            }
         }
      }
   }

   /**
    * Drops each seat's image reference and asks the VM to collect garbage; called before saves and
    * when a game is left.
    */
   private void releaseBuffers() {
      for (int seat = 0; seat < 4; seat++) {
         this.seats[seat].image = null;
      }

      System.gc();
   }

   /**
    * Returns -1 if key 2097152 cancels, 0 if the random entry is chosen, otherwise the selection
    * count once it reaches count. order maps grid cells to character indexes and differs in
    * challenge mode.
    */
   private static int chooseCharacters(int count) {
      int[] order = GameScreen3.characterGridA;
      if (challengeMode) {
         order = GameScreen3.characterGridB;
      }

      // Starts with nothing selected, so the count only grows through toggles made here.
      GameScreen3.selectedCharacterCount = 0;

      for (int character = 0; character < 14; character++) {
         GameScreen3.selectedCharacters[character] = 0;
      }

      GameScreen3.cursor = 0;
      GameScreen3.setStatusIndex(16, 14);
      game.loadFrame(0, 21);

      // Arrow keys move over the grid; keys 1048576 and 4194304 toggle the entry under the cursor.
      do {
         awaitSync();
         if (GameScreen3.keyCode == 2097152) {
            GameScreen3.cursor = 0;
            return -1;
         }

         if (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304) {
            // the selection grid is 4 columns by 3 rows and wraps in both directions
            if (GameScreen3.keyCode == 65536) {
               // Moving back from a row's first column wraps to its last: cursor 4 becomes 3, (3 +
               // 4) % 4 == 3, so it becomes 7; cursor 0 becomes -1, which also maps to 3.
               if ((--GameScreen3.cursor + 4) % 4 == 3) {
                  GameScreen3.cursor += 4;
               }

               GameScreen3.dirtyMenu = true;
            } else if (GameScreen3.keyCode == 262144) {
               // Moving on from the last column wraps to the first; e.g. 3 becomes 4, which is a
               // multiple of 4, so it goes back to 0.
               if (++GameScreen3.cursor % 4 == 0) {
                  GameScreen3.cursor -= 4;
               }

               game.loadFrame(0, 21);
            } else if (GameScreen3.keyCode == 131072) {
               // Moving up from the top row wraps to the bottom; e.g. 1 becomes -3, then 9.
               if ((GameScreen3.cursor -= 4) < 0) {
                  GameScreen3.cursor += 12;
               }

               GameScreen3.dirtyMenu = true;
            } else if (GameScreen3.keyCode == 524288) {
               // Moving down from the bottom row wraps to the top; e.g. 9 becomes 13, then 1.
               if ((GameScreen3.cursor += 4) > 11) {
                  GameScreen3.cursor -= 12;
               }

               GameScreen3.dirtyMenu = true;
            }
         } else {
            // The selection is saved before each toggle so confirmChoice can restore it when the
            // line-up is rejected.
            GameScreen3.saveSelection();
            // Entry 11 picks random characters. Entry 12 toggles only once records[72] is positive.
            if (order[GameScreen3.cursor] == 11) {
               awaitSync();
               return 0;
            }

            if (GameScreen3.records[72] > 0 || order[GameScreen3.cursor] != 12) {
               if (GameScreen3.selectedCharacters[order[GameScreen3.cursor]] == 1) {
                  GameScreen3.selectedCharacters[order[GameScreen3.cursor]] = 0;
                  GameScreen3.selectedCharacterCount--;
               } else {
                  GameScreen3.selectedCharacters[order[GameScreen3.cursor]] = 1;
                  GameScreen3.selectedCharacterCount++;
               }
            }

            GameScreen3.dirtyMenu = true;
         }
      } while (GameScreen3.selectedCharacterCount < count);

      awaitSync();
      return GameScreen3.selectedCharacterCount;
   }

   /**
    * Returns 0 only when key 1048576 or 4194304 confirms with cursor 0; cancelling or confirming
    * cursor 1 restores the saved selection and returns -1, so the callers run the character choice
    * again.
    */
   private static int confirmChoice() {
      GameScreen3.cursor = 0;
      game.loadFrame(0, 26);
      GameScreen3.setStatusIndex(5, 14);

      do {
         awaitSync();
         if (GameScreen3.moveCursorPrev(1)) {
            game.loadFrame(0, 26 + GameScreen3.cursor);
         }
      } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 2097152 && GameScreen3.keyCode != 4194304);

      if (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304 || GameScreen3.cursor != 0) {
         GameScreen3.restoreSelection();
         game.resetInput();
         return -1;
      }

      game.resetInput();
      return GameScreen3.cursor;
   }

   /**
    * Returns 4 after announcing a win when seat has bonus bits set and can win on tile, otherwise
    * 1. Seats with tenpai set always get 1; run prompts them separately.
    */
   private int checkChankanBlock(int seat, int tile) {
      if (this.seats[seat].tenpai) {
         return 1;
      }

      if (this.seats[seat].bonus > 0 && this.seats[seat].tryWin(tile) > 0) {
         GameScreen3.screenMode = 0;
         this.announceCall();
         return 4;
      }

      return 1;
   }

   /**
    * shouldKan result 1 means callPung, which returns 32 with no replacement draw. Any other
    * positive result means performCall kind 8 plus a tail draw, returning 16 and setting
    * previousSeat. Both make seat the current seat. A result of 1 means no call.
    */
   private int checkCallOpportunity(int seat, int tile) {
      if (this.seats[seat].tenpai) {
         return 1;
      }

      // shouldKan is asked first; its result counts only when the seat also has bonus bits set.
      int call = this.seats[seat].shouldKan(tile);
      if (this.seats[seat].bonus > 0 && call > 0) {
         if (call == 1) {
            this.collectRiichi(seat);
            GameScreen3.screenMode = 4;
            this.announceCall();
            this.seats[seat].callPung(this.seats[currentSeat].popDiscard());
            // The offset counts from the discarder; e.g. seat 1 claiming seat 2's discard stores
            // (1 - 2 + 4) % 4 = 3.
            this.seats[seat].meldTiles[this.seats[seat].meldCount] = (seat - currentSeat + 4) % 4;
            this.seats[seat].meldCount++;
            this.checkYakuman(seat, tile);
            GameScreen3.markDirty();
            awaitSync();
            currentSeat = seat;
            return 32;
         }

         this.collectRiichi(seat);
         GameScreen3.screenMode = 5;
         this.announceCall();
         this.seats[seat].performCall(this.seats[currentSeat].popDiscard(), 8);
         this.seats[seat].meldTiles[this.seats[seat].meldCount] = (seat - currentSeat + 4) % 4;
         this.seats[seat].meldCount++;
         this.checkYakuman(seat, tile);
         this.seats[seat].drawTile(this.drawTileFor(seat));
         previousSeat = currentSeat;
         currentSeat = seat;
         return 16;
      }

      return 1;
   }

   /**
    * Gives seat a chi from getChowType when its bonus bits allow; returns 64 after making seat the
    * current seat, otherwise 1. Seats with tenpai set return 1 because their chi is prompted in
    * run.
    */
   private int checkChi(int seat, int tile) {
      if (this.seats[seat].tenpai) {
         return 1;
      }

      int chowType = this.seats[seat].getChowType(tile);
      if (this.seats[seat].bonus > 0 && chowType > 0) {
         this.collectRiichi(seat);
         GameScreen3.screenMode = 3;
         this.announceCall();
         this.seats[seat].doChow(chowType, this.seats[currentSeat].popDiscard());
         this.seats[seat].meldTiles[this.seats[seat].meldCount] = chowType;
         this.seats[seat].meldCount++;
         GameScreen3.markDirty();
         awaitSync();
         currentSeat = seat;
         return 64;
      }

      return 1;
   }

   /**
    * Called right after seat claims tile from currentSeat's discard, before currentSeat moves, so
    * the recorded seat is the discarder. For tiles 32 to 34 it records honorSeat when three of
    * seat's melds hold 32 or more; for tiles 28 to 31 it records windSeat at four melds in 28 to
    * 31. Tiles below 28 change nothing.
    */
   private void checkYakuman(int seat, int tile) {
      int count = 0;
      if (tile >= 32) {
         for (int meld = 0; meld < this.seats[seat].meldCount; meld++) {
            if (this.seats[seat].hand[11 - meld * 3] >= 32) {
               count++;
            }
         }

         if (count == 3) {
            honorSeat = currentSeat;
            return;
         }
         return;
      }

      if (tile >= 28) {
         for (int meld = 0; meld < this.seats[seat].meldCount; meld++) {
            if (this.seats[seat].hand[11 - meld * 3] >= 28 && this.seats[seat].hand[11 - meld * 3] < 32) {
               count++;
            }
         }

         if (count == 4) {
            windSeat = currentSeat;
         }
         return;
      }
   }

   /**
    * Shows frames 36 and 37 for one sync each, then the given message frame, and blocks until key
    * 1048576; the callers reload their own frames afterwards.
    */
   private void askCallChoice(int message) {
      GameScreen3.setStatusIndex(0, 0);
      game.loadFrame(0, 29);
      game.loadFrame(1, 36);
      awaitSync();
      game.loadFrame(1, 37);
      awaitSync();
      game.loadFrame(1, message);
      GameScreen3.markDirty();
      waitForInput(1048576);
   }

   /**
    * Kind 0 picks track 1 during a dealer repeat and 0 otherwise, kind 1 picks 3 when seat 0 is
    * activeSeat and 2 otherwise, and any other kind picks the end-of-game track.
    */
   private void playSound(int kind) {
      int track;
      if (kind == 0) {
         if (this.dealerRenchan) {
            track = 1;
         } else {
            track = 0;
         }
      } else if (kind == 1) {
         if (activeSeat == 0) {
            track = 3;
         } else {
            track = 2;
         }
      } else if (this.seatByRank[0] == 0) {
         track = 5;
      } else {
         track = 4;
      }

      for (int repeat = 0; repeat < 5; repeat++) {
         GameScreen3.playMusic(track);
      }
   }

   /**
    * Settles the pending declarations of every seat except seat, going round from the next one.
    * Each settled declaration adds one deposit to roundInfo[4], takes 1000 points from the
    * declarer and raises penaltyCount.
    */
   private void collectRiichi(int seat) {
      for (int other = (seat + 1) % 4; other != seat; other = (other + 1) % 4) {
         if (GameScreen3.riichiPending[other] != 0) {
            GameScreen3.riichiPending[other] = 0;
            // A pending declaration of seat 0 is dropped without charge when countWaits() returns
            // 0 for it at that moment.
            if (other != 0 || this.seats[0].countWaits() != 0) {
               this.roundInfo[4]++;
               this.seats[other].points -= 1000;
               this.penaltyCount++;
               this.seats[other].declareRiichi();
               GameScreen3.snapshotScores();
               // afterKanDraws is kept only when screenMode is 2.
               if (GameScreen3.screenMode != 2) {
                  this.seats[other].afterKanDraws = 0;
               }
            }
         }
      }
   }

   /**
    * Two result pages: page 1 is frame 47 and page 2 frame 48. Confirming moves from page 1 to 2,
    * key 2097152 on page 2 goes back, and confirming page 2 ends. The status changes once animStep
    * reaches the winner's bestYakuCount on page 1, or 3 on page 2.
    */
   private void showWinnerResult() {
      GameScreen3.cursor = 0;
      GameScreen3.setStatusIndex(0, 0);
      game.loadFrame(0, 47);
      GameScreen3.animStep = 0;

      do {
         GameScreen3.markDirty();
         awaitSync();
         if (GameScreen3.cursor == 0) {
            if (GameScreen3.animStep >= this.seats[GameScreen3.selectedPlayer].bestYakuCount) {
               GameScreen3.setStatusIndex(0, 4);
            }

            if (GameScreen3.keyCode == 4194304 || GameScreen3.keyCode == 1048576) {
               GameScreen3.cursor = 1;
               GameScreen3.setStatusIndex(0, 0);
               game.loadFrame(0, 48);
               GameScreen3.animStep = 0;
            }
         } else {
            if (GameScreen3.animStep >= 3) {
               GameScreen3.setStatusIndex(5, 4);
            }

            if (GameScreen3.keyCode == 2097152) {
               GameScreen3.cursor = 0;
               GameScreen3.setStatusIndex(0, 0);
               game.loadFrame(0, 47);
               GameScreen3.animStep = 0;
            } else if (GameScreen3.keyCode == 4194304 || GameScreen3.keyCode == 1048576) {
               GameScreen3.cursor = 2;
            }
         }
      } while (GameScreen3.cursor < 2);
   }

   /**
    * Opens every hand, then shows frames 45 and 46 with the same two-page navigation as
    * showWinnerResult.
    */
   private static void showExhaustiveDraw() {
      for (int seat = 0; seat < 4; seat++) {
         GameScreen3.playerOpen[seat] = 1;
      }

      GameScreen3.cursor = 0;
      GameScreen3.setStatusIndex(0, 4);
      game.loadFrame(0, 45);
      GameScreen3.markDirty();

      do {
         awaitSync();
         if (GameScreen3.cursor == 0) {
            if (GameScreen3.keyCode == 4194304 || GameScreen3.keyCode == 1048576) {
               GameScreen3.cursor = 1;
               GameScreen3.setStatusIndex(5, 4);
               game.loadFrame(0, 46);
            }
         } else if (GameScreen3.keyCode == 2097152) {
            GameScreen3.cursor = 0;
            GameScreen3.setStatusIndex(0, 4);
            game.loadFrame(0, 45);
         } else if (GameScreen3.keyCode == 4194304 || GameScreen3.keyCode == 1048576) {
            GameScreen3.cursor = 2;
         }
      } while (GameScreen3.cursor < 2);
   }

   /**
    * Plays the call animation matching screenMode, then frame 44 until key 2097152 or 1048576 or
    * until GameScreen3.overflow turns true; overflow is left true afterwards.
    */
   private void announceCall() {
      game.vibrate();
      // Mode 0 (win on a discard) and 1 (self-drawn win) reveal the winner's hand, 3 and 4 (chi
      // and pung) show openMenu(3), and 2 and 5 skip straight to the common part.
      if (GameScreen3.screenMode != 4 && GameScreen3.screenMode != 5 && GameScreen3.screenMode != 3) {
         if (GameScreen3.screenMode == 0) {
            game.openMenu(1);
            waitFrames(8);
            GameScreen3.playerOpen[activeSeat] = 1;
         } else if (GameScreen3.screenMode == 1) {
            this.seats[activeSeat].handSize--;
            game.openMenu(2);
            waitFrames(12);
            this.seats[activeSeat].handSize++;
            GameScreen3.playerOpen[activeSeat] = 1;
         }
      } else if (GameScreen3.screenMode == 4 || GameScreen3.screenMode == 3) {
         game.openMenu(3);
         waitFrames(4);
         game.clearPendingSlot(1);
      }

      game.loadFrame(0, 29);
      game.loadFrame(2, 44);
      GameScreen3.animStep = 0;
      GameScreen3.overflow = false;
      GameScreen3.setStatusIndex(11, 0);
      GameScreen3.markDirty();

      // Only other code can set overflow while this loop waits.
      do {
         waitFrames(1);
      } while (GameScreen3.keyCode != 2097152 && GameScreen3.keyCode != 1048576 && !GameScreen3.overflow);

      GameScreen3.overflow = true;
      GameScreen3.setStatusIndex(0, 0);
      game.loadFrame(0, 29);
   }

   /**
    * In-hand menu on a two-by-two grid: settings, entry 1, sound settings and quit. Key 2097152
    * closes it; confirming quit throws "yy", which run catches to leave the game.
    */
   private void selectPlayerAction() throws GameException {
      GameScreen3.cursor = 0;

      actionMenu:
      while (true) {
         GameScreen3.setStatusIndex(16, 14);
         game.loadFrame(0, 75);

         do {
            awaitSync();
            switch (GameScreen3.keyCode) {
            case 65536:
               // Keys 65536 and 262144 add 2 mod 4, flipping bit 1 of the cursor, and keys 131072
               // and 524288 flip bit 0; e.g. 1 goes to 3 with 65536 and to 0 with 131072.
               GameScreen3.cursor = (GameScreen3.cursor + 2) % 4;
               GameScreen3.dirtyMenu = true;
               break;
            case 131072:
               GameScreen3.cursor ^= 1;
               GameScreen3.dirtyMenu = true;
               break;
            case 262144:
               GameScreen3.cursor = (GameScreen3.cursor + 2) % 4;
               GameScreen3.dirtyMenu = true;
               break;
            case 524288:
               GameScreen3.cursor ^= 1;
               GameScreen3.dirtyMenu = true;
               break;
            default:
               break;
            }
         } while (GameScreen3.keyCode != 2097152 && GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304);

         if (GameScreen3.keyCode == 2097152) {
            break;
         }

         // Each sub-screen returns to the grid with the cursor on the entry it came from.
         switch (GameScreen3.cursor) {
         case 0:
            game.loadFrame(0, 8);
            GameScreen3.setStatusIndex(16, 0);
            GameScreen3.cursor = 0;

            do {
               awaitSync();
               // Flag 2, when set, stops the automatic discard while seat 0 has callState, and a
               // clear flag 3 lets option prompts open by themselves. Cursor 2 with key 1048576
               // closes this screen.
               GameScreen3.dirtyMenu |= GameScreen3.moveCursorPrev(2);
               if (GameScreen3.cursor == 0) {
                  if (GameScreen3.keyCode == 65536) {
                     GameScreen3.setFlag(2);
                     GameScreen3.dirtyMenu = true;
                  } else if (GameScreen3.keyCode == 262144) {
                     GameScreen3.clearFlag(2);
                     GameScreen3.dirtyMenu = true;
                  }
               }

               if (GameScreen3.cursor == 1) {
                  if (GameScreen3.keyCode == 65536) {
                     GameScreen3.clearFlag(3);
                     GameScreen3.dirtyMenu = true;
                  } else if (GameScreen3.keyCode == 262144) {
                     GameScreen3.setFlag(3);
                     GameScreen3.dirtyMenu = true;
                  }
               }
            } while ((GameScreen3.keyCode != 1048576 || GameScreen3.cursor != 2) && GameScreen3.keyCode != 2097152);

            game.saveEmpty();
            GameScreen3.cursor = 0;
            continue;
         case 1:
            game.resetScreen();
            GameScreen3.cursor = 1;
            continue;
         case 2:
            selectSubMenu();
            GameScreen3.cursor = 2;
            continue;
         case 3:
            game.resetInput();
            GameScreen3.setStatusIndex(16, 14);
            GameScreen3.cursor = 0;
            // Challenge games show frame 77 and other games 76; cursor 0 confirms quitting.
            if (challengeMode) {
               game.loadFrame(0, 77);
            } else {
               game.loadFrame(0, 76);
            }

            do {
               awaitSync();
               if (GameScreen3.moveCursorPrev(1)) {
                  GameScreen3.dirtyMenu = true;
               }

               if (GameScreen3.keyCode == 2097152) {
                  GameScreen3.cursor = 3;
                  continue actionMenu;
               }
            } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304);

            // Confirming cursor 1 declines and returns to the grid on the quit entry.
            if (GameScreen3.cursor > 0) {
               GameScreen3.cursor = 3;
               continue;
            }

            throw new GameException(this, "yy");
         default:
            break;
         }
         break;
      }

      game.resetInput();
      if (GameScreen3.mask == 0) {
         GameScreen3.setStatusIndex(0, 12);
      } else {
         GameScreen3.setStatusIndex(1, 12);
      }

      this.playSound(0);
   }

   /**
    * Sound and vibration settings: cursor 1 switches sound, cursor 2 switches flag 1, and cursor 3
    * with key 1048576, or key 2097152 anywhere, closes the screen.
    */
   private static void selectSubMenu() {
      game.loadFrame(0, 9);
      GameScreen3.setStatusIndex(16, 0);
      GameScreen3.cursor = 1;

      // moveOptionCursor runs after each sync, before the row under the cursor handles the key.
      do {
         waitSteps(1);
         // Sound can be switched on only while MidiPlayer.player exists.
         GameScreen3.dirtyMenu |= GameScreen3.moveOptionCursor(3);
         if (GameScreen3.cursor == 1) {
            if (GameScreen3.keyCode == 65536) {
               MidiPlayer.setReleased(false);
               game.setVolume(60);
               GameScreen3.dirtyMenu = true;
            } else if (GameScreen3.keyCode == 262144 && MidiPlayer.player != null) {
               game.setVolume(0);
               GameScreen3.currentMusic = -1;
               MidiPlayer.setReleased(true);
               GameScreen3.dirtyMenu = true;
            }
         }

         if (GameScreen3.cursor == 2) {
            if (GameScreen3.keyCode == 65536) {
               GameScreen3.setFlag(1);
               game.vibrate();
               // Turning vibration on plays a 500 ms vibration through the MIDP Display as a
               // sample.
               Display.getDisplay(GameScreen2.midlet).vibrate(500);
               GameScreen3.dirtyMenu = true;
            } else if (GameScreen3.keyCode == 262144) {
               GameScreen3.clearFlag(1);
               GameScreen3.dirtyMenu = true;
            }
         }
      } while ((GameScreen3.keyCode != 1048576 || GameScreen3.cursor != 3) && GameScreen3.keyCode != 2097152);

      game.saveEmpty();
      game.clearPending();
   }

   /**
    * Shows a two-frame page: page 0 uses frames 17 and 18, page 1 uses 19 and 20. Four keys flip
    * between them and 2097152 leaves.
    */
   private static void selectSubMenuStep(int page) {
      GameScreen3.cursor = 0;
      GameScreen3.setStatusIndex(16, 4);
      game.loadFrame(0, 17 + page * 2);
      game.resetInput();

      do {
         awaitSync();
         // cursor ^= 1 keeps the cursor at 0 or 1, so only the two frames of this page are shown.
         if (GameScreen3.keyCode == 262144 || GameScreen3.keyCode == 65536 || GameScreen3.keyCode == 1048576 || GameScreen3.keyCode == 4194304) {
            GameScreen3.cursor ^= 1;
            game.loadFrame(0, 17 + page * 2 + GameScreen3.cursor);
         }
      } while (GameScreen3.keyCode != 2097152);
   }

   /**
    * Returns 1 when no option is set or key 2097152 cancels, otherwise the bitValues entry under
    * the cursor. Callers treat 1 as no call.
    */
   private static int waitTileSelection(int call) {
      GameScreen3.setFlagMask(call);
      if (GameScreen3.mask == 0) {
         return 1;
      }

      game.resetInput();
      GameScreen3.cursor = 0;
      GameScreen3.setStatusIndex(5, 14);
      game.loadFrame(2, 33);

      // animStep above 0 keeps redrawing the menu while the prompt waits.
      do {
         if (GameScreen3.animStep > 0) {
            GameScreen3.dirtyMenu = true;
         }

         waitFrames(1);
         GameScreen3.moveCursorPrev(GameScreen3.bitCount - 1);
         if (GameScreen3.keyCode == 2097152) {
            game.resetInput();
            return 1;
         }
      } while (GameScreen3.keyCode != 1048576 && GameScreen3.keyCode != 4194304);

      game.resetInput();
      game.clearPending();
      return GameScreen3.bitValues[GameScreen3.cursor];
   }

   /**
    * With newHand, the repeat counter resets, the hand counter rises and the dealer becomes
    * (roundInfo[0] + roundInfo[1] - 1) % 4; e.g. roundInfo[0] = 2 and roundInfo[1] = 1 make seat 2
    * the dealer. Unless the game is over, it then prepares the next hand.
    */
   private void beginRound(boolean newHand) {
      if (newHand) {
         this.roundInfo[2] = 0;
         this.roundInfo[1]++;
         this.phase = 1;
         this.roundInfo[3] = (this.roundInfo[0] + this.roundInfo[1] - 1) % 4;
      }

      // The next hand is set up only while roundOver is false; when the game has ended, nothing
      // more is reset.
      if (!roundOver) {
         this.assignSeats();

         for (int tile = 1; tile < 35; tile++) {
            this.tileCount[tile] = 0;
         }

         this.shuffleWall();
         this.doraIndicatorCount = 0;
         this.kanCount = 0;
         this.turnCount = 0;
         this.penaltyCount = 0;
         this.tileSeen = new int[35];
         this.abortable = true;
         // wallStart is set again from constants[161] in run before any draw of the hand.
         this.wallStart = 0;
         this.rankPlayers();
         currentSeat = this.roundInfo[3];
         return;
      }
   }

   /**
    * Gives each seat its offset from the current dealer; e.g. dealer 2 gives seat 2 offset 0, seat
    * 3 offset 1, seat 0 offset 2 and seat 1 offset 3.
    */
   private void assignSeats() {
      for (int seat = 0; seat < 4; seat++) {
         // Adding 16, a multiple of 4, keeps the operand of % non-negative without changing the
         // result mod 4.
         this.seats[seat].startRound((seat + 16 - (this.roundInfo[0] + this.roundInfo[1] - 1)) % 4);
      }
   }

   /**
    * Returns a new 16-entry array: roundInfo[0..7], then points at 8 + 2s and level at 9 + 2s for
    * seat s, the layout run reads back from handSnapshot.
    */
   public final int[] saveState() {
      int[] state = new int[16];
      System.arraycopy(this.roundInfo, 0, state, 0, 8);

      for (int seat = 0; seat < 4; seat++) {
         state[8 + seat * 2] = this.seats[seat].points;
         state[8 + seat * 2 + 1] = this.seats[seat].level;
      }

      return state;
   }

   /**
    * Pays out all deposits to seat: it gains roundInfo[4] * 1000 points, the count resets and the
    * amount is returned; e.g. three deposits give 3000.
    */
   public final int collectHonba(int seat) {
      int bonus = this.roundInfo[4] * 1000;
      this.seats[seat].points += bonus;
      this.roundInfo[4] = 0;
      return bonus;
   }

   /**
    * Adds amount to every seat's drawnCounts for tile except currentSeat's, and to tileSeen for
    * the hand.
    */
   public final void recordTileDiscard(int tile, int amount) {
      for (int seat = 0; seat < 4; seat++) {
         if (seat != currentSeat) {
            this.seats[seat].drawnCounts[tile] += amount;
         }
      }

      // abortable is cleared only when the running count hits exactly 4 and that tile's constants
      // entry has a bit in 0xf0.
      if ((this.tileSeen[tile] += amount) == 4 && (GameScreen3.constants[tile + 48] & 0xf0) > 0) {
         this.abortable = false;
      }
   }

   /**
    * Counts a turn and clears every seat's afterKanDraws.
    */
   public final void advanceTurn() {
      ++this.turnCount;

      for (int seat = 0; seat < 4; seat++) {
         this.seats[seat].afterKanDraws = 0;
      }
   }

   /**
    * Marks every pendingWin seat except discarder as passed; the win prompt refuses passed
    * seats.
    */
   public final void notifyDiscard(int discarder) {
      for (int seat = 0; seat < 4; seat++) {
         if (seat != discarder && this.seats[seat].pendingWin) {
            this.seats[seat].passed = true;
         }
      }
   }

   /**
    * Scores tile against the dora tiles for kanCount + 1 indicators: 4 for a match, 2 for a
    * neighbour in the same group of nine below 28, 1 for a tile two away, 0 otherwise. E.g. with
    * dora 5, tiles 4 and 6 score 2, 3 and 7 score 1, and 14 scores 0 because (14 - 1) / 9 = 1
    * differs from (5 - 1) / 9 = 0.
    */
   public final int countNeighbours(int tile) {
      int score = 0;

      for (int dora = 0; dora < this.kanCount + 1; dora++) {
         int doraTile = this.doraTiles[dora * 2];
         int value;
         if (tile == doraTile) {
            value = 4;
         } else if (tile < 28 && (tile - 1) / 9 == (doraTile - 1) / 9) {
            if (tile + 1 == doraTile || tile - 1 == doraTile) {
               value = 2;
            } else if (tile + 2 == doraTile || tile - 2 == doraTile) {
               value = 1;
            } else {
               value = 0;
            }
         } else {
            value = 0;
         }

         score += value;
      }

      return score;
   }

   /**
    * Replacement draw for currentSeat.
    */
   private int drawTile() {
      return this.drawTileFor(currentSeat);
   }

   /**
    * Replacement draw from the tail for seat, also marking that seat's afterDiscard and lowering
    * tilesLeft like a normal draw.
    */
   private int drawTileFor(int seat) {
      --this.tilesLeft;
      ++this.kanCount;
      ++this.doraIndicatorCount;
      // afterDiscard is set only here, on the seat that takes a replacement draw.
      this.seats[seat].afterDiscard = true;
      // Replacement draws come from the tail. 1 ^ offset swaps each pair, so offsets 135, 134,
      // 133, 132 read positions 134, 135, 132, 133 past wallStart. Every call also raises
      // kanCount, which sets how many dora tiles countNeighbours scores, and doraIndicatorCount.
      return this.lastDraw = this.wall[(this.wallStart + (1 ^ this.wallTailOffset--)) % 136];
   }

   /**
    * Reads the live wall at wallIndex and advances it, wrapping from 135 to 0, so draws starting
    * at wallStart go round the 136 slots.
    */
   private int takeWallTile() {
      int tile = this.wall[this.wallIndex];
      this.wallIndex = ++this.wallIndex % 136;
      --this.tilesLeft;
      return tile;
   }

   /**
    * Orders seats by points, most first; ties go to the seat nearer roundInfo[0] in turn order.
    */
   private void rankPlayers() {
      int[] keys = new int[4];

      for (int seat = 0; seat < 4; seat++) {
         // For the seat d steps after roundInfo[0], the key is -100000 - points - 4 * (3 - d) +
         // seat. E.g. with roundInfo[0] = 1 and seats 1 and 2 both at 30000, the keys are -130011
         // and -130006, so seat 1 sorts first.
         keys[seat] = -100000 - this.seats[seat].points - 4 * (3 - (seat + 4 - this.roundInfo[0]) % 4) + seat;
      }

      sortDescending(keys, 4);

      for (int rank = 0; rank < 4; rank++) {
         // As long as every seat's points are a multiple of 4, the low two bits of the key are the
         // seat: -130011 & 3 = 1 and -130006 & 3 = 2.
         this.ranking[rank] = keys[rank] & 3;
         this.seatByRank[this.ranking[rank]] = rank;
      }
   }

   /**
    * A forward Fisher–Yates pass: each slot swaps with a random slot at or after it, and the last
    * slot needs no step.
    */
   private void shuffleWall() {
      for (int index = 0; index < 135; index++) {
         // index + nextRandom(136 - index) is in index..135; e.g. at index 0 any of the 136 slots,
         // at index 134 slot 134 or 135.
         int other = index + nextRandom(136 - index);
         int tile = this.wall[index];
         this.wall[index] = this.wall[other];
         this.wall[other] = tile;
      }
   }

   /**
    * Returns a value from 0 to bound - 1 built from two generators; bound must be positive, since
    * % by 0 on a long throws ArithmeticException.
    */
   public static int nextRandom(int bound) {
      // The first generator is a linear congruential step with the multiplier and increment also
      // used by java.util.Random.
      RANDOM_SEED_A = RANDOM_SEED_A * 25214903917L + 11L;
      // The second generator shifts the state left by 24 and fills the low 24 bits from state ^
      // (state >> 31), twice per call.
      RANDOM_SEED_B = (RANDOM_SEED_B = RANDOM_SEED_B << 24 | 0xffffffL & (RANDOM_SEED_B ^ RANDOM_SEED_B >> 31)) << 24 | 0xffffffL & (RANDOM_SEED_B ^ RANDOM_SEED_B >> 31);
      // The sum is masked to its low 48 bits, making it non-negative before % bound.
      return (int) (((RANDOM_SEED_A >> 7) + RANDOM_SEED_B & 0xffffffffffffL) % bound);
   }

   /**
    * A comb sort over the first length entries that moves the larger value of each compared pair
    * to the higher index, so values end in ascending order. E.g. [5, 2, 7, 1] becomes [1, 2, 7, 5]
    * at gap 3 and [1, 2, 5, 7] at gap 1, then one more pass finds no swap.
    */
   public static void sortDescending(int[] values, int length) {
      int gap = length;
      boolean swapped;
      do {
         // The gap shrinks by 10/13 each pass and never drops below 1; e.g. for length 4 it goes
         // 3, 2, 1.
         if ((gap = gap * 10 / 13) == 0) {
            gap = 1;
         }

         // Gaps 9 and 10 are replaced by 11; the four-seat ranking never reaches them.
         if (gap == 9 || gap == 10) {
            gap = 11;
         }

         swapped = false;
         int low = 0;

         for (int high = gap; high < length; high++) {
            // The loop ends only after a pass with gap 1 makes no swap, which leaves the entries
            // ordered.
            if (values[low] > values[high]) {
               int temp = values[low];
               values[low] = values[high];
               values[high] = temp;
               swapped = true;
            }

            low++;
         }
      } while (gap > 1 || swapped);
   }
}
