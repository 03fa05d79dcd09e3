/*
 * Runs a command as a child process, writes lines to its standard input and gathers output through
 * one LineReaderThread per output stream. runCommand waits for the process and both readers before
 * returning the list, and returns null on an I/O error, on interruption, or when an su command
 * exits with 255.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShellUtils
{
	protected static String[] probeCommands = {"echo -BOC-", "id"};
	
	public static class RootChecker
	{
		private static Boolean suCached = null;
		private static String[] suNames = {null, null};
		
		//---------------------------------------------
		//判断一个命令是不是root命令
		public static boolean isSuCommand(String command)
		{
			// Keeps the first word and drops any directory, so "/system/xbin/su -c id" reduces to
			// su and gives true.
			int index = command.indexOf(' ');
			if (index >= 0)
			{
				command = command.substring(0, index);
			}

			index = command.lastIndexOf('/');
			if (index >= 0)
			{
				command = command.substring(index + 1);
			}

			return command.equals("su");
		}
	}
	
	//---------------------------------------------
	//shell command函数
	//command表示运行的命令
	//input是逐行写入shell的命令，extraEnv是附加的环境变量，includeStderr是err是不是包含在内
	public static List<String> runCommand(String command, String[] input, String[] extraEnv, boolean includeStderr)
	{
		List<String> result = null;
		String upperCommand = command.toUpperCase(Locale.ENGLISH); //变成大写
		// Synchronized because both reader threads may add to it at once when stderr is included.
		List<String> output = Collections.synchronizedList(new ArrayList<String>());//同步
		Process proc = null;

		try
		{
			// The child gets the current environment overlaid with each NAME=value entry; entries
			// without = are dropped, and a null array lets exec inherit the environment unchanged.
			if (extraEnv != null)
			{
				//解析附加的环境变量
				Map<String, String> map = new HashMap<String, String>();
				map.putAll(System.getenv());

				for (String entry : extraEnv)
				{
					int index = entry.indexOf("=");
					if (index >= 0)
					{
						map.put(entry.substring(0, index), entry.substring(index + 1));
					}
				}

				extraEnv = new String[map.size()];

				int index = 0;

				for (Map.Entry<String, String> entry : map.entrySet())
				{
					extraEnv[index] = entry.getKey() + "=" + entry.getValue();
					index++;
				}
			}

			proc = Runtime.getRuntime().exec(command, extraEnv);
			DataOutputStream stdin = new DataOutputStream(proc.getOutputStream());
			LineReaderThread stdout = new LineReaderThread(upperCommand + "-", proc.getInputStream(), output);
			LineReaderThread stderr = new LineReaderThread(upperCommand + "*", proc.getErrorStream(), includeStderr ? output : null);

			stdout.start();
			stderr.start();

			try
			{
				for (String write : input)
				{
					stdin.write((write + "\n").getBytes("UTF-8"));
					stdin.flush();
				}

				stdin.write("exit\n".getBytes("UTF-8"));
				stdin.flush();
			}
			catch (IOException exception)
			{
				// A broken pipe means the process stopped reading, which is tolerated; other write
				// errors end in a null result.
				if (!exception.getMessage().contains("EPIPE")) throw exception;
			}

			proc.waitFor();

			try
			{
				stdin.close();
			}
			catch (IOException ignored)
			{
			}

			// Joining both readers ensures every line is in the list before it is returned.
			stdout.join();
			stderr.join();

			proc.destroy();

			if (RootChecker.isSuCommand(command) && proc.exitValue() == 255)
			{
				//su执行失败时返回null
			}
			else
			{
				result = output;
			}
		}
		catch (final IOException ignored)
		{
		}
		catch (final InterruptedException ignored)
		{
			// Restores the interrupt flag for the caller and stops the child; null is returned.
			Thread.currentThread().interrupt();
			if (proc != null)
			{
				proc.destroy();
			}
		}

		return result;
	}
	
	public static class ShellCommand
	{
		/**
		 * 执行 sh 命令
		 * @param command 要执行的命令
		 * @return 命令执行的结果列表，如果发生异常则返回 null
		 */
		public static List<String> runShell(String command)
		{
			return ShellUtils.runCommand("sh", new String[] { command }, null, false);
		}
	}
}
