package obtabex;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts one of the programs in its own JVM, as the README does, and collects what it prints.
 */
public class Programs {

    public final Process process;
    private final StringBuffer output = new StringBuffer();

    public Programs(String mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        for (String arg : args)
            command.add(arg);
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null;)
                    output.append(line).append('\n');
            } catch (IOException e) {
                // the program ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Waits for the program's world to start, clicks its window, which opens at the top left of
     * the screen, and presses ESC there.
     */
    public void pressEscapeInItsWindow() throws AWTException {
        GameKeys.waitFor("the program starts", () -> output().contains("WorldSimulator starting simulation"));
        GameKeys.pause(1500);
        Robot robot = new Robot();
        robot.mouseMove(400, 300);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.delay(300);
        robot.keyPress(KeyEvent.VK_ESCAPE);
        robot.keyRelease(KeyEvent.VK_ESCAPE);
    }

    public String output() {
        return output.toString();
    }

    /** Waits for the program to end and returns its exit code, or -999 if it did not end. */
    public int exitCode() throws InterruptedException {
        if (!process.waitFor(15, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return -999;
        }
        return process.exitValue();
    }
}
