/*
 * A Processing sketch that reads appSettings.xml for display options and the path of a second XML
 * file, then builds one test run per child of that file, each holding three stimuli (SVG shapes or
 * raster images). Each frame, draw paints a background disc or a tinted grid, then the current
 * run's three stimuli at a distance from the centre derived from the latitude setting. ControlP5
 * widgets send events to controlEvent, which edits the shared fields and the current run's
 * stimuli. PREV and NEXT move currentTestRun, and setControllerValue copies that run's stored
 * values back into the sliders. setup must fill testObject before creating the sliders, because
 * their start values are read from testObject[0].
 */
import controlP5.ControlEvent;
import controlP5.ControlP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PShape;
import processing.xml.XMLElement;

public class FD_Perimetrie_TestApp_0_1_4b extends PApplet {

    ControlP5 controlP5;

    PImage domegrid;
    PFont font;

    boolean displayInDome;
    boolean domegridDisplay;

    /**
     * White by default; setup overwrites these with the r, g and b attributes of the third
     * settings child.
     */
    int bgR = 255, bgG = 255, bgB = 255;

    /**
     * Kept between 0 and 90 by its slider; 90 puts the stimuli at the centre.
     */
    int latitudeDegree = 10;

    TestObject[] testObject;
    /**
     * Index into testObject; PREV and NEXT keep it between 0 and testObject.length - 1.
     */
    int currentTestRun = 0;

    public void setup() {
        XMLElement xml = new XMLElement(this, "appSettings.xml");

        XMLElement[] settingsAppParams = xml.getChildren();
        // The settings children are read by position: 0 dome display flag, 1 grid flag, 2 colour,
        // 3 latitude, 4 test-file path. Fewer than five children throws
        // ArrayIndexOutOfBoundsException, and any flag text other than exactly "true" counts as
        // false.
        if (settingsAppParams[0].getContent().equals("true")) {
            displayInDome = true;
        } else {
            displayInDome = false;
        }
        if (settingsAppParams[1].getContent().equals("true")) {
            domegridDisplay = true;
        } else {
            domegridDisplay = false;
        }
        bgR = settingsAppParams[2].getIntAttribute("r");
        bgG = settingsAppParams[2].getIntAttribute("g");
        bgB = settingsAppParams[2].getIntAttribute("b");

        latitudeDegree = parseInt(settingsAppParams[3].getContent());

        String settingsTestPath = settingsAppParams[4].getContent();

        // The window size depends on displayInDome, so it is set only after the settings are read;
        // the widget positions below use the resulting width and height.
        if (displayInDome) {
            size(1920, 1920, "processing.opengl.PGraphicsOpenGL");
        } else {
            size(800, 800, "processing.opengl.PGraphicsOpenGL");
        }
        frameRate(30);
        smooth();

        font = loadFont("font/Unibody8-Regular.vlw");


        //SETTINGS BOX
        XMLElement settingsTest = new XMLElement(this, settingsTestPath);
        XMLElement[] settingsTestChilds = settingsTest.getChildren();
        testObject = new TestObject[settingsTestChilds.length];

        // Each test child must have at least three children, read in order as left, middle and
        // right.
        for (int i = 0; i < settingsTestChilds.length; i++) {
            XMLElement testLeft = settingsTestChilds[i].getChild(0);
            XMLElement testMiddle = settingsTestChilds[i].getChild(1);
            XMLElement testRight = settingsTestChilds[i].getChild(2);

            String[] src = {
                    testLeft.getStringAttribute("src"),
                    testMiddle.getStringAttribute("src"),
                    testRight.getStringAttribute("src")
            };

            int[] transparency = {
                    testLeft.getIntAttribute("transparency"),
                    testMiddle.getIntAttribute("transparency"),
                    testRight.getIntAttribute("transparency")
            };

            int[] scale = {
                    testLeft.getIntAttribute("scale"),
                    testMiddle.getIntAttribute("scale"),
                    testRight.getIntAttribute("scale")
            };

            int[] rotation = {
                    testLeft.getIntAttribute("rotation"),
                    testMiddle.getIntAttribute("rotation"),
                    testRight.getIntAttribute("rotation")
            };

            testObject[i] = new TestObject(src, transparency, scale, rotation);
        }

        //SETTINGS CP5
        controlP5 = new ControlP5(this);
        // The ids given here are the case labels in controlEvent, so a changed id must be changed
        // in both places.
        controlP5.addSlider("BG R", 0, 255, bgR, 10, 30, 100, 14).setId(10);
        controlP5.addSlider("BG G", 0, 255, bgG, 10, 50, 100, 14).setId(11);
        controlP5.addSlider("BG B", 0, 255, bgB, 10, 70, 100, 14).setId(12);

        controlP5.addToggle("DOMEGRID", domegridDisplay, 10, 90, 14, 14).setId(20);

        // The sliders start from the first run's values; an empty test file leaves testObject[0]
        // missing and this line throws.
        controlP5.addSlider("TRANSPARENCY", 0, 255, testObject[0].testFile[0].transparency, 10, height - 120, 100, 14).setId(30);
        controlP5.addSlider("SCALE", 0, 255, testObject[0].testFile[0].scale, 10, height - 100, 100, 14).setId(31);
        controlP5.addSlider("ROTATE_LEFT", -180, 180, testObject[0].testFile[0].rotation, 10, height - 80, 100, 14).setId(320);
        controlP5.addSlider("ROTATE_MIDDLE", -180, 180, testObject[0].testFile[1].rotation, 10, height - 60, 100, 14).setId(321);
        controlP5.addSlider("ROTATE_RIGHT", -180, 180, testObject[0].testFile[2].rotation, 10, height - 40, 100, 14).setId(322);

        controlP5.addSlider("LATITUDE_DEGREE", 0, 90, latitudeDegree, 10, height - 20, 100, 14).setId(33);
        controlP5.addButton("PREV", 0, width - 120, height - 30, 50, 14).setId(40);
        controlP5.addButton("NEXT", 0, width - 60, height - 30, 50, 14).setId(41);

        //LOAD DOMEGRID
        domegrid = loadImage("domegrid/domegrid.png");
    }

