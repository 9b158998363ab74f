/*
 * Runs a picture slideshow screen as a small state machine that update, paint and onKeyPressed
 * share. A bottom icon bar picks actions, the slideshow advances on a three-second timer, a zoom
 * view pans and magnifies the canvas's current image, and a pause box can overlay any of these.
 * Key handlers only change fields such as state, slideIndex, transitionType and transitioning.
 * update moves from menu to slideshow once the bar has scrolled away and starts the next slide
 * when the timer runs out. paint draws the matching view each frame, advancing any running
 * transition by one frame, and draws the icon bar last so it sits on top.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    private SlideCanvas canvas;

    // 1 = menu, 2 = slideshow, 3 = zoom, 4 = paused
    private int state               = 1;
    /**
     * State restored by the pause box's first item; it is saved each time the right soft key opens
     * the pause box.
     */
    private int previousState       = state;
    /**
     * -1 means nothing is queued; startScrollDown queues 2, and update consumes it once the bar
     * stops scrolling.
     */
    private int pendingCommand      = -1;

    /**
     * Slides are numbered from 1 and wrap within 1 to canvas.lastSlide - 1.
     */
    private int slideIndex          = 1;

    private TileSprite iconMenu;
    private int selectedIndex;
    /**
     * Gap between the five 19-pixel icons: they take 95 pixels, and the rest is split into six
     * gaps. For a width of 176 the gap is 13, icon 0 sits at x 13 and icon 4 at 4*19+5*13 = 141.
     */
    private int slotWidth           = (SlideCanvas.width - 95) / 6;
    /**
     * Top of the bar, with a 5-pixel bottom margin; a height of 208 gives 184.
     */
    private int slotY               = SlideCanvas.height - 19 - 5;

    /**
     * 0 is none, 1 slides in from the right, 2 reveals random 15-pixel blocks, 3 fades through
     * black, 4 drops in from the top, 5 opens from the centre.
     */
    private int transitionType;
    private int transitionOffset;
    private final int centerX       = (SlideCanvas.width / 2) + 1;
    private int wipeOffset;

    /**
     * Block grid for transition 2: blockOrder gives each 15-pixel block the frame (0 to 9) at
     * which it is drawn, and blockStep counts frames.
     */
    private int blockRows;
    private int blockCols;
    private byte[] blockOrder;
    private byte blockStep;

    /**
     * ARGB copy used by the fade and the zoom, released afterwards to free memory.
     */
    private int[] pixelBuffer;

    /**
     * fadeAlpha falls and rises by fadeStep per frame. fadePhase runs 0 capture old, 1 fade out, 2
     * capture new, 3 fade in, 4 finish.
     */
    private int fadeAlpha           = 255;
    private int fadeStep            = 50;
    private int fadePhase           = 0;
    /**
     * Slide that was shown before nextSlide or previousSlide changed slideIndex; it is kept only
     * while a fade is selected.
     */
    private int previousSlide       = 1;

    private boolean scrolling;
    /**
     * How far the bar is pushed below slotY; scrollDown true moves it off screen.
     */
    private int scrollOffset;
    private boolean scrollDown;

    private boolean transitioning;

    private int panX                = 0;
    private int panY                = 0;
    private int lastPanX            = panX;
    private int lastPanY            = panY;
    /**
     * Zoom in percent; the last* fields hold what was drawn, so drawZoomedImage can skip
     * redrawing.
     */
    private int zoom                = 100;
    private int lastZoom            = zoom;

    /**
     * Set for the block transition, whose frames draw only parts of the screen, so the first frame
     * starts from a white screen.
     */
    private boolean clearNeeded;

    /**
     * Time the last transition ended, so the three-second slideshow interval counts from the end
     * of each animation.
     */
    private long lastTransitionTime;

    private int pauseBoxHeight      = 62;
    private int pauseBoxWidth       = 78;
    private int pauseItemCount      = 3;
    private int pauseItemSpacing    = 20;

    private TileSprite pauseMenu    = null;
    private Image pausedImage       = null;

    private int pauseSelection;
    /**
     * Alpha levels the display supports; 2 or fewer means the fade cannot blend.
     */
    private int alphaLevels;

    /**
     * Sets the block grid size and loads three sheets: icons in 19x19 frames, pause bullets in 7x7
     * frames, and the pause label.
     */
    public GameMenu(SlideCanvas owner) {
        blockCols = SlideCanvas.width / 15;
        blockRows = SlideCanvas.height / 15;

        this.canvas = owner;
        this.iconMenu = new TileSprite(owner.loadImage("slidemenu.png"), 19, 19);

        this.pausedImage = owner.loadImage("pausedmenu.png");
        Image pauseSheet = owner.loadImage("menubullets.png");
        this.pauseMenu = new TileSprite(pauseSheet, 7, 7);

        this.alphaLevels = Display.getDisplay(owner.midlet).numAlphaLevels();
    }

    public final void update(){
        switch (state) {
            case 1:
                // The slideshow starts only once the bar has finished hiding.
                if (!scrolling && pendingCommand == 2) {
                    pendingCommand = -1;
                    state = 2;
                    break;
                }
                break;
            case 2:
                // Auto-advance 3000 ms after the last transition ended, never during one.
                if (!transitioning && (lastTransitionTime + 3000L) < System.currentTimeMillis()){
                    nextSlide();
                }
        }
    }

    public final void paint(Graphics g){
        switch (state) {
            case 1:
                // A transition started from the bar runs behind it, still in menu state.
                if (!transitioning) { paintSlide(g); } else { paintTransition(g); }
                break;
            case 2:
                // Between transitions the current slide is drawn again, over a closed pause box.
                if (transitioning) paintTransition(g); else paintSlide(g);
                break;
            case 3:
                paintZoom(g);
                break;
            case 4:
                paintPause(g);
        }
        paintIcons(g);
    }

    /**
     * Centres the box; on a 176x208 screen the box starts at (49, 73). Bullets sit 9 pixels in, 20
     * pixels apart, and frame 1 marks the selection.
     */
    public final void paintPause(Graphics g){
        log("Paused screen! Current state;" + state);
        g.setColor(0xF680C6);
        int startY = (SlideCanvas.height - pauseBoxHeight) >> 1;
        int startX = (SlideCanvas.width - pauseBoxWidth) >> 1;
        g.fillRoundRect(startX, startY, pauseBoxWidth, pauseBoxHeight, 3, 3);

        for (int i = 0;i < pauseItemCount;i++) {
            pauseMenu.setPosition(startX + 9, (startY + 8) + (pauseItemSpacing * i));
            pauseMenu.frame = i == pauseSelection ? 1 : 0;
            pauseMenu.draw(g);
        }
        // Restores a full-screen clip so the label is not cut by a clip left from earlier drawing.
        g.setClip(0, 0, SlideCanvas.width, SlideCanvas.height);
        g.drawImage(pausedImage, startX + 20, startY + 8, 0);
    }

    public final void paintZoom(Graphics g){
        log("Zoomed screen! Current state;" + state);
        drawZoomedImage(g);
    }

    /**
     * Slides smaller than the screen show white around them.
     */
    public final void paintSlide(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, SlideCanvas.width, SlideCanvas.height);
        g.drawImage(canvas.getSlide(slideIndex), 0, 0, 0);
    }

    /**
     * Each call draws one frame of the current transition. The last frame clears transitioning and
     * stamps lastTransitionTime.
     */
    public final void paintTransition(Graphics g){
        log("Slide animation screen! Current state;" + state);

        if (clearNeeded) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, SlideCanvas.width, SlideCanvas.height);
            clearNeeded = false;
        }

        switch (transitionType) {
            case 1:
                // On a width of 176 the offset runs 10, 20 up to 170, then 180 clamps to 176, so
                // the slide arrives in 18 frames.
                transitionOffset += 10;

                // Clamping to width leaves the final frame drawn at offset zero.
                if (transitionOffset > SlideCanvas.width){
                    transitioning = false;
                    lastTransitionTime = System.currentTimeMillis();
                    transitionOffset = SlideCanvas.width;
                }

                g.drawImage(canvas.getSlide(slideIndex), SlideCanvas.width - transitionOffset, 0, 0);
                break;
            case 2:
                Image slide = canvas.getSlide(slideIndex);
                // blockStep is incremented before drawing, so steps 1 to 9 draw blocks. Blocks
                // assigned 0 first appear in the full draw at step 10.
                blockStep++;
                if (blockStep >= 10) {
                    transitioning = false;
                    lastTransitionTime = System.currentTimeMillis();
                    g.drawImage(slide, 0, 0, 0);
                    return;
                }
                // The random order is built once and kept, so every later block transition repeats
                // the same pattern.
                if (blockOrder == null) {
                    blockCols = SlideCanvas.width / 15;
                    blockRows = SlideCanvas.height / 15;
                    blockOrder = new byte[blockCols * blockRows];
                    Random rnd = new Random(System.currentTimeMillis());

                    for (int i = blockOrder.length - 1; i >= 0; i--) {
                        blockOrder[i] = ((byte)(Math.abs(rnd.nextInt()) % 10));
                    }
                }
                for (int i = blockOrder.length - 1; i >= 0; i--) {
                    if (blockOrder[i] == blockStep) {
                        // Block i maps to column i % blockCols and row i / blockCols. With 11
                        // columns, i = 25 clips to (45, 30).
                        g.setClip((i % blockCols) * 15, (i / blockCols) * 15, 15, 15);

                        g.drawImage(slide, 0, 0, 0);
                    }
                }
                break;
            case 3:
                switch (fadePhase) {
                    case 0:
                        Image image;
                        // A fade previewed from menu icon 4 leaves the slide unchanged, so it
                        // fades out the current slide; otherwise it fades out the slide saved in
                        // previousSlide.
                        if ((state != 1) || (selectedIndex != 4)) {
                            image = canvas.getSlide(previousSlide);
                        } else {
                            image = canvas.getSlide(slideIndex);
                        }

                        // The buffer is sized from this image and reused for the incoming slide in
                        // phase 2.
                        pixelBuffer = new int[image.getWidth() * image.getHeight()];
                        image.getRGB(pixelBuffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                        fadePhase = 1;
                        // falls through: the first fade-out step runs in the same frame
                    case 1:
                        // With a step of 50 the alpha goes 205, 155, 105, 55, 5, -45, so fading
                        // out takes six frames. Fading in from -45 reaches 255 in six more.
                        this.fadeAlpha -= fadeStep;
                        if (fadeAlpha <= 0) {
                            fadePhase = 2;
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, SlideCanvas.width, SlideCanvas.height);
                        image = canvas.currentImage;
                        int width = image.getWidth(), height = image.getHeight();
                        // The buffer is given the current alpha and drawn with alpha processing
                        // over a black screen.
                        AlphaMask.applyAlpha(pixelBuffer, fadeAlpha);
                        g.drawRGB(pixelBuffer, 0, width, 0, 0, width, height, true);
                        break;
                    case 2:
                        // No break follows, so the first fade-in step runs in the same frame as
                        // the capture.
                        image = canvas.getSlide(slideIndex);
                        image.getRGB(pixelBuffer, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                        fadePhase = 3;
                    case 3:
                        this.fadeAlpha += fadeStep;
                        if (fadeAlpha >= 255) {
                            fadePhase = 4;
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, SlideCanvas.width, SlideCanvas.height);
                        image = canvas.currentImage;
                        width = image.getWidth();
                        height = image.getHeight();
                        AlphaMask.applyAlpha(pixelBuffer, fadeAlpha);
                        g.drawRGB(pixelBuffer, 0, width, 0, 0, width, height, true);
                        break;
                    default:
                        // Phase 4 frees the buffer and puts the fade fields back to their starting
                        // values for the next fade.
                        pixelBuffer = null;
                        transitioning = false;
                        lastTransitionTime = System.currentTimeMillis();
                        fadePhase = 0;
                        fadeAlpha = 255;
                        System.gc();
                }
                break;
            case 4: {
                transitionOffset += 10;

                if (transitionOffset > SlideCanvas.height){
                    transitioning = false;
                    lastTransitionTime = System.currentTimeMillis();
                    transitionOffset = SlideCanvas.height;
                }

                // The slide's top edge starts one screen height above and moves down 10 pixels a
                // frame until it lands at y 0.
                g.drawImage(canvas.getSlide(slideIndex), 0, transitionOffset - SlideCanvas.height, 0);
                break;
            }
            case 5:
                g.drawImage(canvas.getSlide(slideIndex), 0, 0, 0);
                g.setColor(0);

                // With centerX 89 the wipe takes 18 frames, clamping at 89.
                wipeOffset += 5;

                if (wipeOffset > centerX){
                    transitioning = false;
                    lastTransitionTime = System.currentTimeMillis();
                    wipeOffset = centerX;
                }

                // Two black bars, left of centerX - wipeOffset and right of centerX + wipeOffset,
                // shrink outward, so the slide opens from the middle.
                g.fillRect(0, 0, centerX - wipeOffset, SlideCanvas.height);
                g.fillRect(centerX + wipeOffset, 0, centerX, SlideCanvas.height);
                break;
            default:
                // Type 0 draws the slide once and ends at once.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, SlideCanvas.width, SlideCanvas.height);
                g.drawImage(canvas.getSlide(slideIndex), 0, 0, 0);
                transitioning = false;
                lastTransitionTime = System.currentTimeMillis();
        }
    }

    /**
     * Recomputes the layout each frame and advances any bar scroll by one pixel per frame.
     */
    public final void paintIcons(Graphics g){
        slotWidth = (SlideCanvas.width - 95) / 6;
        slotY = SlideCanvas.height - 19 - 5;

        if (scrolling) {
            if (scrollDown) {
                scrollOffset += 1;

                // With slotY 184 and height 208, hiding stops at offset 25.
                if (scrollOffset + slotY > SlideCanvas.height) {
                    scrolling = false;
                }
            } else {
                scrollOffset -= 1;
                if (scrollOffset < 0) {
                    scrolling = false;
                }
            }
        }

        for (int i = 0;i < 5;i++) {
            int currentX = (i+1) * slotWidth + (i * 19);
            int currentY = slotY + scrollOffset;

            iconMenu.setPosition(currentX, currentY);

            // The selected icon uses the first row of five frames and the others the second row,
            // so an unselected icon 2 shows frame 7.
            int lane = i == selectedIndex ? 0 : 1;
            iconMenu.frame = (lane * 5) + i;
            iconMenu.draw(g);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Once the pause box opens, state is 4, so the same key press then reaches handlePauseKey
        // below.
        if (state != 4 && AppProperties.isRightSoftKey(keyCode)) {
            previousState = state;
            state = 4;
            // The zoom draws only on a change, so it is drawn again once the pause box closes.
            lastZoom = 0;
        }
        switch (state) {
            case 1:
                handleMenuKey(keyCode);
                break;
            case 2:
                handleSlideKey(keyCode);
                break;
            case 3:
                handleZoomKey(keyCode);
                break;
            case 4:
                handlePauseKey(keyCode);
        }
        // The menu key stops the slideshow in every state, after the key's normal handling.
        if (canvas.isMenuKey(keyCode)) {
            canvas.stopSlideshow();
        }
    }

    /**
     * Up and down wrap over the three items. Fire resumes previousState, returns to menu state and
     * shows the canvas menu, or stops the slideshow.
     */
    private final void handlePauseKey(int k){
        if (canvas.isDown(k)) {
            pauseSelection++;
            if (pauseSelection >= pauseItemCount) {
                pauseSelection = 0;
            }
        } else if (canvas.isUp(k)) {
            pauseSelection--;
            if (pauseSelection < 0) {
                pauseSelection = pauseItemCount - 1;
            }
        } else if (canvas.isFire(k)) {
            switch (pauseSelection) {
                case 0:
                    state = previousState;
                    break;
                case 1:
                    state = 1;
                    canvas.showMenu();
                    break;
                case 2:
                    canvas.stopSlideshow();
            }
        }
    }

    /**
     * Pans in steps of 30 source pixels without limits; drawZoomedImage clamps them. Fire steps
     * the zoom 140, 160, 180, 200; the next press passes 200, resets to 120 and returns to the
     * menu.
     */
    public final void handleZoomKey(int key){
        if (canvas.isRight(key)){
            this.panX += 30;
        } else if (canvas.isLeft(key)){
            this.panX -= 30;
        } else if (canvas.isUp(key)){
            this.panY -= 30;
        } else if (canvas.isDown(key)) {
            this.panY += 30;
        } else if (canvas.isFire(key)) {
            this.zoom += 20;
            if (this.zoom > 200){
                zoom = 120;
                state = 1;
            }
        }
    }

    /**
     * Left and right wrap over the five icons. Fire acts on the selection: 0 hides the bar and
     * starts the slideshow, 1 and 2 step slides, 3 opens the zoom at 120%, 4 cycles and previews
     * the transition.
     */
    public final void handleMenuKey(int k) {
        if (canvas.isRight(k)) {
            selectedIndex += 1;

            if (selectedIndex >= 5) {
                selectedIndex = 0;
            }
        } else if (canvas.isLeft(k)) {
            selectedIndex -= 1;
            if (selectedIndex < 0) {
                selectedIndex = 4;
            }
        }
        if (canvas.isFire(k)) {
            System.out.println("Fire key! index:" + selectedIndex);
            switch (selectedIndex) {
                case 0:
                    startScrollDown();
                    break;
                case 1:
                    nextSlide();
                    break;
                case 2:
                    previousSlide();
                    break;
                case 3:
                    state = 3;
                    panX = 0;
                    panY = 0;
                    zoom = 120;
                    break;
                case 4:
                    // With two alpha levels, 2 steps past 3 to 4. From 5 the type reaches 6 and
                    // wraps to 0, which plays nothing.
                    transitionType += 1;

                    // the fade transition needs alpha blending support
                    if (transitionType == 3  &&  alphaLevels <= 2) {
                        transitionType += 1;
                    }

                    if (transitionType >= 6) {
                        transitionType = 0;
                    }
                    if (transitionType != 0) {
                        // Plays the new transition on the current slide without changing
                        // slideIndex.
                        transitioning = true;
                        resetTransition();
                    }
                    if (transitionType == 2) {
                        clearNeeded = true;
                    }
            }
        }
    }

    public final void handleSlideKey(int k) {
        if (canvas.isFire(k)) {
            startScrollUp();
        }
    }

    private final void startScrollDown() {
        scrolling = true;
        scrollDown = true;

        // Restarts the timer so the first auto-advance comes three seconds after the bar starts
        // hiding.
        lastTransitionTime = System.currentTimeMillis();
        pendingCommand = 2;
    }

    private final void startScrollUp() {
        // Leaving the slideshow drops any running transition, a fade's progress with it, before
        // the bar scrolls back in.
        transitioning = false;
        pixelBuffer = null;
        fadePhase = 0;
        fadeAlpha = 255;
        scrolling = true;
        scrollDown = false;
        state = 1;
    }

    /**
     * Wraps from lastSlide - 1 to 1. It sets transitioning even for type 0, whose default branch
     * draws once and ends.
     */
    public final void nextSlide() {
        if (transitionType == 3) {
            previousSlide = slideIndex;
        }

        slideIndex += 1;

        if (slideIndex >= canvas.lastSlide) {
            slideIndex = 1;
        }

        transitioning = true;
        resetTransition();
    }

    /**
     * Wraps below 1 to lastSlide - 1; with type 0 the slide is drawn directly by paintSlide.
     */
    private final void previousSlide() {
        if (transitionType == 3) {
            previousSlide = slideIndex;
        }

        slideIndex -= 1;

        if (slideIndex < 1) {
            slideIndex = canvas.lastSlide - 1;
        }

        if (transitionType != 0) {
            transitioning = true;

            resetTransition();
        }
    }

    /**
     * Resets only the movement counters; the fade resets itself when it finishes, and blockOrder
     * is kept.
     */
    private final void resetTransition() {
        transitionOffset = 0;
        wipeOffset = 0;
        blockStep = 0;
    }

    /**
     * Redraws only when pan or zoom changed. It takes a region of 100/zoom of the image at (panX,
     * panY) and stretches it to the full image size. For a width of 176 at 120%, 17600/120 = 146,
     * and 176 % 120 is not 0, so the region is 147 wide and panX is kept in 0 to 29.
     */
    private final void drawZoomedImage(Graphics g){
        boolean changed = (this.panX != this.lastPanX) || (this.panY != this.lastPanY) || (this.zoom != this.lastZoom);

        if (!changed){
            return;
        }
        this.lastPanX = this.panX;
        this.lastPanY = this.panY;
        this.lastZoom = this.zoom;

        Image image = canvas.currentImage;

        int width = image.getWidth();
        int height = image.getHeight();

        int scaledImageWidth = 100 * width / zoom;

        if (width % zoom != 0) {
            scaledImageWidth++;
        }

        int scaledImageHeight = 100 * height / zoom;

        if (height % zoom != 0) {
            scaledImageHeight++;
        }

        if (panX < 0) {
            panX = 0;
        }

        if (panY < 0) {
            panY = 0;
        }

        if (panX >= width - scaledImageWidth) {
            panX = width - scaledImageWidth;
        }

        if (panY >= height - scaledImageHeight){
            panY = height - scaledImageHeight;
        }

        System.gc();

        long free = Runtime.getRuntime().freeMemory();

        // skip the frame when the full-screen buffer would not fit in memory
        if (free < (width * height * 4) + 100*1024) {
            return;
        }

        pixelBuffer = new int[width * height];

        int[] ib = new int[scaledImageWidth * scaledImageHeight];
        // The region is copied with its own width as scanline, so ib holds it densely.
        image.getRGB(ib, 0, scaledImageWidth, panX, panY, scaledImageWidth, scaledImageHeight);
        resample(pixelBuffer, ib, scaledImageWidth, scaledImageHeight, width, height);
        g.drawRGB(pixelBuffer, 0, width, 0, 0, width, height, false);
        pixelBuffer = null;
        System.gc();
    }

    // nearest-neighbour scaling of source into target
    private final void resample(int[] target, int[] source, int sourceW, int sourceH, int targetW, int targetH){
        for (int y = 0; y < targetH; y++) {
            // Integer mapping; with sourceW 147 and targetW 176, x 175 reads source column 146.
            int sourceY = y * sourceH / targetH;

            for (int x = 0; x < targetW; x++) {
                int sourceX = x * sourceW / targetW;

                target[(y * targetW) + x] = source[(sourceY * sourceW) + sourceX];
            }
        }
    }

    public final void log(String message) {
        System.out.println(message);
    }
}
