// Part of the controlP5 stand-in (see ControlP5.java): tells the sketch which controller changed.
package controlP5;

public class ControlEvent {
    Controller controller;

    ControlEvent(Controller controller) {
        this.controller = controller;
    }

    public Controller controller() {
        return controller;
    }
}