    public void draw() {
        // Clears to dark grey, which stays visible outside the background disc.
        background(20);

        if (domegridDisplay) {
            // The tint multiplies the grid image by the chosen background colour.
            tint(bgR, bgG, bgB);
            image(domegrid, 0, 0, width, height);
            noTint();
        } else {
            fill(bgR, bgG, bgB);
            // A circle filling the window, centred, stands in for the dome area.
            ellipse(width / 2, height / 2, width, height);
        }

        fill(255);
        textFont(font);
        text("BACKGROUND COLOR:", 10, 20);
        text("TEST PARAMETER:", 10, height - 130);
        text("FrameRate: " + (int) frameRate + "\nFrameCount: " + frameCount, width - 120, 20);
        text("TEST-RUN NO: " + currentTestRun, width - 120, height - 40);

        // Only the current run is drawn; the other runs keep their values until selected.
        testObject[currentTestRun].display(latitudeDegree);
    }

    public void controlEvent(ControlEvent theEvent) {
        // Slider values arrive as floats and are truncated to int.
        switch (theEvent.controller().id()) {
            case (10):
                bgR = (int) theEvent.controller().value();
                break;
            case (11):
                bgG = (int) theEvent.controller().value();
                break;
            case (12):
                bgB = (int) theEvent.controller().value();
                break;
            case (20):
                if ((int) theEvent.controller().value() == 0) {
                    domegridDisplay = false;
                } else {
                    domegridDisplay = true;
                }
                break;

            // Transparency and scale are applied to all three stimuli of the current run, while
            // rotation is set per stimulus below.
            case (30):
                testObject[currentTestRun].testFile[0].transparency = (int) theEvent.controller().value();
                testObject[currentTestRun].testFile[1].transparency = (int) theEvent.controller().value();
                testObject[currentTestRun].testFile[2].transparency = (int) theEvent.controller().value();
                break;

            case (31):
                testObject[currentTestRun].testFile[0].scale = (int) theEvent.controller().value();
                testObject[currentTestRun].testFile[1].scale = (int) theEvent.controller().value();
                testObject[currentTestRun].testFile[2].scale = (int) theEvent.controller().value();
                break;

            case (320):
                testObject[currentTestRun].testFile[0].rotation = (int) theEvent.controller().value();
                break;
            case (321):
                testObject[currentTestRun].testFile[1].rotation = (int) theEvent.controller().value();
                break;
            case (322):
                testObject[currentTestRun].testFile[2].rotation = (int) theEvent.controller().value();
                break;

            case (33):
                latitudeDegree = (int) theEvent.controller().value();
                break;

            // PREV stops at 0; the slider values are refreshed only when the index actually
            // changes.
            case (40):
                if (currentTestRun > 0) {
                    currentTestRun--;
                    setControllerValue();
                    println(currentTestRun);
                } else {
                    println(currentTestRun);
                }
                break;

            case (41):
                // NEXT stops at the last run.
                if (currentTestRun < testObject.length - 1) {
                    currentTestRun++;
                    setControllerValue();
                    println(currentTestRun);
                } else {
                    println(currentTestRun);
                }
                break;


        }
    }

    /**
     * One test run: three TestFile entries, index 0 left, 1 middle, 2 right, in the XML child
     * order.
     */
    class TestObject {
        TestFile[] testFile = new TestFile[3];

