/*
 * Abstract full-screen game canvas that turns key and touch input into a queue of action bit
 * indices, draws two soft-button images along the bottom edge, and drives a fixed-pace game loop.
 * keyPressed maps raw key codes to indices and appends them to a 32-slot ring buffer, and
 * subclasses drain it with pollKey. The pointerPressed method converts touches into keyPressed
 * calls, so taps and keys go through the same path. The run method calls initialize once and then
 * update each cycle. It reads the static flags in GameScreen3 to handle pause, first frame and
 * loading.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen2 extends Canvas implements Runnable
{
    private boolean firstRun = true;

    public static MIDlet midlet = null;

    private static final int KEY_NUM2 = 2;
    private static final int KEY_NUM5 = 5;
    private static final int KEY_NUM8 = 8;

    // Queued values are key bit indices: 16 left, 17 up, 18 right, 19 down, 20 fire, 21 right soft key, 22 left soft key
    private final int numpadActions[] = { 17, 16, -1, -1, 18, 19, -1, 20};
    /**
     * Indexed by keyCode minus 35, so it covers the standard MIDP codes from pound (35) through
     * KEY_NUM9 (57); for example, keyCode 50 gives index 15, which is 17 (up).
     */
    private final int charKeyActions[] = { 11, -1, -1, -1, -1, -1, -1, 10, -1, -1, -1, -1, -1, 0, 1, 17, 3, 16, 20, 18, 7, 19, 9};
    
    /**
     * Ring buffer with indices masked by 31: keyPressed advances only the tail and pollKey or
     * clearKeyQueue only the head.
     */
    private volatile int keyQueue[];
    private volatile int keyQueueHead, keyQueueTail;

    private final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Command softCommands[] = new Command[2];
    public static Image buttonImage = null;

    private int actions[] = {0, 1, 17, 3, 16, 20, 18, 7, 19, 9, 21, 22};
    /**
     * Key codes that are matched before any game-action lookup; next maps to 21 and prev maps to
     * 22.
     */
    private int prevKeyCode=-6, nextKeyCode=-7, prevKeyCodeAlt=-6, nextKeyCodeAlt=-7;

    private static int pendingFlags = 0;
    private static int heldKeys = 0;

    public GameScreen2(MIDlet midlet)
    {
        GameScreen2.midlet = midlet;
        keyQueue = new int[32];

        setFullScreenMode(true);
    }

    protected abstract void drawFrame(Graphics g);
    protected abstract void initialize();
    protected abstract void update();
    protected abstract void cleanup();

    public static int getDefaultState()
    {
        return 0;
    }

    public static final int identity(int x)
    {
        return x;
    }

    public static final int packRgb(int r, int g, int b)
    {
        return (r << 16) + (g << 8) + b;
    }


    public void paint(final Graphics g)
    {
        try {


        drawFrame(g);

        g.setFont(this.smallFont);
        // Limits drawing to the bottom 40 pixels of a 240x320 area, so the button strips cannot
        // overwrite the frame above them.
        g.setClip(0, 320-40, 240, 40);
	if(buttonImage==null){
            try{
                buttonImage = Image.createImage("/caidan.png");
            }catch(Exception e){
            }
	}
	// While paused, only the game frame is drawn and the soft buttons are left out.
	if(GameScreen3.pauseRequested)return;
        // Slot 0 is drawn at the bottom-left, using the image's left 55-pixel column, and each
        // label selects one 26-pixel row. At y 294 (320 minus 26), the button sits flush with the
        // bottom edge.
        if (softCommands[0] != null && softCommands[0].getLabel().equals("确认")) {
            g.drawRegion(buttonImage, 0, 0,55,26,0,0,294,Graphics.TOP|Graphics.LEFT);
        }else if (softCommands[0] != null && softCommands[0].getLabel().equals("菜单")) {
            g.drawRegion(buttonImage, 0, 26,55,26,0,0,294,Graphics.TOP|Graphics.LEFT);
        }else if (softCommands[0] != null && softCommands[0].getLabel().equals("继续")) {
            g.drawRegion(buttonImage, 0, 52,55,26,0,0,294,Graphics.TOP|Graphics.LEFT);
        }else if (softCommands[0] != null && softCommands[0].getLabel().equals("下一页")) {
            g.drawRegion(buttonImage, 0, 78,55,26,0,0,294,Graphics.TOP|Graphics.LEFT);
        }

        // Slot 1 is drawn from the right column of the image and anchored to x 240 by its right
        // edge.
        if (softCommands[1] != null && softCommands[1].getLabel().equals("返回")) {
            g.drawRegion(buttonImage, 55, 0,55,26,0,240,294,Graphics.TOP|Graphics.RIGHT);
        }
        if (softCommands[1] != null && softCommands[1].getLabel().equals("跳过")) {
            g.drawRegion(buttonImage, 55, 26,55,26,0,240,294,Graphics.TOP|Graphics.RIGHT);
        } else if (softCommands[1] != null && softCommands[1].getLabel().equals("取消")) {
            g.drawRegion(buttonImage, 55, 52,55,26,0,240,294,Graphics.TOP|Graphics.RIGHT);
        } else if (softCommands[1] != null && softCommands[1].getLabel().equals("选项")) {
            g.drawRegion(buttonImage, 55, 78,55,26,0,240,294,Graphics.TOP|Graphics.RIGHT);
        }

        } catch (Exception e) {
        }

    }

    protected void pointerDragged(int x, int y)
    {
    }

    protected void pointerPressed(int x, int y)
    {
        super.pointerPressed(x, y);

        // The left corner hot zone is half the image width plus 5 wide and a quarter of its height
        // plus 5 tall, and a tap there acts like the prev key.
        if((x>0)&&(x<(buttonImage.getWidth()>>1)+5)&&(y>320-(buttonImage.getHeight()>>2)-5)&&(y<320)){
            keyPressed(prevKeyCode);
        }else if((x>240-(buttonImage.getWidth()>>1)-5)&&(x<240)&&(y>320-(buttonImage.getHeight()>>2)-5)&&(y<320)){
            keyPressed(nextKeyCode);
        }else if(GameScreen3.pendingOffsets[0] == GameScreen3.pcmd[0]) {
		if(GameScreen3.menuPage==0){
			if((x > 54) && (x < 77) && (y > 285) && (y < 306))
			{
			   // Key code 2 maps to numpadActions[1], which is 16 (left); 5 maps to 18 (right) and
			   // 8 maps to 20 (fire).
			   keyPressed(KEY_NUM2);
			}
			else if((x > 162) && (x < 187) && (y > 285) && (y < 306))
			{
			   keyPressed(KEY_NUM5);
			}
			else if((x > 78) && (x < 161) && (y > 279) && (y < 309))
			{
			   keyPressed(KEY_NUM8);
			}
		}else {
			boolean bChecked=false;
			// The rows are 20 pixels high with exclusive bounds, so y 135 or y 155 selects no row;
			// a hit sets the cursor and then fires.
			if (x > 80 && x < 160 && y > 115 && y < 135) {
				GameScreen3.cursor = 0;
				bChecked=true;
			} else if (x > 80 && x < 160 && y > 135 && y < 155) {
				GameScreen3.cursor = 1;
				bChecked=true;
			} else if (x > 80 && x < 160 && y > 155 && y < 175) {
				GameScreen3.cursor = 2;
				bChecked=true;
			}
			if (bChecked) { keyPressed(KEY_NUM8) ; }
		}
        }
    }

    public static void setSoftCommands(final Command left, final Command right)
    {
        // The command passed as right goes into slot 0, which paint draws on the left.
        softCommands[0] = right;
        softCommands[1] = left;
    }

    // Held keys as bits: 1 << n for digit key n, 0x2000 left, 0x4000 right.
    public final int getHeldKeys()
    {
        return heldKeys;
    }

    private int heldKeyBit(int keyCode)
    {
        // A digit key sets the bit for its digit, so KEY_NUM3 gives 1 << 3 = 8. Soft keys return 0
        // before getGameAction is asked.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return 1 << (keyCode - KEY_NUM0);
        if (keyCode == prevKeyCode || keyCode == nextKeyCode) return 0;
        final int gameAction = getGameAction(keyCode);
        if (LEFT == gameAction) return 0x2000;
        if (RIGHT == gameAction) return 0x4000;
        return 0;
    }

    protected void keyReleased(int keyCode)
    {
        heldKeys &= ~heldKeyBit(keyCode);
    }

    public final int pollKey()
    {
        if (keyQueueHead == keyQueueTail)
            return -1;

        // Returns the bit for the stored index rather than the index itself, so 20 (fire) comes
        // back as 0x100000, and -1 means the queue is empty.
        final int keyBit = 1 << keyQueue[keyQueueHead];
        keyQueueHead = (keyQueueHead+1) & 31;
        return keyBit;
    }

    public final void clearKeyQueue()
    {
        // Drops everything queued by moving the head onto the tail.
        keyQueueHead = keyQueueTail;
    }

    public synchronized final void keyPressed(int keyCode)
    {
       int mappedKey = -1;
       // The held-key bits update even while paused, so releasing a key still clears its bit.
       heldKeys |= heldKeyBit(keyCode);

       if (!GameScreen3.pauseRequested) {
        if(keyCode 
==nextKeyCode 
||keyCode 
==nextKeyCodeAlt)mappedKey = 21;
        else if(keyCode 
==prevKeyCode 
||keyCode 
==prevKeyCodeAlt)mappedKey = 22;
        else if(keyCode > 0 && keyCode <= 8) mappedKey = numpadActions[keyCode-1];
        else if(keyCode >= 35 && keyCode <= 57) mappedKey = charKeyActions[keyCode-35];
        else
        {
            final int gameAction = getGameAction(keyCode);
            if(FIRE == gameAction) mappedKey = 20;
            else if(UP == gameAction) mappedKey = 17;
            else if(DOWN == gameAction) mappedKey = 19;
            else if(LEFT == gameAction) mappedKey = 16;
            else if(RIGHT == gameAction) mappedKey = 18;
        }
       } else {
        // While paused, only the prev key is queued.
        if(keyCode 
==prevKeyCode) mappedKey = 22;
       }

        if(mappedKey != -1)
        {
            // Masking keeps the count correct across wrap-around: with the head at 30 and the tail
            // at 2, (2-30)&31 = 4. Any key that arrives while 30 are queued is dropped.
            final int keyQueueSize = (keyQueueTail - keyQueueHead) & 31;

            if (keyQueueSize < 30) // if queue not full, add key
            {
                keyQueue[keyQueueTail] = mappedKey;
                keyQueueTail = (keyQueueTail + 1) & 31;
            }
        }
    }


    public final void run()
    {
        while (true)
        {
            try {
                // On the first cycle initialize runs instead of update, unless
                // GameScreen3.firstFrame asks for update straight away.
                if (GameScreen3.firstFrame || !firstRun) update();
                else
                {
                    initialize();
                    firstRun = false;
                }
                // The deadline is taken after update, so each cycle takes the update time plus
                // about 100 ms, and cleanup time falls inside those 100 ms.
                final long timeEnd = System.currentTimeMillis() + 100; // at most one frame every 100 ms

                if(GameScreen3.loading)
                {
                    cleanup();
                    System.gc();
                }

                while (timeEnd > System.currentTimeMillis())
                    Thread.yield();
            } catch (Exception e) {
                // A failed cycle is printed and the loop keeps going, so one exception does not
                // stop the game.
                e.printStackTrace();
            }
        }
    }
}
