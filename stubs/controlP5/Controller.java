// Part of the controlP5 stand-in (see ControlP5.java): one slider, toggle or button.
package controlP5;

import processing.core.PApplet;

public class Controller {
    static final int SLIDER = 0, TOGGLE = 1, BUTTON = 2;

    int kind;
    String name;
    float min, max, value;
    int x, y, w, h;
    int id;

    Controller(int kind, String name, float min, float max, float value, int x, int y, int w, int h) {
        this.kind = kind;
        this.name = name;
        this.min = min;
        this.max = max;
        this.value = value;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public Controller setId(int id) {
        this.id = id;
        return this;
    }

    public int id() {
        return id;
    }

    public float value() {
        return value;
    }

    /**
     * In this stub, setValue only stores the number and never calls the sketch's controlEvent. In
     * controlP5, setting a controller's value broadcasts a ControlEvent to the sketch.
     */
    public void setValue(float value) {
        this.value = value;
    }

    void draw(PApplet p) {
        p.noStroke();
        p.fill(0, 45, 90);
        p.rect(x, y, w, h);
        p.fill(0, 116, 217);
        if (kind == SLIDER) {
            p.rect(x, y, w * (value - min) / (max - min), h);
        } else if (kind == TOGGLE && value != 0) {
            p.rect(x + 2, y + 2, w - 4, h - 4);
        }
        p.fill(255);
        if (kind == BUTTON) {
            p.text(name, x + 4, y + h - 4);
        } else {
            p.text(kind == SLIDER ? name + "  " + (int) value : name, x + w + 4, y + h - 4);
        }
    }
}
