/*
 * Bridge between a WebView page's JavaScript and the Android side: each @JavascriptInterface
 * method either forwards a request to MainActivity (menus, dialogs, pickers, sharing) or starts a
 * picker and then blocks the calling bridge thread, polling MainActivity.done every 200 ms. The
 * two sides share the static html64 slot: the picker or dialog writes its result there and sets
 * done to true, and the waiting method then resets done to false and returns html64. The static
 * html holds the last document saved from the page, which getPastText hands back.
 */
package never.slave.again.xls;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.IOException;

public class JavascriptInt
{

	/**
	 * Last document HTML sent by saveJob, saveJobLight or storeCursorPosition; static, so
	 * getPastText returns it from any instance.
	 */
	static public String html;
	/**
	 * Result slot shared with pickers and dialogs: they write a colour, image, text or document
	 * here before setting MainActivity.done, and the waiting methods read it afterwards.
	 */
	static public String html64;
	/**
	 * Static and written only by storeCursorPosition, so the value outlives the instance that
	 * received it.
	 */
	static int cursorPosition = 0;
	Context mContext;
	/**
	 * Target of every dialog, picker and toast call that uses activity, so it must refer to the
	 * running MainActivity before the page calls those methods.
	 */
	MainActivity activity;

	/** Instantiate the interface and set the context */
	JavascriptInt(Context c)
	{
		mContext = c;
	}

	@JavascriptInterface
	public String getWhereToPost() throws IOException
	{
		return MainActivity.WHERE_TO_POST;
	}

	/** Show a toast from the web page and return image */
	@JavascriptInterface
	public String sign() throws IOException
	{
		Toast.makeText(activity, "Wait...", Toast.LENGTH_SHORT).show();
		// Clears done so that a later polling method waits for a new result instead of returning
		// at once.
		MainActivity.done = false;
		return html64;
	}

	/** Save cursor position */
	@JavascriptInterface
	public void storeCursorPosition(final int position,String savedHtml) throws IOException
	{
		// The HTML is stored first, through the same path as saveJobLight, and the cursor position
		// only after that.
		saveJobLight(savedHtml);
		cursorPosition = position;
	}

	/** Pause briefly */
	@JavascriptInterface
	public void showDownloadFolder() throws IOException
	{
		try
		{
			// Blocks the JavaScript bridge thread for one second, so the page's call returns after
			// that delay; an interruption is ignored.
			Thread.sleep(1000);
		}
		catch(Exception e)
		{
		}
	}

	/** Ask for a file name and save as doc */
	@JavascriptInterface
	public void saveAsDoc(String title, String txt) throws IOException
	{
		// The content is placed in html64 before the name dialog opens, so the save step after the
		// dialog can read it; showDialogNameFile gets false here for doc and true in saveAsHtml
		// for html.
		SaveManagerFile.chooseFileName = "";
		html64 = txt;
		activity.showDialogNameFile(false);
	}

	/** Ask for a file name and save as html */
	@JavascriptInterface
	public void saveAsHtml(String title, String txt) throws IOException
	{
		SaveManagerFile.chooseFileName = "";
		html64 = txt;
		activity.showDialogNameFile(true);
	}

	/** microphone */
	@JavascriptInterface
	public void mic() throws Exception
	{
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.showMic();
	}

	/** file dropdown menu */
	@JavascriptInterface
	public void file() throws Exception
	{
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.hideKeyboard();
		activity.showOpenListView();
	}

	/** format dropdown menu */
	@JavascriptInterface
	public void edit() throws Exception
	{
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.hideKeyboard();
		activity.showFormatListView();
	}

	@JavascriptInterface
	public void share() throws Exception
	{
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.hideKeyboard();
		activity.showShareListView();
	}

	/** Insert img */
	@JavascriptInterface
	public void insert() throws Exception
	{
		activity.hideKeyboard();
		activity.showInsertImageListView();
	}

	/** Scegli immagine */
	@JavascriptInterface
	public String getOCR() throws IOException
	{
		// After the chooser opens, the loop below sleeps 200 ms at a time until MainActivity.done
		// becomes true; html64 is not cleared first, so the result is whatever the chooser left
		// there.
		activity.showFileChooser();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		// Resetting done makes the next polling method block again rather than seeing this call's
		// signal.
		MainActivity.done = false;
		if(html64.length() == 0)
			return "";
		String result = html64;
		// Emptying html64 after copying it means a later getImage64 or getOCR does not return this
		// same result again.
		html64 = "";
		return result;
	}

	/** Choose color */
	@JavascriptInterface
	public String colorPicker() throws Exception
	{
		// Cleared first, so if the colour dialog is closed without choosing (Cancel or Restore),
		// the page receives "".
		html64 = "";
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.colorPicker();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		MainActivity.done = false;
		return html64;
	}

	/** Search & replace */
	@JavascriptInterface
	public String searchreplace(String txt) throws IOException
	{
		// Seeded with the input text, so if the dialog signals done without writing html64, the
		// original text comes back unchanged.
		html64 = txt;
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.searchreplace(txt);
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		MainActivity.done = false;
		return html64;
	}

	/** Font */
	@JavascriptInterface
	public void fontselect() throws Exception
	{
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.showFontSelectListView();
	}

