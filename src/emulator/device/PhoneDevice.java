package device;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.ui.J2SECanvasUI;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * The emulated phone of phone-240x320.xml (tests and run.sh): MicroEmulator's J2SE device, except
 * that a canvas changes its soft-key commands one thread at a time. MIDP lets any thread add and
 * remove commands, and the MIDlet does so from its page thread and its download threads at once;
 * MicroEmulator's command list is not safe for that and throws in whichever thread loses.
 */
public class PhoneDevice extends J2SEDevice {
    private final UIFactory base = super.getUIFactory();

    private final UIFactory ui = new UIFactory() {
        public EventDispatcher createEventDispatcher(Display display) {
            return base.createEventDispatcher(display);
        }

        public AlertUI createAlertUI(Alert alert) {
            return base.createAlertUI(alert);
        }

        public CanvasUI createCanvasUI(Canvas canvas) {
            return new J2SECanvasUI(canvas) {
                public void addCommandUI(CommandUI cmd) {
                    synchronized (PhoneDevice.class) {
                        super.addCommandUI(cmd);
                    }
                }

                public void removeCommandUI(CommandUI cmd) {
                    synchronized (PhoneDevice.class) {
                        super.removeCommandUI(cmd);
                    }
                }

                public void showNotify() {
                    synchronized (PhoneDevice.class) {
                        super.showNotify();
                    }
                }
            };
        }

        public CommandUI createCommandUI(Command command) {
            return base.createCommandUI(command);
        }

        public FormUI createFormUI(Form form) {
            return base.createFormUI(form);
        }

        public ListUI createListUI(List list) {
            return base.createListUI(list);
        }

        public TextBoxUI createTextBoxUI(TextBox textBox) {
            return base.createTextBoxUI(textBox);
        }
    };

    public UIFactory getUIFactory() {
        return ui;
    }
}