        TestObject(String src[], int transparency[], int scale[], int rotation[]) {
            testFile[0] = new TestFile(src[0], transparency[0], scale[0], rotation[0]);
            testFile[1] = new TestFile(src[1], transparency[1], scale[1], rotation[1]);
            testFile[2] = new TestFile(src[2], transparency[2], scale[2], rotation[2]);

        }

        public void display(int LatitudeDegree) {
            int testObjectDistanceFromCenter = 0;
            // 90 degrees latitude lies at the centre, 0 degrees at the rim
            testObjectDistanceFromCenter = (int) map(LatitudeDegree, 90, 0, 0, width / 2);
            testFile[0].display(testObjectDistanceFromCenter, -HALF_PI);
            testFile[1].display(testObjectDistanceFromCenter, 0);
            testFile[2].display(testObjectDistanceFromCenter, HALF_PI);
        }
    }

    class TestFile {
        /**
         * 1 means SVG and 2 means raster image; any other extension leaves the default 0, and
         * display then takes the default branch on every frame.
         */
        int testType;
        PShape shape;
        PImage image;

        int transparency;
        int scale;
        int rotation;

        TestFile(String src, int transparency, int scale, int rotation) {

            // The extension is the text after the last dot, so "a.b.svg" gives "svg". The
            // comparisons are case-sensitive, so "PNG" matches neither branch.
            String[] splitSrc = split(src, ".");

            if (splitSrc[splitSrc.length - 1].equals("svg")) {
                shape = loadShape(src);
                testType = 1;
            } else if (splitSrc[splitSrc.length - 1].equals("png") || splitSrc[splitSrc.length - 1].equals("jpg") || splitSrc[splitSrc.length - 1].equals("tif")) {
                image = loadImage(src);
                testType = 2;
            }
            this.transparency = transparency;
            this.scale = scale;
            this.rotation = rotation;
            println("[TestObject] src = " + src + "\t" + ", transparency = " + transparency + "\t" + ", scale = " + scale + "\t" + ", rotation = " + rotation + "\t" + ", testType = " + testType + " [" + splitSrc[splitSrc.length - 1] + "]");
        }

        public void display(int distanceFromCenter, float angle) {
            // The position around the centre follows this file's own rotation: with distance 200,
            // rotation 0 puts it 200 pixels below centre and rotation 90 puts it 200 pixels right.
            float polarMoveX = distanceFromCenter * sin(radians(rotation));
            float polarMoveY = distanceFromCenter * cos(radians(rotation));

            pushMatrix();
            translate(polarMoveX + width / 2, polarMoveY + height / 2);
            // The stimulus is turned by minus the rotation used for its position.
            rotate(radians(-rotation));
            // Shifts by half the size so the stimulus is centred on the computed point; with
            // integer division a scale of 51 shifts by 25.
            translate(-(scale / 2), -(scale / 2));
            switch (testType) {
                case (1):
                    // The SVG is covered by a disc in the background colour, 5 pixels wider, with
                    // alpha set to transparency: 255 hides the shape and 0 leaves it fully
                    // visible.
                    shape(shape, 0, 0, scale, scale);
                    fill(bgR, bgG, bgB, transparency);
                    ellipse(scale / 2, scale / 2, scale + 5, scale + 5);
                    break;
                case (2):
                    // For images, transparency is the tint alpha, so 0 makes the image invisible
                    // and 255 fully opaque.
                    tint(255, transparency);
                    image(image, 0, 0, scale, scale);
                    noTint();
                    break;
                default:
                    println("Something went wrong :(");
                    break;
            }
            // Restores the matrix so the next stimulus and the text start from the untransformed
            // origin.
            popMatrix();
        }
    }

    /**
     * TRANSPARENCY and SCALE show the left stimulus's values; each rotation slider shows its own
     * stimulus.
     */
    public void setControllerValue() {
        controlP5.controller("TRANSPARENCY").setValue(testObject[currentTestRun].testFile[0].transparency);
        controlP5.controller("SCALE").setValue(testObject[currentTestRun].testFile[0].scale);
        controlP5.controller("ROTATE_LEFT").setValue(testObject[currentTestRun].testFile[0].rotation);
        controlP5.controller("ROTATE_MIDDLE").setValue(testObject[currentTestRun].testFile[1].rotation);
        controlP5.controller("ROTATE_RIGHT").setValue(testObject[currentTestRun].testFile[2].rotation);

    }

    static public void main(String args[]) {
        // Starts the sketch by class name with a white window colour.
        PApplet.main(new String[]{"--bgcolor=#FFFFFF", "FD_Perimetrie_TestApp_0_1_4b"});
    }
}
