/*
 * Stand-in for a browser's applet viewer, which no registry serves: it hosts one applet in a
 * window, answers its code base and parameters, and calls init() and start().
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Usage: AppletViewer applet-class [name=value ...]
 */
@SuppressWarnings("removal")
public class AppletViewer implements AppletStub {

    private final Map<String, String> parameters = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        AppletViewer viewer = new AppletViewer();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            viewer.parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        applet.setStub(viewer);
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        applet.init();
        applet.start();
        frame.pack();
        frame.setVisible(true);
    }

    public boolean isActive() {
        return true;
    }

    /** The directory the viewer was started in. */
    public URL getCodeBase() {
        try {
            return new File(".").getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
