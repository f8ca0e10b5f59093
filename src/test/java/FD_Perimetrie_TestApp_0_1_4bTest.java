/*
 * Starts the sketch in the test's own JVM and drives it end to end with java.awt.Robot. start()
 * launches it through main(), finds the sketch component among the open AWT frames and creates the
 * robot; the tests then click or drag at fixed window coordinates, wait for frames to be drawn,
 * and check both the sketch's fields and screen pixels. All tests share one static sketch, and
 * NAME_ASCENDING runs job1 to job8 in order, so each test starts from what the previous one left
 * behind; job5, job7 and job8 therefore end by restoring their setting.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.opengl.PGraphicsOpenGL;

/** Starts the sketch through its own main() on data/ and works it with the mouse, as a user does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FD_Perimetrie_TestApp_0_1_4bTest {
    /**
     * Set only by start(). main() builds its own window and gives back no reference, so the
     * instance has to be found in the AWT component tree.
     */
    static FD_Perimetrie_TestApp_0_1_4b sketch;
    static Robot robot;

    @BeforeClass
    public static void start() throws Exception {
        FD_Perimetrie_TestApp_0_1_4b.main(new String[0]);
        // Polls every 100 ms for at most 600 rounds, so about 60 s. It stops early once the sketch
        // is found and has drawn 5 frames, which means setup() has run and the window shows real
        // content.
        for (int i = 0; i < 600 && (sketch == null || sketch.frameCount < 5); i++) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames()) {
                // Keeps the first match, so frames opened later cannot replace it.
                sketch = sketch != null ? sketch : find(frame);
            }
        }
        robot = new Robot();
        robot.setAutoDelay(30);
        robot.setAutoWaitForIdle(true);
    }

    static FD_Perimetrie_TestApp_0_1_4b find(Component c) {
        if (c instanceof FD_Perimetrie_TestApp_0_1_4b) {
            return (FD_Perimetrie_TestApp_0_1_4b) c;
        }
        // Non-containers give an empty array, which ends the recursion at leaves. The search is
        // depth-first and returns the first match.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            FD_Perimetrie_TestApp_0_1_4b found = find(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitFrames(int n) throws InterruptedException {
        // end is fixed before the loop, so this blocks until n more frames have been drawn after
        // the call, whatever the current count is.
        for (int end = sketch.frameCount + n; sketch.frameCount < end; ) {
            Thread.sleep(10);
        }
    }

    /** Presses the mouse at x, y of the sketch, drags it to dragX and lets go. */
    static void press(int x, int y, int dragX) throws InterruptedException {
        // Sketch coordinates are offset by the component's screen position because Robot works in
        // screen coordinates. When dragX equals x the pointer returns to the same spot, so the
        // gesture is a plain click.
        Point origin = sketch.getLocationOnScreen();
        robot.mouseMove(origin.x + x, origin.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(origin.x + dragX, origin.y + y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Gives the sketch time to handle the events and redraw before the caller reads fields or
        // pixels.
        waitFrames(3);
    }

    static Color pixel(int x, int y) {
        Point origin = sketch.getLocationOnScreen();
        return robot.getPixelColor(origin.x + x, origin.y + y);
    }

    static boolean near(Color c, int r, int g, int b) {
        // Sums the absolute channel differences and allows a total below 8. For example, (203, 41,
        // 88) against (200, 40, 90) gives 3 + 1 + 2 = 6, which passes.
        return Math.abs(c.getRed() - r) + Math.abs(c.getGreen() - g) + Math.abs(c.getBlue() - b) < 8;
    }

    @Test
    public void job1StartReadsAppSettingsAndOpensWindow() throws Exception {
        assertEquals(800, sketch.width);
        assertEquals(800, sketch.height);
        assertTrue(sketch.g instanceof PGraphicsOpenGL);
        // PApplet has no public getter for the target frame rate, so reflection reads the field
        // directly.
        Field target = PApplet.class.getDeclaredField("frameRateTarget");
        target.setAccessible(true);
        assertEquals(30f, target.getFloat(sketch), 0);
        assertFalse(sketch.displayInDome);
        assertFalse(sketch.domegridDisplay);
        assertArrayEquals(new int[]{200, 40, 90, 10}, new int[]{sketch.bgR, sketch.bgG, sketch.bgB, sketch.latitudeDegree});
    }

    @Test
    public void job2TestRunsTakeTheirTypeFromTheEnding() {
        assertEquals(2, sketch.testObject.length);
        FD_Perimetrie_TestApp_0_1_4b.TestFile[] run = sketch.testObject[0].testFile;
        assertArrayEquals(new int[]{1, 2, 2}, new int[]{run[0].testType, run[1].testType, run[2].testType});
        assertArrayEquals(new int[]{0, 40, -45}, new int[]{run[0].transparency, run[0].scale, run[0].rotation});

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The constructor's console message is captured. The finally block restores System.out
        // even when the assertion throws, so later output still reaches the console.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(0, sketch.new TestFile("stimuli/cross.gif", 1, 2, 3).testType);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("[TestObject] src = stimuli/cross.gif"));
    }

    @Test
    public void job3FrameShowsDiscLabelsAndStimuli() throws Exception {
        waitFrames(2);
        // With the domegrid off, the corner shows 20, 20, 20 and not the background colour; job5
        // checks the reverse.
        assertTrue(near(pixel(3, 3), 20, 20, 20));
        assertTrue(near(pixel(400, 400), 200, 40, 90));
        assertTrue(near(pixel(400, 755), 255, 255, 255));
        boolean label = false;
        // The labels are filled with 255, so any label pixel in this strip has a red value above
        // 150.
        for (int x = 10; x < 100; x++) {
            label |= pixel(x, 16).getRed() > 150;
        }
        assertTrue(label);
    }

    @Test
    public void job4BackgroundSliders() throws Exception {
        // Each click hits one background slider. The stored value follows from where x falls along
        // the slider's width, because a slider maps x linearly from min to max.
        press(35, 37, 35);
        press(60, 57, 60);
        press(85, 77, 85);
        assertArrayEquals(new int[]{63, 127, 191}, new int[]{sketch.bgR, sketch.bgG, sketch.bgB});
        assertTrue(near(pixel(400, 400), 63, 127, 191));
    }

    @Test
    public void job5DomegridToggle() throws Exception {
        press(17, 97, 17);
        assertTrue(sketch.domegridDisplay);
        assertTrue(near(pixel(3, 3), sketch.bgR, sketch.bgG, sketch.bgB));
        press(17, 97, 17);
        assertFalse(sketch.domegridDisplay);
        assertTrue(near(pixel(3, 3), 20, 20, 20));
    }

    @Test
    public void job6TestParameters() throws Exception {
        FD_Perimetrie_TestApp_0_1_4b.TestFile[] run = sketch.testObject[sketch.currentTestRun].testFile;
        // The first call drags from 20 to 60, the second clicks at 60. Both end at the same x, so
        // both settings become 127 for every file of the current run.
        press(20, 687, 60);
        press(60, 707, 60);
        for (FD_Perimetrie_TestApp_0_1_4b.TestFile file : run) {
            assertArrayEquals(new int[]{127, 127}, new int[]{file.transparency, file.scale});
        }
        press(35, 727, 35);
        // Each rotation slider writes only its own file. run[1] and run[2] keep their earlier
        // values until their own slider is pressed, as the next assertion shows.
        assertArrayEquals(new int[]{-90, 0, 45}, new int[]{run[0].rotation, run[1].rotation, run[2].rotation});
        press(85, 747, 85);
        press(60, 767, 60);
        assertArrayEquals(new int[]{-90, 90, 0}, new int[]{run[0].rotation, run[1].rotation, run[2].rotation});
    }

    @Test
    public void job7Latitude() throws Exception {
        // The drag runs past the slider, so the value lands on its top end of 90. The centre pixel
        // then no longer shows the plain background.
        press(100, 787, 200);
        assertEquals(90, sketch.latitudeDegree);
        assertFalse(near(pixel(400, 400), sketch.bgR, sketch.bgG, sketch.bgB));
        press(10, 787, 10);
        assertEquals(0, sketch.latitudeDegree);
        assertTrue(near(pixel(400, 400), sketch.bgR, sketch.bgG, sketch.bgB));
    }

    @Test
    public void job8RunNavigationStaysInRangeAndLoadsSliders() throws Exception {
        // Pressing previous at run 0 and next at the last run (job2 found two) must leave
        // currentTestRun unchanged.
        press(700, 777, 700);
        assertEquals(0, sketch.currentTestRun);
        press(760, 777, 760);
        assertEquals(1, sketch.currentTestRun);
        FD_Perimetrie_TestApp_0_1_4b.TestFile[] run = sketch.testObject[1].testFile;
        String[] names = {"TRANSPARENCY", "SCALE", "ROTATE_LEFT", "ROTATE_MIDDLE", "ROTATE_RIGHT"};
        int[] expected = {run[0].transparency, run[0].scale, run[0].rotation, run[1].rotation, run[2].rotation};
        for (int i = 0; i < names.length; i++) {
            // After the switch, the named sliders must show run 1's values. The name is passed as
            // the message so a failure says which slider differs.
            assertEquals(names[i], expected[i], sketch.controlP5.controller(names[i]).value(), 0);
        }
        press(760, 777, 760);
        assertEquals(1, sketch.currentTestRun);
        press(700, 777, 700);
        assertEquals(0, sketch.currentTestRun);
    }
}
