/*
 * Background thread that drains an input stream line by line until its end, adding each line to an
 * optional list and an optional listener, then closes the reader. A read error ends the loop
 * quietly, so the list keeps whatever was read before it.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class LineReaderThread extends Thread
{
	private String label = null;//标签
	private BufferedReader reader = null;
	private List<String> sink = null;
	private LineListener listener = null;
	public interface LineListener {
		void onLine(String line);
	}

	public LineReaderThread(String label, InputStream stream, List<String> sink)
	{
		this.label = label;
		this.reader = new BufferedReader(new InputStreamReader(stream));
		this.sink = sink;//存储线程所读取内容的List
	}

	@Override
	public void run()
	{
		String line;//每次读取的一行

		try
		{
			while ((line = reader.readLine()) != null)//shell命令在其中返回结果
			{
				if (this.sink != null) this.sink.add(line);
				if (this.listener != null) this.listener.onLine(line);
			}
		}
		catch (IOException e)
		{
		}

		try
		{
			reader.close();//关闭读入流
		}
		catch (IOException e)
		{
		}
	}
}
