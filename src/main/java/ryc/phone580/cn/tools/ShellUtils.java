package ryc.phone580.cn.tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Runs shell commands, as root through the device's "su" or as the app.
 */
public class ShellUtils {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su" };

	/**
	 * The device's "su" binary, or null when it has none.
	 */
	static String findSu() {
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return path;
		}
		return null;
	}

	/**
	 * True when "su" runs a command for us.
	 */
	public static boolean checkRootPermission() {
		return execCommand("echo root", true).result == 0;
	}

	static class CommandResult {
		int result = -1;
		String successMsg = "";
		String errorMsg = "";
	}

	/**
	 * Runs the command and waits for it; result -1 when the shell could not be started.
	 */
	static CommandResult execCommand(String command, boolean isRoot) {
		CommandResult commandResult = new CommandResult();
		String shell = isRoot ? findSu() : "sh";
		if (shell == null)
			return commandResult;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(shell);
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes());
			os.writeBytes("\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			commandResult.successMsg = readAll(new BufferedReader(new InputStreamReader(process.getInputStream())));
			commandResult.errorMsg = readAll(new BufferedReader(new InputStreamReader(process.getErrorStream())));
			commandResult.result = process.waitFor();
		} catch (Exception e) {
			commandResult.result = -1;
			commandResult.errorMsg = String.valueOf(e.getMessage());
		} finally {
			if (process != null)
				process.destroy();
		}
		return commandResult;
	}

	private static String readAll(BufferedReader reader) throws java.io.IOException {
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			text.append(line);
		}
		reader.close();
		return text.toString();
	}
}
