/*
 * Runs a command line through Runtime.exec and returns its standard output as a trimmed string, or
 * null. startProcess wraps the process's output in a stream whose close also destroys the process.
 * readStream reads that stream with a Scanner, whose try-with-resources close triggers the
 * destroy. executeSafely turns any exception into null.
 */
package app.shell;

import app.text.StringDecoder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class ShellCommand {

    public static String readStream(InputStream inputStream) {
        String result;
        try (Scanner scanner = new Scanner(inputStream)) {
            // Only the first token before the decoded delimiter is read. Empty output has no
            // token, so next throws and the result is null.
            result = scanner.useDelimiter(StringDecoder.decrypt("B624")).next().trim();
        } catch (NoSuchElementException e) {
            result = null;
        }
        return result;
    }

    public static InputStream startProcess(String command) throws IOException {
        final Process tmpProcess = Runtime.getRuntime().exec(command);

        if (tmpProcess == null) {
            return null;
        } else {
            return new FilterInputStream(tmpProcess.getInputStream()) {
                @Override
                public void close() throws IOException {
                    // Destroying after the stream closes ends the child process whenever the
                    // reader closes the stream, including through the Scanner in readStream.
                    super.close();
                    tmpProcess.destroy();
                }
            };
        }
    }

    public static String execute(String command) throws IOException {
        final InputStream inputStream = startProcess(command);

        if (inputStream != null) {
            return readStream(inputStream);
        } else {
            return null;
        }
    }


    public static  String executeSafely(String command) {
        try {
            return execute(command);
        } catch (Exception ex) {
            // Any failure, including exec's IOException, yields null. Callers therefore cannot
            // tell a failed command from output that had no token.
            return null;
        }
    }

}
