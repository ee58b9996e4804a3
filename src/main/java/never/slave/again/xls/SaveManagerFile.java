package never.slave.again.xls;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SaveManagerFile
{
	/** The file name that the user typed, without its extension */
	static public String chooseFileName = "";

	/** Write JavascriptInt.html64, as UTF-8, to chooseFileName + extension in the documents folder */
	static File save(Context context, String extension) throws IOException
	{
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), chooseFileName + extension);
		Files.write(file.toPath(), JavascriptInt.html64.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
