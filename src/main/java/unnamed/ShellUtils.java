/*
 * Runs shell commands by starting a "su" or "sh" process and writing each command, followed by
 * "exit", to its standard input. When asked, it collects standard output and standard error as
 * text. It returns the exit code in a CommandResult. Every overload passes its commands to
 * execute. A null or empty command list returns -1 with null messages and starts no process.
 */
package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class ShellUtils {
    /**
     * The platform's line separator ends each command line written to the shell and joins the
     * collected output lines.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    private ShellUtils() {
        // Keeps the class from being instantiated, even through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static ShellUtils.CommandResult runCommand(String command, boolean isRoot) {
        return execute(new String[]{command}, isRoot, true);
    }

    public static ShellUtils.CommandResult runCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execute(new String[]{command}, isRoot, isNeedResultMsg);
    }

    public static ShellUtils.CommandResult runCommands(List<String> command, boolean isRoot) {
        // A null list becomes a null array, which execute answers with -1.
        return execute(command == null ? null : command.toArray(new String[0]), isRoot, true);
    }

    public static ShellUtils.CommandResult runCommands(List<String> command, boolean isRoot, boolean isNeedResultMsg) {
        return execute(command == null ? null : command.toArray(new String[0]), isRoot, isNeedResultMsg);
    }

    public static ShellUtils.CommandResult runCommands(String[] commands, boolean isRoot) {
        return execute(commands, isRoot, true);
    }

    // Runs the commands in a "su" or "sh" process and returns its exit code and, if asked for, its output.
    public static ShellUtils.CommandResult execute(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        // Stays -1 unless waitFor returns, so a failure to start or talk to the process gives -1.
        int result = -1;
        if (commands != null && commands.length != 0) {
            Process process = null;
            BufferedReader successResult = null;
            BufferedReader errorResult = null;
            StringBuilder successMsg = null;
            StringBuilder errorMsg = null;
            DataOutputStream os = null;

            ShellUtils.CommandResult commandResult;
            try {
                // With isRoot, the process runs su; if it cannot be started, the exception path
                // below returns -1.
                process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
                os = new DataOutputStream(process.getOutputStream());
                int count = commands.length;

                for(int i = 0; i < count; ++i) {
                    String command = commands[i];
                    // Null entries are skipped rather than written.
                    if (command != null) {
                        // Encoded with the platform's default charset.
                        os.write(command.getBytes());
                        os.writeBytes(LINE_SEP);
                        os.flush();
                    }
                }

                // The trailing exit makes the shell end after the last command, so the output
                // streams close and waitFor can return.
                os.writeBytes("exit" + LINE_SEP);
                os.flush();
                // Without this flag neither stream is read, and both messages stay null.
                if (isNeedResultMsg) {
                    successMsg = new StringBuilder();
                    errorMsg = new StringBuilder();
                    // Output is decoded as UTF-8.
                    successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));

                    String s;
                    // Final copies let the anonymous thread capture the reader and builder.
                    final BufferedReader errReader = errorResult;
                    final StringBuilder errBuilder = errorMsg;
                    // Standard error is read on its own thread so that neither pipe can fill up
                    // while the other one is being read.
                    Thread errThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                String line;
                                // The first line is added as is and later lines are prefixed with
                                // the separator, so lines a and b become a, separator, b, with no
                                // trailing separator.
                                if ((line = errReader.readLine()) != null) {
                                    errBuilder.append(line);

                                    while((line = errReader.readLine()) != null) {
                                        errBuilder.append(LINE_SEP).append(line);
                                    }
                                }
                            } catch (IOException e) {
                                MXLog.e("mx_app_warning", e);
                            }
                        }
                    };
                    errThread.start();
                    if ((s = successResult.readLine()) != null) {
                        successMsg.append(s);

                        while((s = successResult.readLine()) != null) {
                            successMsg.append(LINE_SEP).append(s);
                        }
                    }

                    // Joining makes sure the error text is complete before it is read into the
                    // result.
                    errThread.join();
                }
                // Waits for the shell to end and takes its exit status.
                result = process.waitFor();
            } catch (Exception e) {
                // On any failure, including an interrupted join or wait, the output collected so
                // far is returned with the result as it stood; the finally block still runs
                // afterwards.
                MXLog.e("mx_app_warning", e);
                commandResult = new ShellUtils.CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
                return commandResult;
            } finally {
                // Each close has its own try, so one failing close does not stop the others or the
                // destroy call.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }

                if (successResult != null) {
                    try {
                        successResult.close();
                    } catch (IOException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }

                if (errorResult != null) {
                    try {
                        errorResult.close();
                    } catch (IOException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }

                if (process != null) {
                    // Destroying the process frees it even if an exception left it running.
                    process.destroy();
                }

            }

            commandResult = new ShellUtils.CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
            return commandResult;
        } else {
            return new ShellUtils.CommandResult(-1, null, null);
        }
    }

    /**
     * Holds the exit code (or -1) and the output and error text, which are null when output was
     * not requested or no commands were given.
     */
    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
