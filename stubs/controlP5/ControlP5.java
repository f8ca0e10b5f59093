// Stand-in for the controlP5 GUI library, which no registry reached here serves: own code with only
// the members that the sketch calls. It draws its sliders, toggles and buttons after the sketch's
// draw() and hands each change made with the mouse to the sketch's controlEvent(ControlEvent).
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Holds every added controller in one list. A mouse press makes the last-added controller under
 * the pointer active, flips a toggle between 0 and 1, or sets a slider by mapping the pointer's x
 * across its width, clamped to min–max. A drag only moves an active slider. Each handled event
 * reflectively calls the sketch's public controlEvent(ControlEvent), and any failure of that call
 * is rethrown as a RuntimeException.
 */
public class ControlP5 {
    PApplet parent;
    ArrayList<Controller> controllers = new ArrayList<Controller>();
    Controller active;

    public ControlP5(PApplet parent) {
        this.parent = parent;
        parent.registerMethod("draw", this);
        parent.registerMethod("mouseEvent", this);
    }

    Controller add(Controller controller) {
        controllers.add(controller);
        return controller;
    }

    public Controller addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
        return add(new Controller(Controller.SLIDER, name, min, max, value, x, y, w, h));
    }

    public Controller addToggle(String name, boolean value, int x, int y, int w, int h) {
        return add(new Controller(Controller.TOGGLE, name, 0, 1, value ? 1 : 0, x, y, w, h));
    }

    public Controller addButton(String name, float value, int x, int y, int w, int h) {
        return add(new Controller(Controller.BUTTON, name, value, value, value, x, y, w, h));
    }

    public Controller controller(String name) {
        for (Controller controller : controllers) {
            if (controller.name.equals(name)) {
                return controller;
            }
        }
        return null;
    }

    public void draw() {
        parent.pushStyle();
        for (Controller controller : controllers) {
            controller.draw(parent);
        }
        parent.popStyle();
    }

    public void mouseEvent(MouseEvent event) {
        int mx = event.getX(), my = event.getY();
        if (event.getAction() == MouseEvent.PRESS) {
            active = null;
            for (Controller controller : controllers) {
                if (mx >= controller.x && mx < controller.x + controller.w && my >= controller.y && my < controller.y + controller.h) {
                    active = controller;
                }
            }
            if (active == null) {
                return;
            }
            if (active.kind == Controller.TOGGLE) {
                active.value = active.value == 0 ? 1 : 0;
            }
        } else if (event.getAction() != MouseEvent.DRAG || active == null || active.kind != Controller.SLIDER) {
            return;
        }
        if (active.kind == Controller.SLIDER) {
            active.value = PApplet.constrain(PApplet.map(mx, active.x, active.x + active.w, active.min, active.max), active.min, active.max);
        }
        try {
            parent.getClass().getMethod("controlEvent", ControlEvent.class).invoke(parent, new ControlEvent(active));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
