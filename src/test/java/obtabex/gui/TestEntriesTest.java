/*
 * Calls main on two window classes and checks that each leaves a visible frame with the expected
 * title among all the frames the JVM has made.
 */
package obtabex.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import org.junit.Test;

/**
 * The test entries of the window classes open their windows.
 */
public class TestEntriesTest {

    /**
     * The title must match exactly, and a frame that exists but is hidden does not count.
     */
    private static boolean showing(String title) {
        for (Frame frame : Frame.getFrames())
            if (frame.isVisible() && frame.getTitle().equals(title))
                return true;
        return false;
    }

    @Test
    public void theyOpenTheirWindows() {
        DisplayFrame.main(new String[0]);
        assertTrue(showing("DisplayFrame Test"));
        AboutDialog.main(new String[0]);
        assertTrue(showing("AboutMultiplayer Tank Combat Simulator v0.1"));
    }
}