	/** Font size */
	@JavascriptInterface
	public void fontsize() throws Exception
	{
		Toast.makeText(activity, "Loading...", Toast.LENGTH_SHORT).show();
		activity.showFontSizeListView();
	}

	/** Send suggestion */
	@JavascriptInterface
	public void sendSuggest() throws Exception
	{
		// Builds a plain-text ACTION_SEND intent with a fixed recipient, subject and body, and
		// shows it through a chooser so the user picks the mail app.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String[] TO =
			{
				"feedback@mail.example"
			};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
			"I suggest you");
		emailIntent.putExtra(Intent.EXTRA_TEXT,
			"Help us to improve...");

		activity.startActivity(Intent.createChooser(emailIntent,
			"Send us email"));
	}

	/** Click da modificare */
	@JavascriptInterface
	public void showClickPic() throws IOException
	{
		Toast.makeText(mContext, "Scroll and click one...",
			Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void emailJobHtml(String title, String html) throws Exception
	{
		// Wraps the fragment in a full document with a UTF-8 meta tag before passing it to
		// shareHtml.
		activity.shareHtml("<html>" +
							"<head>" +
							"<meta charset=\"UTF-8\">" +
							"</head>" +
							"<body>" + html
							+ "</body>" + "</html>");
	}

	/** Pick an image from the file manager */
	@JavascriptInterface
	public String getImageFileManager() throws IOException
	{
		html64 = "";
		Toast.makeText(mContext, "Wait...", Toast.LENGTH_LONG).show();
		activity.openFileManager();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		MainActivity.done = false;
		if(html64.length() == 0)
			return "";
		String result = html64;
		html64 = "";
		return result;
	}

	@JavascriptInterface
	public String loadDocTxt() throws IOException
	{
		html64 = "";
		Toast.makeText(mContext, "Wait...", Toast.LENGTH_LONG).show();
		activity.openDocPicker();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		// The progress dialog, when one is showing, is dismissed only after the picker has
		// signalled done.
		if(MainActivity.progress != null)
		{
			MainActivity.progress.dismiss();
		}
		MainActivity.done = false;
		return html64.length() == 0 ? "" : html64;
	}

	/** Save job html */
	@JavascriptInterface
	public void saveJob(String html) throws IOException
	{
		saveJobLight(html);
		Toast.makeText(mContext, "Saved.", Toast.LENGTH_SHORT).show();
	}

	/** Save job html */
	@JavascriptInterface
	public void saveJobLight(String html)
	{
		// Stored in the static field rather than per instance, then MainActivity.storeOldText is
		// called.
		JavascriptInt.html = html;
		MainActivity.storeOldText();
	}

	/** Open local doc */
	@JavascriptInterface
	public String openFileManagerWord() throws IOException
	{
		html64 = "";
		// Unlike the similar open methods, this one also clears done before opening, so a true
		// value left by an earlier flow cannot end the wait at once.
		MainActivity.done = false;
		Toast.makeText(mContext, "Wait...", Toast.LENGTH_SHORT).show();
		activity.openFileManagerWord();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		MainActivity.done = false;
		return html64;
	}

	/** Open doc */
	@JavascriptInterface
	public String openFileManagerWordDoc() throws IOException
	{
		html64 = "";
		Toast.makeText(mContext, "Wait...", Toast.LENGTH_SHORT).show();
		activity.openFileManagerWordDoc();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		MainActivity.done = false;
		return html64.length() == 0 ? "" : html64;
	}
	
	/** Open remote file */
	@JavascriptInterface
	public String openFileManagerWordRemote() throws IOException
	{
		html64 = "";
		Toast.makeText(mContext, "Wait...", Toast.LENGTH_SHORT).show();
		activity.openFileManagerWordRemote();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		MainActivity.done = false;
		return html64.length() == 0 ? "" : html64;
	}

	/** Scegli file html */
	@JavascriptInterface
	public String openFileManagerHtml() throws IOException
	{
		html64 = "";
		Toast.makeText(mContext, "Wait...", Toast.LENGTH_SHORT).show();
		activity.openFileManagerHtml();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		MainActivity.done = false;
		return html64.length() == 0 ? "" : html64;

	}

	@JavascriptInterface
	public String getPastText() throws IOException
	{
		return html;
	}

	/** Scegli immagine */
	@JavascriptInterface
	public String getImage() throws IOException
	{
		// html64 is not cleared before the picker opens, so the returned value is whatever was in
		// html64 when done became true.
		activity.openImagePicker();
		/* wait until chosen */
		while(MainActivity.done == false)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{

				e.printStackTrace();

			}
		}
		MainActivity.done = false;
		if(html64.length() == 0)
			return "";
		// The toast is shown only when an image actually came back; an empty result returns ""
		// without it.
		Toast.makeText(mContext, "Wait...", Toast.LENGTH_SHORT).show();
		String image = html64;
		html64 = "";
		return image;
	}

	/** Return image */
	@JavascriptInterface
	public String getImage64() throws IOException
	{
		// Reads html64 as it is: no waiting on done and no clearing, unlike getImage.
		return html64;
	}

	/** Waiting for super long jobs */
	@JavascriptInterface
	public void showWait() throws IOException
	{
		// Only shows a toast; it does not block or change any shared state.
		Toast.makeText(mContext, "Preparing document...", Toast.LENGTH_SHORT).show();
	}
}
